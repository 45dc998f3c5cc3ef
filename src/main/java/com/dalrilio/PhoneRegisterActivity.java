/*
 * Reads the "from" extra (default 1) and opens the user register web page through BindWebActivity,
 * titled by that value, with ?from=<value> appended to the address.
 */
package com.dalrilio;

import android.os.Bundle;

import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;

/**
 * 手机号注册（from 1）或找回密码（from 2）的网页。
 */
public class PhoneRegisterActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int from = getIntent().getIntExtra("from", 1);
		BindWebActivity.openPage(this, from == 2 ? "找回密码" : "注册")
				.loadUrl(ClientConnImp.getSingleton().NetQueryWebApi("mobile", "me_user_register") + "?from=" + from);
	}
}
