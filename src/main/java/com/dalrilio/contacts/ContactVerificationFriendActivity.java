/*
 * Sends a friend request to the user named by the intent's "userid". The text field is prefilled
 * with "我是" plus the logged-in user's name. Tapping send encodes an AddFriendRequest with the
 * user's own id, the friend id and the trimmed text, and sends it over Mars. The answer comes back
 * through EventBus to busEvent. On success it closes the screen; otherwise it stays open and shows
 * a toast.
 */
package com.dalrilio.contacts;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cfwf.cb.business_proto.ClientConnCommon;
import com.cfwf.cb.business_proto.ClientConnIM;
import com.cfwf.cb.usemars.EventBusPojo;
import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.MarsWrapple;
import com.syderen.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 加好友：给对方（userid）发一条验证信息。
 */
public class ContactVerificationFriendActivity extends ContactsBaseActivity {
	private EditText edit_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.layout.edit_page, this, "好友验证");
		((TextView) findViewById(R.id.edit_label)).setText("发送验证信息，等待对方通过");
		edit_text = (EditText) findViewById(R.id.edit_text);
		edit_text.setText("我是" + MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUsername());
		findViewById(R.id.edit_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.edit_send) {
			super.onClick(v);
			return;
		}
		byte[] buf = ClientConnIM.AddFriendRequest.newBuilder()
				.setUserid(MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid())
				.setFriendid(getIntent().getLongExtra("userid", 0))
				.setVerifyMsg(edit_text.getText().toString().trim()).build().toByteArray();
		MarsWrapple.marsSend(1, MarsControl.CMD_ADD_FRIEND, buf, buf.length, "addFriend");
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void busEvent(EventBusPojo e) {
		// Ignores events for other screens and for other commands.
		if (!e.cls.equals(ContactVerificationFriendActivity.class) || e.cmd != MarsControl.CMD_ADD_FRIEND) {
			return;
		}
		if (e.obj != null && ((ClientConnIM.AddFriendResponse) e.obj).getResult() == ClientConnCommon.CmdResult.kCmdResultSuccess) {
			Toast.makeText(this, "好友申请已发送", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy(this);
	}
}
