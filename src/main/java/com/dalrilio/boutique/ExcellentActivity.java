/*
 * Shows a paged list of shop courses of the type passed in the intent. getData fetches the current
 * page on a worker thread, and parseData, run on the UI thread, appends its items, stores the
 * server's total, refreshes the list and closes the progress dialog. Pull-down resets to page 1;
 * pull-up asks for the next page only while fewer items than the total are loaded. Tapping an item
 * opens CourseDetailActivity with its course id.
 */
package com.dalrilio.boutique;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.dalrilio.BaseActivity;
import com.dalrilio.boutique.bean.BoutiqueSearchBean;
import com.dalrilio.official.http.OkhttpRequest;
import com.renlelin.animation.OnRefreshListener;
import com.renlelin.animation.SilderListView2;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.LoadProgressDialog;
import com.renlelin.util.OverallSituation;
import com.syderen.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 精品课（type 1）/ 名师课（type 2）：商城课程列表，下拉刷新、上拉加载，点击打开课程详情。
 */
@SuppressLint("HandlerLeak")
public class ExcellentActivity extends BaseActivity implements OnRefreshListener, AdapterView.OnItemClickListener {
	private SilderListView2 sliderLv;
	private TextView content_no;
	/**
	 * Read from the intent with default 1; picks the title and is sent as the type query
	 * parameter.
	 */
	private int type;
	/**
	 * Page number starting at 1, sent with each request; onLoadingMore raises it and
	 * onDownPullRefresh resets it.
	 */
	private int page = 1;
	/**
	 * Total courses reported by the server; it stays 0 until a good reply, which makes
	 * onLoadingMore stop asking.
	 */
	private int count = 0;
	private ArrayList<BoutiqueSearchBean> searchList = new ArrayList<BoutiqueSearchBean>();
	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.excellent_activity);
		OverallSituation.contextList.add(this);
		type = getIntent().getIntExtra("type", 1);
		((TextView) findViewById(R.id.main_header_name)).setText(type == 2 ? "名师课" : "精品课");
		findViewById(R.id.main_header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		content_no = (TextView) findViewById(R.id.content_no);
		sliderLv = (SilderListView2) findViewById(R.id.sliderLv);
		adapter = new MyAdapter();
		sliderLv.setOnRefreshListener(this);
		sliderLv.setOnItemClickListener(this);
		sliderLv.setAdapter(adapter);
		getData();
	}

	private void getData() {
		// The dialog opened here is dismissed at the end of parseData.
		LoadProgressDialog.createDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// type and page are read when the thread runs; grade, subject and keyword are sent
				// empty, and orderby is 0.
				String url = ClientConnImp.getSingleton().NetQueryWebApi("shop_api", "getCourseList")
						+ "?type=" + type + "&page=" + page + "&grade=&subject=&orderby=0&keyword=";
				final String data = OkhttpRequest.getInstance().httpGetCookieString(url);
				// Parsing and view updates are moved back to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						parseData(data);
					}
				});
			}
		}).start();
	}

	private void parseData(String data) {
		try {
			JSONObject json = new JSONObject(data);
			// Only when keys is true are count and items taken; otherwise the list stays as it
			// was.
			if (json.getBoolean("keys")) {
				count = json.getInt("count");
				JSONArray jsonArr = json.getJSONArray("data");
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONObject obj = jsonArr.getJSONObject(i);
					BoutiqueSearchBean bean = new BoutiqueSearchBean();
					bean.setFace(obj.getString("face"));
					bean.setTitle(obj.getString("title"));
					bean.setName(obj.getString("name"));
					bean.setLearners(obj.getInt("learners"));
					bean.setVideonum(obj.getInt("videonum"));
					bean.setCourseid(obj.getInt("courseid"));
					// Items are appended, so each page extends what earlier pages loaded.
					searchList.add(bean);
				}
			}
		} catch (Exception e) {
			// Errors are only logged; the steps below still run, so the list refreshes and the
			// dialog closes.
			Log.e("yang", "getCourseList error :" + e.getLocalizedMessage());
		}
		// content_no shows only when nothing at all is loaded.
		content_no.setVisibility(searchList.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
		hideHeaderAndFooter();
		if (LoadProgressDialog.customProgressDialog != null) {
			LoadProgressDialog.customProgressDialog.dismiss();
		}
	}

	private void hideHeaderAndFooter() {
		// The header and footer are hidden only when the list has them.
		if (sliderLv.getHeaderViewsCount() != 0) {
			sliderLv.hideHeaderView();
		}
		if (sliderLv.getFooterViewsCount() != 0) {
			sliderLv.hideFooterView();
		}
	}

	@Override
	public void onDownPullRefresh() {
		// Clearing first empties the screen at once, and page 1 makes the next parseData rebuild
		// from the first page.
		searchList.clear();
		adapter.notifyDataSetChanged();
		page = 1;
		getData();
	}

	@Override
	public void onLoadingMore() {
		// Fetches only while loaded items are fewer than count; for example, with count 45 and 40
		// loaded, page rises by one and another request goes out, while at 45 loaded the footer is
		// hidden and a toast says there are no more.
		if (searchList.size() < count) {
			page++;
			getData();
		} else {
			hideHeaderAndFooter();
			Toast.makeText(this, "没有更多课程！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions include header rows; subtracting them gives the searchList index, so with one
		// header, position 1 is item 0, and taps on the header or footer fall out of range and are
		// ignored.
		position -= sliderLv.getHeaderViewsCount();
		if (position < 0 || position >= searchList.size()) {
			return;
		}
		Intent intent = new Intent(this, CourseDetailActivity.class);
		intent.putExtra("courseid", searchList.get(position).getCourseid());
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		OverallSituation.contextList.remove(this);
		super.onDestroy();
	}

	/**
	 * Reads searchList directly, so notifyDataSetChanged must follow each change to that list.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return searchList.size();
		}

		@Override
		public Object getItem(int position) {
			return searchList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Rows are inflated once and reused, and the Holder kept in the tag spares the
			// findViewById lookups on reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(ExcellentActivity.this).inflate(R.layout.boutique_search_result_item, null);
				holder = new Holder();
				holder.result_item_image = (ImageView) convertView.findViewById(R.id.result_item_image);
				holder.result_item_title = (TextView) convertView.findViewById(R.id.result_item_title);
				holder.result_item_name = (TextView) convertView.findViewById(R.id.result_item_name);
				holder.result_item_ms = (TextView) convertView.findViewById(R.id.result_item_ms);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			BoutiqueSearchBean bean = searchList.get(position);
			holder.result_item_title.setText(bean.getTitle());
			holder.result_item_name.setText(bean.getName());
			// Shows the learner count and video count in one line.
			holder.result_item_ms.setText(bean.getLearners() + "人学习   " + bean.getVideonum() + "个视频");
			// The cover image is loaded again each time a row is bound, including a reused row.
			CommonUtil.getInstance().setHttpImage(ExcellentActivity.this, bean.getFace(), holder.result_item_image);
			return convertView;
		}
	}

	class Holder {
		private ImageView result_item_image;
		private TextView result_item_title, result_item_name, result_item_ms;
	}
}
