/*
 * Shows the logged-in user's score in a game. onCreate returns early with no login state.
 * Otherwise it builds the get_my_gameinfo URL from account, sessionKey and GAMEID and sends a GET
 * whose reply reaches handler. Codes 1 (success) and 2 (server error status) both go to parseData,
 * so an error body that carries result and errmsg still shows its message. Code 3, a connection
 * failure, shows a fixed toast.
 */
package com.dalrilio.learning;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.dalrilio.BaseActivity;
import com.dalrilio.official.http.OkhttpRequest;
import com.renlelin.control.Control;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.DeviceUtil;
import com.renlelin.util.OverallSituation;
import com.syderen.R;

import org.json.JSONObject;

/**
 * 激励值规则：激励值不足时由闯关对话框打开，显示我当前的激励值和获得激励值的办法。
 */
public class AnswerIntegralActivity extends BaseActivity {

	private TextView txt_my_score;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
			case 2:
				parseData((String) msg.obj);
				break;
			case 3:
				Toast.makeText(AnswerIntegralActivity.this, "网络请求错误", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns before setContentView, so no view, listener or request exists on this path.
		if (MarsControl.getSingleton().LoginRenlelin == null) {
			Control.getSingleton().programClear(this);
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.answer_integral_activity);
		CommonUtil.getInstance().setColor(this, getResources().getColor(R.color.gameBule));
		txt_my_score = (TextView) findViewById(R.id.txt_my_score);
		findViewById(R.id.main_header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String url = ClientConnImp.getSingleton().NetQueryWebApi("sccg_activity", "get_my_gameinfo");
		url = url.replace("[userid]", MarsControl.getSingleton().account)
				.replace("[sessionkey]", MarsControl.getSingleton().sessionKey)
				.replace("[gameid]", OverallSituation.GAMEID);
		// The request is queued in the background, and the reply is posted to handler, which was
		// created with this activity on the main thread.
		OkhttpRequest.getInstance().boutiqueRequest(url, handler, 1, 2);
	}

	private void parseData(String data) {
		try {
			JSONObject json = new JSONObject(data);
			// "data" is itself a JSON string. Its "score" is read as text and then parsed: for
			// example "120" shows "我的激励值：120", while a non-numeric score throws and is only
			// logged.
			if (json.getBoolean("result")) {
				JSONObject jsondata = new JSONObject(json.getString("data"));
				txt_my_score.setText("我的激励值：" + Integer.parseInt(jsondata.getString("score")));
			} else {
				Toast.makeText(this, json.getString("errmsg"), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			DeviceUtil.logMsg("parseData error " + e.getLocalizedMessage());
		}
	}
}
