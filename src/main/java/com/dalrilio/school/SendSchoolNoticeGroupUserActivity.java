/*
 * Lets the user pick which members of one group receive a school notice. initView reads the group
 * name and id from the launching Intent and preselects users already chosen in
 * SendSchoolNoticeActivity. initData fetches the member list on a worker thread, and get_data
 * parses it on the UI thread into friendInfoList. Row clicks and the select-all header edit
 * addList, and setSendNum keeps the confirm button and header check in step with it. returnData
 * hands addList back through SendSchoolNoticeActivity.getData and closes the screen.
 */
package com.dalrilio.school;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.renlelin.control.Control;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.LoadProgressDialog;
import com.renlelin.util.OverallSituation;
import com.dalrilio.BaseActivity;
import com.dalrilio.official.http.OkhttpRequest;
import com.dalrilio.school.bean.NoticeUserBean;
import com.dalrilio.school.util.SchoolDialogSure;
import com.syderen.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendSchoolNoticeGroupUserActivity extends BaseActivity implements
		OnClickListener {

	private RelativeLayout main_header;
	private ImageView main_header_back;
	private TextView main_header_name;
	// notice_user
	JSONObject json;
	private TextView notice_user_add;
	private ListView notice_user_list;
	private RelativeLayout notice_user_whole;
	private ImageView group_urse_item_check, group_urse_item_face;
	private TextView group_urse_item_name;
	private RelativeLayout line;
	private UserAdapter userAdapter;
	/**
	 * Every group member in server order; adapter rows index into it by position.
	 */
	ArrayList<NoticeUserBean> friendInfoList = new ArrayList<NoticeUserBean>();

	/**
	 * Currently selected members, as the same objects held in friendInfoList, so the adapter's
	 * contains and remove calls find them.
	 */
	ArrayList<NoticeUserBean> addList = new ArrayList<NoticeUserBean>();
	/**
	 * User ids of recipients already chosen on the notice screen; members whose id is here start
	 * out selected.
	 */
	ArrayList<Integer> idList = new ArrayList<Integer>();

	/**
	 * Set in onCreate; the adapter and setSendNum load drawables through it.
	 */
	public static SendSchoolNoticeGroupUserActivity sendSchoolNoticeGroupUserActivity;

	private String groupname, groupid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// With no logged-in user the program is cleared and no layout or fields are set up.
		if (MarsControl.getSingleton().LoginRenlelin == null) {
			super.onCreate(savedInstanceState);
			Control.getSingleton().programClear(this);
		} else {
			// Registered here and removed again in onDestroy.
			OverallSituation.contextList.add(this);
			requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
			super.onCreate(savedInstanceState);
			setContentView(R.layout.send_school_notice_group_user);
			sendSchoolNoticeGroupUserActivity = this;
			CommonUtil.getInstance().setColor(this,
					getResources().getColor(R.color.work));
			main_header = (RelativeLayout) findViewById(R.id.main_header);
			main_header_back = (ImageView) main_header
					.findViewById(R.id.main_header_back);
			main_header_back.setVisibility(View.VISIBLE);
			main_header_name = (TextView) main_header
					.findViewById(R.id.main_header_name);
			main_header_name.setText("选择接收人");

			main_header_back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// With something selected, leaving goes through a confirmation dialog (mode 1)
					// instead of closing at once.
					if (addList.size() > 0) {
						new SchoolDialogSure(
								SendSchoolNoticeGroupUserActivity.this,
								R.style.dialog, 1).show();
					} else {
						finish();
					}
				}
			});
			initView();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Acts only on the first event of a press, so holding the key does not repeat the
			// action.
			if (event.getRepeatCount() == 0) {
				if (addList.size() > 0) {
					new SchoolDialogSure(SendSchoolNoticeGroupUserActivity.this,
							R.style.dialog, 1).show();
					return false;
				}
				// With nothing selected, back returns with code 2.
				returnData(2);
			}
		}
		// Returns true for every key that reaches here, including keys other than back.
		return true;
	}

	private void initView() {
		// notice_user
		groupname = getIntent().getStringExtra("groupname");
		groupid = getIntent().getStringExtra("groupid");
		// Reads SendSchoolNoticeActivity's static instance, so that screen must still exist when
		// this one opens.
		for (NoticeUserBean noticeUserBean : SendSchoolNoticeActivity.sendSchoolNoticeActivity.userLists) {
			idList.add(noticeUserBean.getFld_userid());
		}
		notice_user_whole = (RelativeLayout) findViewById(R.id.notice_user_whole);
		group_urse_item_check = (ImageView) notice_user_whole
				.findViewById(R.id.group_urse_item_check);
		group_urse_item_face = (ImageView) notice_user_whole
				.findViewById(R.id.group_urse_item_face);
		group_urse_item_name = (TextView) notice_user_whole
				.findViewById(R.id.group_urse_item_name);
		line = (RelativeLayout) notice_user_whole.findViewById(R.id.line);
		line.setVisibility(View.GONE);
		group_urse_item_face.setVisibility(View.GONE);
		// The header reuses the member row layout as a select-all row, with the face and divider
		// hidden.
		group_urse_item_name.setText("全选-" + groupname);
		notice_user_whole.setOnClickListener(this);
		notice_user_add = (TextView) findViewById(R.id.notice_user_add);
		notice_user_list = (ListView) findViewById(R.id.notice_user_list);
		notice_user_add.setOnClickListener(this);
		// The confirm button starts dimmed (alpha 100 of 255) and disabled until setSendNum runs
		// after loading.
		notice_user_add.setTextColor(Color.argb(100, 0, 0, 0));
		notice_user_add.setEnabled(false);
		userAdapter = new UserAdapter();
		initData();
	}

	private void initData() {
		loading();

		new Thread(new Runnable() {
			public void run() {
				// Builds the groupmember URL with the group id as a query parameter and fetches it
				// with a cookie-carrying GET off the UI thread.
				String httpUrl = ClientConnImp.getSingleton()
						.NetQueryWebApi("school_inform", "groupmember")
						+ "?groupid=" + groupid;
				Log.e("dahui", "groupmember==url===" + httpUrl);
				String data = OkhttpRequest.getInstance().httpGetCookieString(
						httpUrl);
				Looper.prepare();
				get_data(data);
				// get_data hands its work to the UI thread, so this looper has nothing more to do.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Parses on the UI thread. A code other than 200 shows a timeout toast. Any exception, such as
	 * null data or a missing key, is caught and may leave the lists partly filled. The progress
	 * dialog is dismissed on every path.
	 */
	private void get_data(final String data) {
		Log.e("dahui", "groupmember==data===" + data);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					json = new JSONObject(data);
					int code = json.getInt("code");
					if (code == 200) {
						JSONArray array = json.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							json = array.getJSONObject(i);
							NoticeUserBean noticeUserBean = new NoticeUserBean();

							noticeUserBean.setFld_face(json
									.getString("fld_face"));
							noticeUserBean.setFld_name(json
									.getString("fld_name"));
							noticeUserBean.setFld_userid(json
									.getInt("fld_userid"));

							friendInfoList.add(noticeUserBean);
							// Example: idList [5] and members 3 and 5 give friendInfoList of size
							// 2 and addList holding only member 5, so the button reads 确定(1).
							if (idList.contains(noticeUserBean.getFld_userid())) {
								addList.add(noticeUserBean);

							}
						}

						setSendNum();
						// The adapter is attached only on success; after a failure the list shows
						// no rows.
						notice_user_list.setAdapter(userAdapter);
					} else {
						Toast.makeText(SendSchoolNoticeGroupUserActivity.this,
								"网络超时！", Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				loadingFinish();
			}
		});
	}

	/**
	 * 等待(loading)
	 * 
	 */
	private void loading() {
		LoadProgressDialog.createDialog(this);
	}

	private void loadingFinish() {
		// Guards against the dialog never having been created.
		if (LoadProgressDialog.customProgressDialog != null) {
			LoadProgressDialog.customProgressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.notice_user_whole:
			// Toggles select-all. If every member is selected, everything is cleared. Otherwise
			// addList is refilled with all members, e.g. 2 of 5 selected becomes 5, and the button
			// reads 确定(5). With an empty list, 0 equals 0 and the clear branch runs.
			if (addList.size() == friendInfoList.size()) {
				group_urse_item_check
						.setImageDrawable(sendSchoolNoticeGroupUserActivity
								.getResources().getDrawable(
										R.drawable.task_button_up));
				notice_user_add.setText("确定");
				notice_user_add.setTextColor(Color.argb(100, 0, 0, 0));
				notice_user_add.setEnabled(false);
				addList.clear();
				userAdapter.notifyDataSetChanged();
			} else {
				group_urse_item_check
						.setImageDrawable(sendSchoolNoticeGroupUserActivity
								.getResources().getDrawable(
										R.drawable.task_button_down));
				notice_user_add.setText("确定(" + friendInfoList.size() + ")");
				notice_user_add.setTextColor(Color.argb(200, 0, 0, 0));
				notice_user_add.setEnabled(true);

				addList.clear();
				for (NoticeUserBean fi : friendInfoList) {
					addList.add(fi);
				}
				userAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.notice_user_add:
			// Disabled first so a second tap cannot return the selection twice.
			notice_user_add.setEnabled(false);
			returnData(1);
			break;

		}
	}

	public void returnData(int c) {
		// Code 2 clears the selection and opens SendSchoolNoticeGroupActivity, and getData still
		// runs with the empty list. Any other code passes the current selection back unchanged.
		if (c == 2) {
			addList.clear();
			startActivity(new Intent(SendSchoolNoticeGroupUserActivity.this,
					SendSchoolNoticeGroupActivity.class));
		}
		SendSchoolNoticeActivity.sendSchoolNoticeActivity.getData(addList,
				groupname, groupid);
		finish();
	}

	public class UserAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return friendInfoList.size();
		}

		/**
		 * Returns no item and id 0; rows read friendInfoList directly.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			final NoticeUserBean fi = friendInfoList.get(position);
			Holder holder = null;
			// Inflates and caches child views only for new rows; recycled rows reuse the Holder
			// stored in the tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(
						SendSchoolNoticeGroupUserActivity.this).inflate(
						R.layout.send_school_notice_group__user_item, null);
				holder.user_layout = (RelativeLayout) convertView
						.findViewById(R.id.user_layout);
				holder.group_urse_item_name = (TextView) convertView
						.findViewById(R.id.group_urse_item_name);
				holder.group_urse_item_face = (ImageView) convertView
						.findViewById(R.id.group_urse_item_face);
				holder.group_urse_item_check = (ImageView) convertView
						.findViewById(R.id.group_urse_item_check);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.group_urse_item_name.setText(fi.getFld_name());
			CommonUtil.getInstance().setFaceImage(
					SendSchoolNoticeGroupUserActivity.this, fi.getFld_face(),
					holder.group_urse_item_face);
			// The check icon is reset on every bind because a recycled view still shows its
			// previous row's state.
			if (addList.contains(fi)) {
				holder.group_urse_item_check
						.setImageDrawable(sendSchoolNoticeGroupUserActivity
								.getResources().getDrawable(
										R.drawable.task_button_down));
			} else {
				holder.group_urse_item_check
						.setImageDrawable(sendSchoolNoticeGroupUserActivity
								.getResources().getDrawable(
										R.drawable.task_button_up));
			}
			final Holder finalHolder = holder;
			// The listener is replaced on each bind so it refers to this row's position and
			// holder.
			holder.user_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (addList.contains(friendInfoList.get(position))) {
						addList.remove(friendInfoList.get(position));
						finalHolder.group_urse_item_check
								.setImageDrawable(sendSchoolNoticeGroupUserActivity
										.getResources().getDrawable(
												R.drawable.task_button_up));
					} else {
						addList.add(friendInfoList.get(position));
						finalHolder.group_urse_item_check
								.setImageDrawable(sendSchoolNoticeGroupUserActivity
										.getResources().getDrawable(
												R.drawable.task_button_down));

					}
					// Refreshes the button count and the select-all icon after each toggle.
					setSendNum();
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches one row's child views so getView skips repeated findViewById calls.
	 */
	class Holder {
		private RelativeLayout user_layout;
		private TextView group_urse_item_name;
		private ImageView group_urse_item_face;
		private ImageView group_urse_item_check;
	}

	// 设置发送人数显示
	private void setSendNum() {
		if (addList.size() > 0) {
			notice_user_add.setTextColor(Color.argb(200, 0, 0, 0));
			notice_user_add.setText("确定(" + addList.size() + ")");
			notice_user_add.setEnabled(true);

		} else {
			notice_user_add.setTextColor(Color.argb(100, 0, 0, 0));
			notice_user_add.setEnabled(false);
			notice_user_add.setText("确定");

		}
		if (addList.size() == friendInfoList.size()) {
			group_urse_item_check
					.setImageDrawable(sendSchoolNoticeGroupUserActivity
							.getResources().getDrawable(
									R.drawable.task_button_down));
		} else {
			group_urse_item_check
					.setImageDrawable(sendSchoolNoticeGroupUserActivity
							.getResources().getDrawable(
									R.drawable.task_button_up));
		}
	}

	@Override
	protected void onDestroy() {
		main_header = null;
		main_header_back = null;
		main_header_name = null;
		// Removed here to match the registration in onCreate.
		OverallSituation.contextList.remove(this);
		Control.getSingleton().gc();
		super.onDestroy();
	}
}
