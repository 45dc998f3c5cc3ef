/*
 * Shows one friend's name and account with a single reset-password action. A tap opens a
 * DialogSure with code 30 stored in OverallSituation.dialogSure. resetPassword is public and
 * reachable through the static friendInfoActivity; it posts the friend id with the session to the
 * reset API, and onData shows the server's "msg".
 */
package com.dalrilio;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.renlelin.util.DialogSure;
import com.renlelin.util.OverallSituation;
import com.syderen.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;

/**
 * 好友（学生）资料：姓名、账号，可重置其密码。
 */
public class FriendInfoActivity extends PageActivity {
	public static FriendInfoActivity friendInfoActivity;
	private long userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		friendInfoActivity = this;
		// Defaults to 0 when the extra is missing; the value is shown in the title and sent as
		// friendid.
		userid = getIntent().getLongExtra("userid", 0);
		setHeader("好友资料");
		setListTitle(getIntent().getStringExtra("username") + "（账号 " + userid + "）");
		// There is only one item, so every tap is position 0 and no position check is needed.
		showItems(Collections.singletonList("重置密码"));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OverallSituation.dialogSure = new DialogSure(this, R.style.dialog, "确定要重置TA的密码吗？", "新密码由服务器发给TA。", 30);
		OverallSituation.dialogSure.show();
	}

	public void resetPassword() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userid", "" + MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid());
		map.put("sessionkey", MarsControl.getSingleton().sessionKey);
		map.put("friendid", "" + userid);
		post(ClientConnImp.getSingleton().NetQueryWebApi("api-gate-public-account", "ResetPassword"), map);
	}

	@Override
	protected void onData(JSONObject json) throws JSONException {
		// Runs only for code-200 replies; a missing "msg" throws JSONException, which
		// PageActivity's handler logs before showing its generic failure toast.
		Toast.makeText(this, json.getString("msg"), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		if (friendInfoActivity == this) {
			friendInfoActivity = null;
		}
		super.onDestroy();
	}
}
