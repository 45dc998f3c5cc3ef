/*
 * Lists the service phone numbers from CommonUtil and opens the dialer with the tapped one.
 */
package com.dalrilio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.renlelin.util.CommonUtil;

import java.util.ArrayList;

/**
 * 联系客服：客服电话，点一个号码拨号。
 */
public class CustomerServiceActivity extends PageActivity {
	private ArrayList<String> tels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeader("联系客服");
		setListTitle("客服电话（点击拨打）");
		tels = CommonUtil.getInstance().GetServicesTel();
		showItems(tels);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ACTION_DIAL only fills in the dialer, so the user still confirms the call and no call
		// permission is needed.
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tels.get(position))));
	}
}
