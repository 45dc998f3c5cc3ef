/*
 * Lets the logged-in user change their name. The screen shows the account and whether the user is
 * a teacher or student, sends a SetMyInfoItemRequest over Mars, and waits for the matching reply
 * on EventBus. On success it refreshes the cached user info, pushes the new name and current face
 * to the Me page, and closes; otherwise it stays open with a failure toast. Registration in
 * onCreate and unregistration in onDestroy bound the time replies can arrive.
 */
package com.dalrilio;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cfwf.cb.business_proto.ClientConnCommon;
import com.cfwf.cb.business_proto.ClientConnIM;
import com.cfwf.cb.usemars.EventBusPojo;
import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.MarsWrapple;
import com.renlelin.util.OverallSituation;
import com.syderen.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 个人资料：账号、身份，修改姓名。
 */
public class SettingInformationNewActivity extends PageActivity {
	private EditText edit_text;
	/**
	 * Holds the last name sent so busEvent can pass it on once the server confirms.
	 */
	private String name;

	@Override
	protected int layout() {
		return R.layout.edit_page;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any request can be sent, so the reply cannot be missed.
		EventBus.getDefault().register(this);
		setHeader("个人资料");
		ClientConnCommon.UserInfo info = MarsControl.getSingleton().LoginRenlelin.getUserinfo();
		((TextView) findViewById(R.id.edit_label)).setText("账号 " + MarsControl.getSingleton().account
				+ "（" + (info.getIsTeacher() ? "老师" : "学生") + "）  姓名：");
		edit_text = (EditText) findViewById(R.id.edit_text);
		edit_text.setText(info.getUsername());
		findViewById(R.id.edit_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Input made only of spaces trims to empty and is rejected before any request is
				// built.
				name = edit_text.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					Toast.makeText(SettingInformationNewActivity.this, "请输入姓名", Toast.LENGTH_SHORT).show();
					return;
				}
				byte[] buf = ClientConnIM.SetMyInfoItemRequest.newBuilder()
						.setUserid(MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid())
						.setInfoType(ClientConnIM.InfoType.kInfoTypeName).setValue(name).build().toByteArray();
				MarsWrapple.marsSend(1, MarsControl.CMD_SET_MY_INFO_ITEM, buf, buf.length, "name");
			}
		});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void busEvent(EventBusPojo e) {
		// The bus is shared, so events meant for other screens or other commands are ignored.
		if (!e.cls.equals(SettingInformationNewActivity.class) || e.cmd != MarsControl.CMD_SET_MY_INFO_ITEM) {
			return;
		}
		// A null payload counts as failure, the same as a result other than success.
		if (e.obj != null && ((ClientConnIM.SetMyInfoItemResponse) e.obj).getResult() == ClientConnCommon.CmdResult.kCmdResultSuccess) {
			MarsControl.getSingleton().getMyInfo();
			try {
				// Errors while building or delivering the update are only logged; the success
				// toast and finish still run.
				OverallSituation.meInformationActivity.updateInfo(new JSONObject().put("name", name)
						.put("face", MarsControl.getSingleton().LoginRenlelin.getUserinfo().getCustomFace()).toString());
			} catch (Exception ex) {
				android.util.Log.e("SettingInformation", "updateInfo: " + ex);
			}
			Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
