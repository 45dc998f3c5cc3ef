/*
 * Shows the account cancellation page in BindWebActivity's shared WebView layout, with "student"
 * filled in as the app type.
 */
package com.dalrilio;

import android.os.Bundle;

import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;

/**
 * 注销账号的网页。
 */
public class DeleteUserActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BindWebActivity.openPage(this, "注销账号")
				.loadUrl(ClientConnImp.getSingleton().NetQueryWebApi("mobile", "unreg_unregist").replace("[apptype]", "student"));
	}
}
