/*
 * Base for screens made of a header and content. onCreate sets layout() as the content view, wires
 * the back button and looks up the optional title and list; subclasses then fill them through
 * setHeader, setListTitle and showItems, and override onItemClick. request and post run
 * OkhttpRequest on a new thread, and the reply comes back to handler on the main thread. A reply
 * with what 1 and "code" 200 goes to onData; any other what, any other code, bad JSON or a
 * JSONException from onData ends in one failure toast.
 */
package com.dalrilio;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrilio.official.http.OkhttpRequest;
import com.renlelin.util.OverallSituation;
import com.syderen.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * 标题栏加内容的界面：默认是文字列表（list_page），子类可换布局（layout()）；
 * 数据可从网页接口取（应答 {"code":200,"data":...}）。
 */
public class PageActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	protected ListView list_view;
	protected TextView list_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OverallSituation.contextList.add(this);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// layout() is called while super.onCreate is still running, so an override must not depend
		// on anything the subclass sets in its own onCreate.
		setContentView(layout());
		findViewById(R.id.main_header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Layouts without these ids leave the fields null; the listener is set only when a list
		// exists, while setListTitle and showItems need the views present.
		list_title = (TextView) findViewById(R.id.list_title);
		list_view = (ListView) findViewById(R.id.list_view);
		if (list_view != null) {
			list_view.setOnItemClickListener(this);
		}
	}

	protected int layout() {
		return R.layout.list_page;
	}

	protected void setHeader(String title) {
		((TextView) findViewById(R.id.main_header_name)).setText(title);
	}

	/** 列表上方的一行说明。 */
	protected void setListTitle(String text) {
		list_title.setText(text);
		list_title.setVisibility(View.VISIBLE);
	}

	protected void showItems(List<String> items) {
		// A new adapter replaces any earlier one; positions in onItemClick are indexes into the
		// given list.
		list_view.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/** GET 网页接口，data 交给 onData。 */
	protected void request(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				OkhttpRequest.getInstance().boutiqueRequest(url, handler, 1, 2);
			}
		}).start();
	}

	/** POST 网页接口，data 交给 onData。 */
	protected void post(final String url, final Map<String, String> params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				OkhttpRequest.getInstance().postInit(url, handler, params, 1, 2);
			}
		}).start();
	}

	protected void onData(JSONObject json) throws JSONException {
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Any what other than 1 gives null here and falls through to the failure toast.
				JSONObject json = msg.what == 1 ? new JSONObject((String) msg.obj) : null;
				if (json != null && json.getInt("code") == 200) {
					onData(json);
					// Returning skips the failure toast on success.
					return;
				}
			} catch (JSONException e) {
				android.util.Log.e("PageActivity", "reply: " + e);
			}
			Toast.makeText(PageActivity.this, "数据获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onDestroy() {
		OverallSituation.contextList.remove(this);
		super.onDestroy();
	}
}
