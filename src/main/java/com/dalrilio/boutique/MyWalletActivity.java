/*
 * Shows the user's balance and a single "充值" row that opens MeRechargeActivity. onCreate first
 * shows the cached OverallSituation.CAIBAOXUBI. Each onResume, including the return from
 * recharging, then asks the shop API for "mybalance". onData parses the answer and writes it back
 * to the shared static and to the open MeInformation screen, if there is one. It then updates the
 * title.
 */
package com.dalrilio.boutique;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.dalrilio.PageActivity;
import com.dalrilio.MeRechargeActivity;
import com.renlelin.util.OverallSituation;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

/**
 * 我的钱包：余额和充值入口。
 */
public class MyWalletActivity extends PageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeader("我的钱包");
		setListTitle("余额：" + OverallSituation.CAIBAOXUBI + "元");
		showItems(Collections.singletonList("充值"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Placed in onResume rather than onCreate so the balance refreshes after coming back from
		// the recharge screen.
		request(ClientConnImp.getSingleton().NetQueryWebApi("shop_api", "mybalance"));
	}

	@Override
	protected void onData(JSONObject json) throws JSONException {
		// "data" arrives as a string. A non-integer such as "12.5" makes parseInt throw
		// NumberFormatException, which is not a JSONException.
		int balance = Integer.parseInt(json.getString("data"));
		OverallSituation.CAIBAOXUBI = balance;
		if (OverallSituation.meInformationActivity != null) {
			OverallSituation.meInformationActivity.balance = balance;
			OverallSituation.meInformationActivity.updateBalance();
		}
		setListTitle("余额：" + balance + "元");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list has only one row, so any tap opens recharge.
		startActivity(new Intent(this, MeRechargeActivity.class));
	}
}
