/*
 * Runs a chat screen over the Mars long connection. onCreate reads the peer id and type from the
 * intent, shows the input bar and fetches the message list. Fetching and sending both encode a
 * protobuf request and send it with marsSend. Replies return as EventBus events on the main
 * thread, and busEvent dispatches on the command. A successful send clears the input and fetches
 * the whole list again, which replaces the adapter and scrolls to the last message.
 */
package com.dalrilio.contacts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.cfwf.cb.business_proto.ClientConnCommon;
import com.cfwf.cb.business_proto.ClientConnIM;
import com.cfwf.cb.usemars.EventBusPojo;
import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.MarsWrapple;
import com.syderen.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * 聊天：type 1 和一个人（userid），2 在一个群里（userid 是群号）。
 */
public class ChatSingleMars extends ContactsBaseActivity {
	private long peerId;
	private int type;
	private ListView list_view;
	private EditText list_input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The peer id defaults to 0, and the type defaults to 1 (a one-to-one chat).
		peerId = getIntent().getLongExtra("userid", 0);
		type = getIntent().getIntExtra("type", 1);
		// initView sets the content view, so it must come before the findViewById calls below.
		initView(R.layout.list_page, this, getIntent().getStringExtra("username"));
		list_view = (ListView) findViewById(R.id.list_view);
		list_input = (EditText) findViewById(R.id.list_input);
		findViewById(R.id.list_input_bar).setVisibility(View.VISIBLE);
		findViewById(R.id.list_send).setOnClickListener(this);
		// Called only after list_view is found, since the reply fills that view.
		initdata();
	}

	/** 取这段会话的消息。 */
	@Override
	protected void initdata() {
		// Uses the same user, peer and type as a send, so the fetched list is this conversation.
		byte[] buf = ClientConnIM.GetMsgListRequest.newBuilder().setUserid(myId()).setPeerId(peerId).setType(type)
				.build().toByteArray();
		MarsWrapple.marsSend(1, MarsControl.CMD_GET_MSG_LIST, buf, buf.length, "chat");
	}

	private long myId() {
		return MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid();
	}

	@Override
	public void onClick(View v) {
		// Other clicks, such as the header back key, go to the base class, which closes the
		// screen.
		if (v.getId() != R.id.list_send) {
			super.onClick(v);
			return;
		}
		String content = list_input.getText().toString().trim();
		// Blank or whitespace-only input sends nothing.
		if (TextUtils.isEmpty(content)) {
			return;
		}
		byte[] buf = ClientConnIM.SendMsgRequest.newBuilder().setUserid(myId()).setPeerId(peerId).setType(type)
				.setContent(content).build().toByteArray();
		MarsWrapple.marsSend(1, MarsControl.CMD_SEND_MSG, buf, buf.length, "chat");
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void busEvent(EventBusPojo e) {
		// Events are posted for many screens; only those tagged with this class are handled here.
		if (!e.cls.equals(ChatSingleMars.class)) {
			return;
		}
		if (e.cmd == MarsControl.CMD_SEND_MSG) {
			// A null response or any non-success result counts as failure, and the typed text
			// stays for another try.
			if (e.obj != null && ((ClientConnIM.SendMsgResponse) e.obj).getResult() == ClientConnCommon.CmdResult.kCmdResultSuccess) {
				list_input.setText("");
				initdata();
			} else {
				Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
			}
		} else if (e.cmd == MarsControl.CMD_GET_MSG_LIST && e.obj != null) {
			ArrayList<String> rows = new ArrayList<String>();
			for (ClientConnIM.ChatMsg msg : ((ClientConnIM.GetMsgListResponse) e.obj).getListList()) {
				rows.add(msg.getFromName() + "：" + msg.getContent());
			}
			list_view.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
			// Scrolls to the newest message, which is the last row.
			list_view.setSelection(rows.size() - 1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy(this);
	}
}
