/*
 * Builds a list of student accounts in code rather than from a layout. Each account is shown as
 * name（userId） under a title row that cannot be selected. Tapping a row logs in with that
 * account's userId through LoginActivity.loginActivity.setLogin.
 */
package com.renlelin.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrilio.LoginActivity;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * 手机号绑定了多个学生账号时选择其中一个登录（type 1：登录界面）。
 * users 的每项有 name 和 userId。
 */
public class UserDialog extends Dialog {
	private JSONArray users;

	public UserDialog(Context context, int theme, int type, JSONArray users) {
		super(context, theme);
		this.users = users;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ArrayList<String> names = new ArrayList<String>();
		final ArrayList<String> ids = new ArrayList<String>();
		// Parsing stops at the first entry that lacks a field, and entries before it stay listed.
		// ids is filled first so each label can reuse ids.get(i).
		try {
			for (int i = 0; i < users.length(); i++) {
				ids.add(users.getJSONObject(i).getString("userId"));
				names.add(users.getJSONObject(i).getString("name") + "（" + ids.get(i) + "）");
			}
		} catch (JSONException e) {
			CommonUtil.getInstance().writeLog("UserDialog: " + e);
		}
		ListView list = new ListView(getContext());
		list.setBackgroundColor(Color.WHITE);
		TextView title = new TextView(getContext());
		title.setText("请选择要登录的学生账号");
		title.setTextColor(Color.GRAY);
		title.setPadding(30, 30, 30, 30);
		// The header takes position 0 and cannot be selected, so every list position is one above
		// its index into ids; tapping the first account gives position 1 and sends ids.get(0).
		list.addHeaderView(title, null, false);
		list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Text is forced to black so it stays readable on the white background set above.
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setTextColor(Color.BLACK);
				return view;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				LoginActivity.loginActivity.setLogin(ids.get(position - 1));
			}
		});
		setContentView(list);
	}
}
