/*
 * Shows a paged, pull-to-refresh list of courses that the user filters by subject tab, keyword and
 * sort order, with the grade taken from the user's school or login record. onCreate builds the
 * views through initView, initResult and initList, and initList makes the first getData call.
 * getData fetches one page on a new thread and hands the reply to get_course_list, which appends
 * rows to searchList on the UI thread for MyAdapter to draw. Subject, sort and search clicks go
 * through onDownPullRefresh, which empties the list, resets paging and raises query so that
 * replies to older requests are dropped.
 */
package com.dalrilio.boutique;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.renlelin.animation.OnRefreshListener;
import com.renlelin.animation.SilderListView2;
import com.renlelin.control.Control;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.LoadProgressDialog;
import com.renlelin.util.OverallSituation;
import com.dalrilio.BaseActivity;
import com.dalrilio.TopActivity;
import com.dalrilio.boutique.bean.BoutiqueSearchBean;
import com.dalrilio.official.http.OkhttpRequest;
import com.syderen.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeActivity extends BaseActivity implements OnItemClickListener, OnRefreshListener {
	private SilderListView2 sliderLv;
	private TextView content_no;
	private ImageView search_break;
	private ImageView setting_school_del;
	private EditText setting_school_edit;
	private TextView result_time, result_xl, search_search;
	private RelativeLayout line_yy;
	private HorizontalListView horizontal_lv;
	private HorizontalAdapter horizontalAdapter;
	private String[] gradeArray;
	/**
	 * Each entry is "label,subject id". HorizontalAdapter shows the part before the first comma,
	 * and a tab click sends the part after it as sub_id, so "数学,2" shows 数学 and queries subject=2.
	 * For "科学,10," split drops the trailing empty string, so the id is still "10".
	 */
	private String[] primarySubject = { "全部,0", "语文,1", "数学,2", "英语,3","科学,10,", "美术,32","体育,33","音乐,34" };
	private String[] juniorMiddleSubject = { "全部,0", "语文,1", "数学,2", "英语,3", "物理,4", "化学,5", "历史,6", "地理,7", "政治,8", "生物,9", "美术,32","体育,33","音乐,34"};
	/**
	 * Label of the selected subject tab. HorizontalAdapter colors the tab that matches it, so
	 * starting at 全部 highlights the first tab.
	 */
	private String subString = "全部";
	private int gradeNum = 0;// 年级
	int test_num = 0;// 学年时间---1：小学；2：初中;3:高中
	private String grade_id = "";// 年级
	private String sub_id = "";// 科目

	/**
	 * Sent as the page parameter. onDownPullRefresh resets it to 1 and onLoadingMore raises it.
	 */
	int page = 1;// 分页
	/**
	 * Holds the total from the server's count field. onLoadingMore stops paging once searchList
	 * holds this many rows.
	 */
	int dataNumSize = 0;// 总共数据量

	MyListener listener;// 点击事情
	ArrayList<BoutiqueSearchBean> searchList = new ArrayList<BoutiqueSearchBean>();
	MyAdapter adapter;
	JSONObject json;
	private Toast toast = null;
	int orderby = 0;// 排序规则
	int query = 0;// 第几次查询：每次清空列表加一，之前查询的回复不再显示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Without a login record no layout is set and clean-up is left to programClear. initResult
		// also reads LoginRenlelin, so all view setup stays inside the else branch.
		if (MarsControl.getSingleton().LoginRenlelin == null) {
			Control.getSingleton().programClear(this);
		} else {
			OverallSituation.COMMENT_TYPE = OverallSituation.COMMENT_TYPE_VIDEO_GUIDE;
			/** 告诉控制器添加相应的activity */
			OverallSituation.contextList.add(this);
			// requestWindowFeature must be called before setContentView, otherwise Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.upgrade_search);
			CommonUtil.getInstance().setColor(this, getResources().getColor(R.color.font_color_white));
			initView();
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * Wires the search bar: the back, search and clear buttons share MyListener, and the watcher
	 * shows the clear icon only while the field holds text.
	 */
	private void initView() {
		listener = new MyListener();
		search_break = (ImageView) findViewById(R.id.search_break);
		setting_school_edit = (EditText) findViewById(R.id.setting_school_edit);
		search_search = (TextView) findViewById(R.id.search_search);
		setting_school_del = (ImageView) findViewById(R.id.setting_school_del);

		search_break.setOnClickListener(listener);
		search_search.setOnClickListener(listener);
		setting_school_del.setOnClickListener(listener);
		setting_school_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().length() > 0) {
					setting_school_del.setVisibility(View.VISIBLE);
				} else {
					setting_school_del.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		initResult();
	}

	private void initResult() {
		adapter = new MyAdapter();
		gradeArray = getResources().getStringArray(R.array.school_grade);// 年级
		result_xl = (TextView) findViewById(R.id.result_xl);
		result_time = (TextView) findViewById(R.id.result_time);
		content_no = (TextView) findViewById(R.id.content_no);
		line_yy = (RelativeLayout) findViewById(R.id.line_yy);
		horizontal_lv = (HorizontalListView) findViewById(R.id.horizontal_lv);
		sliderLv = (SilderListView2) findViewById(R.id.sliderLv);

		result_xl.setOnClickListener(listener);
		result_time.setOnClickListener(listener);

		// A school id above 0 means the school record supplies the grade; otherwise the grade
		// stored on the login record is used.
		if (MarsControl.getSingleton().studySchoolInfoResponse.getSchoolid() > 0) {
			gradeNum = MarsControl.getSingleton().studySchoolInfoResponse.getGrade();
		} else {
			gradeNum = MarsControl.getSingleton().LoginRenlelin.getStudentGrade();
		}
		horizontalAdapter = new HorizontalAdapter();
		grade_id = gradeNum + "";
		// Grades below 7 get test=1 and the primary subject tabs, 7 to 9 get test=2, and 10 or
		// above get test=3. For example, grade 8 gives test_num 2 and juniorMiddleSubject. Grades
		// 10 and up reuse the junior middle list.
		if (gradeNum < 7) {
			test_num = 1;
			horizontalAdapter.setContent(primarySubject);
		} else if (gradeNum < 10) {
			test_num = 2;
			horizontalAdapter.setContent(juniorMiddleSubject);
		} else {
			test_num = 3;
			horizontalAdapter.setContent(juniorMiddleSubject);
		}
		horizontal_lv.setAdapter(horizontalAdapter);
		horizontal_lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView textView = (TextView) view.findViewById(R.id.grade_text);
				subString = textView.getText().toString();
				horizontalAdapter.notifyDataSetChanged();
				// subString is set before notifyDataSetChanged so the redraw recolors the tapped
				// tab. The id is read from the adapter's array at the same position, not from the
				// view.
				sub_id = horizontalAdapter.getContent()[position].split(",")[1];
				onDownPullRefresh();
				Log.e("dahui", "dianjidianjidianjidian-----------------" + sub_id);

			}
		});

		initList();
	}

	/**
	 * Registers this activity for refresh, load-more and row clicks before the first getData, so
	 * the first page loads as soon as the views exist.
	 */
	private void initList() {
		sliderLv.setOnRefreshListener(this);
		sliderLv.setOnItemClickListener(this);
		sliderLv.setAdapter(adapter);
		getData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
		if (Control.getSingleton().isNetworkAvailable(UpgradeActivity.this)) {
			// Positions above 0 are shifted down by one to index searchList, and position 0 also
			// maps to the first entry.
			if (position>0) {
				position-=1;
			}
			Log.e("dahui", position+"*****courseid******" + searchList.get(position).getCourseid());

			Intent intent = new Intent(TopActivity.topActivity, CourseDetailActivity.class);
			intent.putExtra("courseid", searchList.get(position).getCourseid());
			startActivity(intent);
		} else {
			// With no network no detail screen opens, and any open header, footer or loading
			// dialog is closed.
			hideHeader();
			hideFooter();
			loadingFinish();
			showToast("当前没有可用网络！");
		}

	}

	@Override
	public void onDownPullRefresh() {
		// Clearing and notifying empties the visible list at once. Raising query makes
		// get_course_list drop any reply still in flight for the old filters.
		searchList.clear();
		adapter.notifyDataSetChanged();
		query++;
		page = 1;
		dataNumSize = 0;
		getData();
	}

	@Override
	public void onLoadingMore() {
		// Another page is fetched only while fewer rows are loaded than count. For example, count
		// 25 with 20 rows sets page 2, but 25 of 25 shows the no-more toast.
		if (searchList.size() < dataNumSize) {
			page++;
			getData();

		} else {
			showToast("没有更多课程！");
		}
		// The footer is hidden right away in both branches, and the reply handler hides it again
		// when a fetch finishes.
		hideFooter();
	}

	/**
	 * Draws searchList rows. getItem returns null and getItemId returns 0, so row clicks read
	 * searchList directly.
	 */
	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return searchList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			final BoutiqueSearchBean bean = searchList.get(position);
			// Reuses a recycled row and its Holder from the tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(UpgradeActivity.this).inflate(R.layout.boutique_search_result_item, null);
				holder.result_item_image = (ImageView) convertView.findViewById(R.id.result_item_image);
				holder.result_item_title = (TextView) convertView.findViewById(R.id.result_item_title);
				holder.result_item_name = (TextView) convertView.findViewById(R.id.result_item_name);
				holder.result_item_ms = (TextView) convertView.findViewById(R.id.result_item_ms);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.result_item_title.setText(bean.getTitle());
			holder.result_item_name.setText(bean.getName());
			holder.result_item_ms.setText(bean.getLearners()+ "人学习   " + bean.getVideonum() + "个视频");
			CommonUtil.getInstance().setHttpImage(UpgradeActivity.this, bean.getFace(), holder.result_item_image);

			return convertView;
		}

	}

	class Holder {
		private ImageView result_item_image;// 图像
		private TextView result_item_title;// 标题
		private TextView result_item_name;// 编播
		private TextView result_item_ms;// 描述
	}

	/**
	 * Draws the subject tabs from the "label,id" array that initResult sets. With no array set it
	 * reports no items.
	 */
	public class HorizontalAdapter extends BaseAdapter {
		private String[] content;

		public void setContent(String[] content) {
			this.content = content;
		}

		public String[] getContent() {
			return content;
		}

		@Override
		public int getCount() {
			return content == null ? 0 : content.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GradeHolder holder = null;
			if (convertView == null) {
				holder = new GradeHolder();
				convertView = LayoutInflater.from(UpgradeActivity.this).inflate(R.layout.horizontal_sub, null);
				holder.grade_text = (TextView) convertView.findViewById(R.id.grade_text);
				convertView.setTag(holder);
			} else {
				holder = (GradeHolder) convertView.getTag();
			}

			holder.grade_text.setText(content[position].split(",")[0]);

			// The tab whose label equals subString gets the work color and every other tab gets
			// the city color. This is why clicks update subString before notifying.
			if (subString.equals(content[position].split(",")[0])) {
				holder.grade_text.setTextColor(getResources().getColor(R.color.work));
			} else {
				holder.grade_text.setTextColor(getResources().getColor(R.color.city));
			}

			return convertView;
		}

	}

	class GradeHolder {
		private TextView grade_text;
	}

	class MyListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The two sort buttons set orderby (1 for result_xl, 0 for result_time), dim the other
			// button to 0.4 alpha and reload from page 1. Search reloads with the current keyword.
			switch (v.getId()) {
			case R.id.result_xl:
				orderby = 1;
				result_xl.setAlpha(1.0f);
				result_time.setAlpha(0.4f);
				onDownPullRefresh();
				break;
			case R.id.result_time:
				orderby = 0;
				result_xl.setAlpha(0.4f);
				result_time.setAlpha(1.0f);
				onDownPullRefresh();
				break;
			case R.id.search_break:
				finish();
				break;
			case R.id.search_search:
				onDownPullRefresh();
				break;
			case R.id.setting_school_del:
				// Setting empty text fires onTextChanged, which hides this clear icon again.
				setting_school_edit.setText("");
				break;
			default:
				break;
			}
		}
	}

	public void showToast(String text) {
		// One Toast is created on first use and then reused, so a new message replaces the shown
		// text instead of queueing another toast.
		if (toast == null) {
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		toast.setText(text);
		toast.show();
	}

	/** 关闭头布局 */
	private void hideHeader() {
		// Asks the list to hide its header only when it has one.
		if (sliderLv.getHeaderViewsCount() != 0) {
			sliderLv.hideHeaderView();
		}
	}

	/** 关闭尾布局 */
	private void hideFooter() {
		if (sliderLv.getFooterViewsCount() != 0) {
			sliderLv.hideFooterView();
		}
	}

	/** 开始加载 */
	private void loading() {
		LoadProgressDialog.createDialog(this);
	}

	/** 停止加载 */
	private void loadingFinish() {
		// The dialog lives in a static field filled by createDialog, so it is dismissed only if
		// one was created.
		if (LoadProgressDialog.customProgressDialog != null) {
			LoadProgressDialog.customProgressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Undoes the contextList registration made in onCreate.
		OverallSituation.contextList.remove(this);
		Control.getSingleton().gc();
		super.onDestroy();
	}

	/**
	 * Shows the loading dialog, then requests the current page with the current filters on a new
	 * thread. query is copied into asked before the thread starts, which ties the reply to the
	 * list generation that asked for it.
	 */
	public void getData() {
		loading();
		final int asked = query;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String keyword = setting_school_edit.getText().toString().trim();
				// 关键字需编码，避免特殊字符改变查询参数
				try {
					// If UTF-8 were unsupported, the exception is only printed and the raw keyword
					// is sent.
					keyword = URLEncoder.encode(keyword, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String url = ClientConnImp.getSingleton().NetQueryWebApi("shop_api", "getCourseList");
				// Values are read when the thread runs, and type is fixed at 3. For example, grade
				// 8, page 2, no subject and keyword "a b" give
				// ?type=3&test=2&page=2&grade=8&subject=&orderby=0&keyword=a+b.
				url += "?type="+3+"&test="+test_num+"&page="+page+"&grade="+grade_id+"&subject="+sub_id+"&orderby="+orderby+"&keyword="+keyword;
				Log.e("dahui", "get_course_list=url====" + url);
				// This is a blocking request made off the UI thread, and its string is passed to
				// get_course_list unchanged.
				final String data = OkhttpRequest.getInstance().httpGetCookieString(url);
				// Gives this worker thread a Looper. quit is called before loop, so loop returns
				// at once and the thread ends.
				Looper.prepare();
				get_course_list(data, asked);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	/**
	 * Handles one page reply. asked is the query value that getData captured for the request.
	 */
	private void get_course_list(final String data, final int asked) {
		Log.e("dahui", "get_course_list=====" + data);
		// Runs on the UI thread because it touches views and searchList; the header, footer and
		// loading dialog are closed after the try, so they close even when parsing throws. A reply
		// to a query made before the list was last cleared is dropped; the newer reply closes them.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (asked != query) {
					return;
				}
				try {
					json = new JSONObject(data);
					// keys is read as the success flag. count is the total across all pages, which
					// onLoadingMore compares against searchList.
					if (json.getBoolean("keys")) {
						dataNumSize = json.getInt("count");
						JSONArray dataArr = json.getJSONArray("data");
						// An empty page shows the no-content text and leaves rows already in
						// searchList in place.
						if (dataArr.length() == 0) {
							content_no.setVisibility(View.VISIBLE);
						}else {
							content_no.setVisibility(View.GONE);
							
							// Rows are appended, so page 2 follows page 1, and only
							// onDownPullRefresh clears them. json is reused for each item.
							for (int i = 0; i < dataArr.length(); i++) {
								json = dataArr.getJSONObject(i);
								BoutiqueSearchBean bean = new BoutiqueSearchBean();
								bean.setFace(json.getString("face"));
								bean.setTitle(json.getString("title"));
								bean.setName(json.getString("name"));
								bean.setLearners(json.getInt("learners"));
								bean.setVideonum(json.getInt("videonum"));
								bean.setCourseid(json.getInt("courseid"));
								searchList.add(bean);
							}
							adapter.notifyDataSetChanged();
						}
					}else {
						// When keys is false, the no-content text shows only if nothing has been
						// loaded, so a failed later page keeps earlier rows on screen.
						if (searchList.size()==0) {
							content_no.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					Log.e("dahui", "get_course_list=url====解析出错");
					e.printStackTrace();
				}
				hideHeader();
				hideFooter();
				loadingFinish();
			}

		});
	}

}
