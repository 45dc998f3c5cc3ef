/*
 * Shows the logged-in user's friends. The friend ids come from the shared MarsControl contacts
 * list. initdata asks the server for all their base info in one request, and busEvent shows the
 * reply. The returned list is kept so a tap maps its position back to a user id for
 * ContactFriendInfoActivity. removeFriendEvent rebuilds the shared contacts list without one id,
 * and a remove-friend event triggers initdata again. The screen stores itself in
 * OverallSituation.recentlyActivity1 and clears that field on destroy only if it still holds this
 * instance.
 */
package com.dalrilio.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.cfwf.cb.business_proto.ClientConnCommon;
import com.cfwf.cb.business_proto.ClientConnIM;
import com.cfwf.cb.usemars.EventBusPojo;
import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.MarsWrapple;
import com.renlelin.util.OverallSituation;
import com.syderen.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录：我的好友，点一个看详细资料（可发消息、删除好友）。
 */
public class ContactsActivity extends ContactsBaseActivity implements AdapterView.OnItemClickListener {
	private ListView list_view;
	private TextView list_title;
	private List<ClientConnCommon.UserInfo> friends = new ArrayList<ClientConnCommon.UserInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stores this screen in a shared static so other code can reach it; onDestroy clears it.
		OverallSituation.recentlyActivity1 = this;
		initView(R.layout.list_page, this, "通讯录");
		list_title = (TextView) findViewById(R.id.list_title);
		list_view = (ListView) findViewById(R.id.list_view);
		list_view.setOnItemClickListener(this);
		initdata();
	}

	/** 按好友号取好友的姓名等资料。 */
	@Override
	protected void initdata() {
		ClientConnIM.GetUserBaseInfoRequest.Builder request = ClientConnIM.GetUserBaseInfoRequest.newBuilder()
				.setUserid(MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid());
		for (ClientConnIM.FriendInfo friend : MarsControl.getSingleton().contacts) {
			request.addQueryUserids(friend.getUserId());
		}
		// With no friends, no request is sent, and the empty list with "还没有好友" shows at once.
		if (request.getQueryUseridsCount() == 0) {
			showFriends(new ArrayList<ClientConnCommon.UserInfo>());
			return;
		}
		byte[] buf = request.build().toByteArray();
		MarsWrapple.marsSend(1, MarsControl.CMD_GET_USER_BASE_INFO, buf, buf.length, "contacts");
	}

	private void showFriends(List<ClientConnCommon.UserInfo> list) {
		// friends is replaced together with the adapter so that list positions keep matching
		// entries.
		friends = list;
		ArrayList<String> names = new ArrayList<String>();
		for (ClientConnCommon.UserInfo info : list) {
			names.add(info.getUsername());
		}
		list_title.setText(names.isEmpty() ? "还没有好友" : "好友 " + names.size() + " 人");
		list_title.setVisibility(View.VISIBLE);
		list_view.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ContactFriendInfoActivity.class);
		// Put as an int extra, so the receiver must read it as an int.
		intent.putExtra("userid", (int) friends.get(position).getUserid());
		intent.putExtra("isFriend", true);
		startActivity(intent);
	}

	/** 好友已删除：从通讯录里去掉。 */
	public void removeFriendEvent(int userid) {
		// Removes matches from a copy while iterating the original, which avoids a
		// ConcurrentModificationException. Every entry with that id goes, and the shared field
		// then points to the new list.
		List<ClientConnIM.FriendInfo> contacts = new ArrayList<ClientConnIM.FriendInfo>(MarsControl.getSingleton().contacts);
		for (ClientConnIM.FriendInfo friend : MarsControl.getSingleton().contacts) {
			if (friend.getUserId() == userid) {
				contacts.remove(friend);
			}
		}
		MarsControl.getSingleton().contacts = contacts;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void busEvent(EventBusPojo e) {
		if (!e.cls.equals(ContactsActivity.class)) {
			return;
		}
		// After a removal, refetches names for the current contacts list.
		if (e.cmd == MarsControl.CMD_REMOVE_FRIEND) {
			initdata();
		} else if (e.cmd == MarsControl.CMD_GET_USER_BASE_INFO && e.obj != null) {
			showFriends(((ClientConnIM.GetUserBaseInfoResponse) e.obj).getListList());
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the static only if it still holds this instance, so a newer contacts screen stays
		// registered.
		if (OverallSituation.recentlyActivity1 == this) {
			OverallSituation.recentlyActivity1 = null;
		}
		super.onDestroy(this);
	}
}
