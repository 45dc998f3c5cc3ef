/*
 * Shows the user's orders and, on a tap, hands the chosen order to RechargeWholeActivity. onData
 * keeps the "myorders" array and builds one text row per order. onItemClick reads the same array
 * by position and copies the order's videos into VideoModelBean objects inside a ShopModel. It
 * passes the model through the static OverallSituation.curriculumBean rather than the intent, so
 * that field must be set before the activity starts.
 */
package com.dalrilio.boutique;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.dalrilio.PageActivity;
import com.dalrilio.boutique.bean.ShopModel;
import com.dalrilio.boutique.bean.VideoModelBean;
import com.renlelin.util.OverallSituation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 我的订单，点一个订单看买了哪些视频。
 */
public class MyOrderActivity extends PageActivity {
	private JSONArray orders = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeader("我的订单");
		request(ClientConnImp.getSingleton().NetQueryWebApi("shop_api", "myorders"));
	}

	@Override
	protected void onData(JSONObject json) throws JSONException {
		orders = json.getJSONArray("data");
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < orders.length(); i++) {
			JSONObject order = orders.getJSONObject(i);
			// Each row joins order id, time and money with two spaces, and the money is followed
			// by "元".
			rows.add("订单" + order.getString("orderid") + "  " + order.getString("time") + "  " + order.getString("money") + "元");
		}
		if (rows.isEmpty()) {
			setListTitle("还没有订单");
		}
		showItems(rows);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// The position indexes orders directly, because rows were built in the same order.
			JSONObject order = orders.getJSONObject(position);
			JSONArray videos = order.getJSONArray("videos");
			ArrayList<VideoModelBean> list = new ArrayList<VideoModelBean>();
			for (int i = 0; i < videos.length(); i++) {
				VideoModelBean video = new VideoModelBean();
				video.setVtitle(videos.getJSONObject(i).getString("vtitle"));
				video.setPrice(videos.getJSONObject(i).getString("price"));
				list.add(video);
			}
			ShopModel model = new ShopModel();
			model.setMoney(order.getString("money"));
			model.setOrderModelList(list);
			// Must be assigned before startActivity so the next screen finds this order.
			OverallSituation.curriculumBean = model;
			startActivity(new Intent(this, RechargeWholeActivity.class));
		} catch (JSONException e) {
			android.util.Log.e("MyOrderActivity", "order: " + e);
		}
	}
}
