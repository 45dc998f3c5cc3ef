/*
 * Posts one text update through PageActivity.post to the class-space publish API, with user id,
 * session key, class id and type taken from the login state and the intent. Blank input is refused
 * before any request. When PageActivity's handler sees code 200, onData confirms, refreshes the
 * personal space if type is 2 and it is open, and returns RESULT_OK so the class space screen
 * reloads.
 */
package com.dalrilio;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.syderen.R;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 发一条动态：type 1 发到班级空间（classid），2 发到我的空间。
 */
public class ClassSpaceUploadActivity extends PageActivity {
	private EditText edit_text;

	@Override
	protected int layout() {
		return R.layout.edit_page;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeader("发布动态");
		((TextView) findViewById(R.id.edit_label)).setText("说点什么");
		edit_text = (EditText) findViewById(R.id.edit_text);
		findViewById(R.id.edit_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed, so whitespace-only input counts as empty.
				String content = edit_text.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(ClassSpaceUploadActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
					return;
				}
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userid", "" + MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid());
				map.put("sessionkey", MarsControl.getSingleton().sessionKey);
				// classid defaults to 0 and type to 1 when the extras are absent.
				map.put("classid", "" + getIntent().getIntExtra("classid", 0));
				map.put("type", "" + getIntent().getIntExtra("type", 1));
				map.put("content", content);
				post(ClientConnImp.getSingleton().NetQueryWebApi("app-embed-class-space", "publishDynamic"), map);
			}
		});
	}

	@Override
	protected void onData(JSONObject json) {
		Toast.makeText(this, "发布成功", Toast.LENGTH_SHORT).show();
		if (getIntent().getIntExtra("type", 1) == 2 && MySpaceH5Activity.mySpaceH5Activity != null) {
			MySpaceH5Activity.mySpaceH5Activity.freshDynamic();
		}
		// Reached only on success; a failed post leaves the screen open with the text for another
		// try.
		setResult(RESULT_OK);
		finish();
	}
}
