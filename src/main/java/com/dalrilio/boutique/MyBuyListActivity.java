/*
 * Lists the courses the user has bought. onCreate requests "mybuylist" from the shop web API.
 * onData keeps the returned array and shows one title per entry. A tap opens course detail with
 * that row's courseid. The kept array and the shown rows share indices, so the clicked position
 * maps straight back to its course.
 */
package com.dalrilio.boutique;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.dalrilio.PageActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 已购买的课程，点一门进课程详情。
 */
public class MyBuyListActivity extends PageActivity {
	private JSONArray courses = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeader("已购课程");
		request(ClientConnImp.getSingleton().NetQueryWebApi("shop_api", "mybuylist"));
	}

	@Override
	protected void onData(JSONObject json) throws JSONException {
		// getJSONArray throws JSONException if "data" is missing. In that case courses keeps its
		// previous array.
		courses = json.getJSONArray("data");
		ArrayList<String> titles = new ArrayList<String>();
		for (int i = 0; i < courses.length(); i++) {
			titles.add(courses.getJSONObject(i).getString("title"));
		}
		// An empty result still shows the list, with a placeholder title instead of rows.
		if (titles.isEmpty()) {
			setListTitle("还没有购买课程");
		}
		showItems(titles);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, CourseDetailActivity.class);
		// optInt gives 0 if the entry has no "courseid".
		intent.putExtra("courseid", courses.optJSONObject(position).optInt("courseid"));
		startActivity(intent);
	}
}
