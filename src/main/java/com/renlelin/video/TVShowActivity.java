/*
 * Shows a program list fetched from the server and plays the tapped item in the VideoView above
 * it. onCreate records the activity in a static field and in a shared context list, and onDestroy
 * undoes both. onCreate also starts a background request whose reply reaches the handler, which
 * parses the JSON into programs and fills the list with titles. changeState swaps between
 * portrait, with header and list shown, and landscape, with both hidden. The back key in landscape
 * returns to portrait instead of leaving.
 */
package com.renlelin.video;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.dalrilio.BaseActivity;
import com.dalrilio.WebPageActivity;
import com.dalrilio.official.http.OkhttpRequest;
import com.renlelin.Interface.TVShowInterface;
import com.renlelin.util.OverallSituation;
import com.syderen.R;
import com.syderen.databinding.TvshowBinding;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 教练空间（教练电视）：节目列表，点一个在上方播放；点画面切换全屏。
 */
public class TVShowActivity extends BaseActivity implements TVShowInterface {
	public static TVShowActivity tVShowActivity;
	private TvshowBinding binding;
	private JSONArray programs = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tVShowActivity = this;
		OverallSituation.contextList.add(this);
		// requestWindowFeature has to come before the content view is set, which
		// DataBindingUtil.setContentView does on the next line.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		binding = DataBindingUtil.setContentView(this, R.layout.tvshow);
		binding.mainHeaderName.setText("教练空间");
		binding.mainHeaderBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		binding.tvshowVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeState(true);
			}
		});
		binding.tvshowList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// programs and the adapter's titles share indexes because both come from the same
				// array in the same order. optString yields an empty string when an item has no
				// url key.
				binding.tvshowVideo.setVideoURI(Uri.parse(programs.optJSONObject(position).optString("url")));
				binding.tvshowVideo.start();
			}
		});
		final String url = WebPageActivity.webApi("tvshow", "getList");
		// The request runs off the main thread, and its reply comes back on the main thread
		// through handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				OkhttpRequest.getInstance().boutiqueRequest(url, handler, 1, 2);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				JSONObject json = new JSONObject((String) msg.obj);
				// Only what 1 with code 200 fills the list. Any other outcome, including a JSON
				// error caught below, ends at the failure toast.
				if (msg.what == 1 && json.getInt("code") == 200) {
					programs = json.getJSONArray("data");
					ArrayList<String> titles = new ArrayList<String>();
					for (int i = 0; i < programs.length(); i++) {
						titles.add(programs.getJSONObject(i).getString("title"));
					}
					binding.tvshowList.setAdapter(new ArrayAdapter<String>(TVShowActivity.this, android.R.layout.simple_list_item_1, titles));
					// Returning here skips the failure toast.
					return;
				}
			} catch (Exception e) {
				android.util.Log.e("TVShowActivity", "list: " + e);
			}
			Toast.makeText(TVShowActivity.this, "数据获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
		}
	};

	/** 横屏全屏播放和竖屏（带列表）之间切换。 */
	@Override
	public void changeState(boolean rotate) {
		// Orientation is read from the current configuration, so each call flips it. Portrait goes
		// to landscape with header and list hidden; landscape goes back to portrait with them
		// shown.
		boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		binding.mainHeader.setVisibility(landscape ? View.VISIBLE : View.GONE);
		binding.tvshowList.setVisibility(landscape ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape, back leaves fullscreen and the event is consumed. In portrait, it gets
			// the default handling.
			changeState(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The player is released before the activity is torn down.
		binding.tvshowVideo.release();
		OverallSituation.contextList.remove(this);
		tVShowActivity = null;
		super.onDestroy();
	}
}
