/*
 * Shows three tabs in one pull-to-refresh list (sliderLv): class micro-lessons (sign 1), school
 * recorded lessons (sign 2) and a course list (sign 3). Each tab has its own data list, adapter
 * and fetch method. onClick switches tabs by setting sign, resetting paging, swapping the adapter
 * and starting a fetch. Fetches run on background threads and return through mHandler, mHandler2
 * or runOnUiThread, where the JSON is parsed into beans, appended to the tab's list and its
 * adapter notified. The refresh and load-more callbacks dispatch on sign; tabs 1 and 2 share page
 * and max_number, while tab 3 uses coursePage and dataNumSize.
 */
package com.dalrilio.boutique;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.devbrackets.android.exomedia.util.TimeFormatUtil;
import com.renlelin.animation.OnRefreshListener;
import com.renlelin.animation.SilderListView2;
import com.renlelin.bean.CourseVideoBean;
import com.renlelin.control.Control;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.LoadProgressDialog;
import com.renlelin.util.OverallSituation;
import com.renlelin.util.StringUtil;
import com.dalrilio.BaseActivity;
import com.dalrilio.boutique.bean.BoutiqueSearchBean;
import com.dalrilio.boutique.bean.ClassWeiKeBean;
import com.dalrilio.official.http.OkhttpRequest;
import com.syderen.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校示教课堂微课
 */
@SuppressLint("HandlerLeak")
public class ClassroomTeachingActivity extends BaseActivity implements View.OnClickListener,
		OnRefreshListener {

	private ImageView main_header_back;
	private RelativeLayout main_header;
	private TextView main_header_name;
	/**
	 * The one list view shared by all three tabs; onClick swaps its adapter, while the refresh and
	 * item-click listeners set in initList stay in place.
	 */
	private SilderListView2 sliderLv;

	/**
	 * Search input. The search button copies its text into searchStr for tab 1, and getData reads
	 * it directly as tab 3's keyword on every fetch.
	 */
	private EditText setting_school_edit;

	TextView ketang;

	private MyAdapter adapter;
	private MyAdapter2 adapter2;
	private StringBuilder sb;

	/**
	 * Parse state shared by get_classweike and get_course_list; get_course_list overwrites it with
	 * each array item while looping.
	 */
	JSONObject json;
	TextView content_no;
	TextView weike,shilu;
	ImageView search_break,setting_school_del;
	RelativeLayout setting_school_rLayout;
	TextView shilu_name;
	TextView search_search;

	/**
	 * Created on the main thread, so handleMessage runs there. what 1 carries the response string
	 * for tab 1; 2 and 3 show failure toasts and close the header, footer and dialog. It has no
	 * case 4, so the what-4 messages requested by viewCourseVideoRequest fall through the switch
	 * and do nothing.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
				case 1:
					// The payload is cast to String; get_classweike then does the parsing on the
					// UI thread.
					String data = (String) msg.obj;
					get_classweike(data);
					break;
				case 2:
					Toast.makeText(ClassroomTeachingActivity.this, "请求失败，请尝试重新登陆或稍后重试", Toast.LENGTH_SHORT).show();
					hideHeader();
					hideFooter();
					loadingFinish();
					break;
				case 3:
					Toast.makeText(ClassroomTeachingActivity.this, "数据获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
					hideHeader();
					hideFooter();
					loadingFinish();
			}
		}
	};
	
	LayoutInflater inflater;
	/**
	 * Server total (RecordCount) for tabs 1 and 2; onLoadingMore asks for another page only while
	 * the loaded list is shorter than this.
	 */
	private int max_number = 0;
	/**
	 * Picks the failure message. The first failed response shows the server's error text and sets
	 * this to false; a second consecutive failure shows the re-login message. Any successful
	 * response sets it back to true.
	 */
	boolean isSessionKey = true;
	ArrayList<ClassWeiKeBean> classWeiList = new ArrayList<ClassWeiKeBean>();
	private boolean isClassName = false;
	private boolean isMyName = false;
	/**
	 * When true, tab 1 refresh and load-more send Keyword instead of ClassId; it stays true until
	 * getStartData resets it.
	 */
	private boolean isSearch = false;
	private String searchStr = "";

	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate's logged-in branch.
		OverallSituation.contextList.remove(this);
		Control.getSingleton().gc();
		super.onDestroy();
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// With no login, only super.onCreate runs before programClear; no layout is set and
		// initView is skipped, so none of the view fields are assigned.
		if (MarsControl.getSingleton().LoginRenlelin==null) {
			super.onCreate(savedInstanceState);
			Control.getSingleton().programClear(ClassroomTeachingActivity.this);
		}else{
			OverallSituation.COMMENT_TYPE = OverallSituation.COMMENT_TYPE_CLASS_WEIKE;
			OverallSituation.contextList.add(this);
			// requestWindowFeature has to run before setContentView, otherwise Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.classroom_teaching);
			CommonUtil.getInstance().setColor(ClassroomTeachingActivity.this, getResources().getColor(R.color.font_color_white));
			
			// Used by MyAdapter and MyAdapter2 to inflate rows; MyAdapter3 creates its own
			// inflater instead.
			inflater = LayoutInflater.from(ClassroomTeachingActivity.this);
			initView();
		}
	}
	
	/**
	 * initList must run before getStartData because the tab 1 response path calls
	 * adapter.notifyDataSetChanged, which needs the adapter to exist.
	 */
	public void initView() {
		content_no = (TextView) findViewById(R.id.content_no);
		sliderLv = (SilderListView2) findViewById(R.id.sliderLv);
		
		search_break = (ImageView) findViewById(R.id.search_break);
		search_break.setOnClickListener(this);
		setting_school_edit = (EditText) findViewById(R.id.setting_school_edit);
		shilu_name = (TextView) findViewById(R.id.shilu_name);
		
		search_search = (TextView) findViewById(R.id.search_search);
		search_search.setOnClickListener(this);
		
		
		setting_school_rLayout = (RelativeLayout) findViewById(R.id.setting_school_rLayout);
		setting_school_del = (ImageView) findViewById(R.id.setting_school_del);
		setting_school_del.setOnClickListener(this);
		// Shows the clear button only while the box has text; clicking it empties the box, which
		// hides the button again.
		setting_school_edit.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.toString().length() > 0)
					setting_school_del.setVisibility(View.VISIBLE);
				else
					setting_school_del.setVisibility(View.GONE);
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		weike = (TextView) findViewById(R.id.weike);
		// Highlights tab 1 at start, which matches the default sign of 1.
		weike.setTextColor(getResources().getColor(R.color.game_bule_sign_in));
		shilu = (TextView) findViewById(R.id.shilu);
		ketang = (TextView) findViewById(R.id.ketang);
		weike.setOnClickListener(this);
		shilu.setOnClickListener(this);
		ketang.setOnClickListener(this);
		
		initList();
		getStartData();
	}
	
	private String classId = "";
	private String gradeid = "";
	/**
	 * 获取班级微课
	 */
	private void getStartData() {
		max_number = 0;
		page = 1;
		isSearch = false;
		sb = new StringBuilder();
		classWeiList.clear();
		map.clear();
		if(MarsControl.getSingleton().studySchoolInfoResponse.getIdentityStatusValue()==2){
			// Kept in a field so refresh and load-more can rebuild the ClassId filter.
			classId = "" + MarsControl.getSingleton().studySchoolInfoResponse.getClassid();
			map.put("ClassId", classId);
			initData(map);
		}else{
			sliderLv.setVisibility(View.GONE);
		}
		
	}

	/** 搜索 */
	private void getWeikeListBySearch() {
		page = 1;
		classWeiList.clear();
		max_number = 0;
		map.clear();
		map.put("Keyword", searchStr);
		initData(map);
	}


	/**
	 * Shared request parameters. Callers clear it and add their filter, then initData adds the
	 * common fields. The same object is read by the background thread.
	 */
	Map<String, String> map = new HashMap<String, String>();
	private int pagesize = 10;
	private int page = 1;
	/**
	 * Adds user, session, OS and the current paging to the caller's filter; page must already be
	 * set. For example, page 2 sends Page "2" and PageSize "10". Any open dialog is dismissed
	 * before a new one is shown.
	 */
	private void initData(Map<String, String> map) {
		map.put("UserId", ""
				+ MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid());
		map.put("SessionKey", MarsControl.getSingleton().sessionKey);
		map.put("OS", "2");
		map.put("Page", "" + page);
		map.put("PageSize", "" + pagesize);
		final String url = ClientConnImp.getSingleton().NetQueryWebApi("classweike", "getClassWeiKeList");
		loadingFinish();
		loading();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				Log.e("dahui", "getclassweikelist==url===" + url);
				// mHandler is passed so the response comes back to the main thread through its
				// cases.
				OkhttpRequest.getInstance().boutiqueWeikeList(url, mHandler, map);
			}
		}).start();
		
	}
	
	/**
	 * Runs on the UI thread. On success it stores RecordCount and appends each Data item to
	 * classWeiList, so pages accumulate: 10 rows after page 1, 20 after page 2. On failure it
	 * toasts. In every case, including a JSON error, it closes the header, footer and dialog.
	 */
	private void get_classweike(final String data) {
		
		Log.e("dahui", "getclassweikelist=====" + data);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					json = new JSONObject(data);
					if (json.getBoolean("Result")) {
						isSessionKey = true;
						max_number = json.getInt("RecordCount");
						// A null Data shows the empty view and hides the list, whatever the page.
						if (StringUtil.jsonValueIsNull(json, "Data")) {
							content_no.setVisibility(View.VISIBLE);
							sliderLv.setVisibility(View.GONE);
						}else{
							JSONArray jsonArr = new JSONArray(json.getString("Data"));
							content_no.setVisibility(View.GONE);
							for (int i = 0; i < jsonArr.length(); i++) {
								JSONObject obj = jsonArr.getJSONObject(i);
								ClassWeiKeBean weikeBean = new ClassWeiKeBean();
								weikeBean.setTitle(obj.getString("Title"));
								weikeBean.setWeike_id(obj.getInt("Id"));
								weikeBean.setUserid(obj.getInt("UserId"));
								weikeBean.setUsername(obj.getString("UserName"));
								weikeBean.setCover_resid(obj.getString("CoverPath"));
								// This string is what getView compares between neighbouring rows
								// to decide whether to show a date header.
								weikeBean.setPublic_time(obj.getString("EffectTime2"));
								weikeBean.setView_type(obj.getInt("Access"));
								weikeBean.setFile_resid(obj.getString("FilePath"));					
								// FileDuration is in seconds and formatMs takes milliseconds; for
								// example, 90 becomes 90000 ms.
								weikeBean.setDuiation(TimeFormatUtil.formatMs(obj.getInt("FileDuration") * 1000));
								weikeBean.setGrade(obj.getString("GradeName")); 
								weikeBean.setSubject(obj.getString("SubjectName"));
								
								classWeiList.add(weikeBean);
							}
							sliderLv.setVisibility(View.VISIBLE);
							content_no.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
							
						}
					}else{
						if (isSessionKey) {
							isSessionKey = false;
							Toast.makeText(ClassroomTeachingActivity.this, CommonUtil.getInstance().errorMsg(json.getInt("ErrCode")), Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(ClassroomTeachingActivity.this, "获取会话信息失败，请退出账号重新登录", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					Log.e("yang", "JSONException error :" + e.getLocalizedMessage());
				}
				hideHeader();
				hideFooter();
				loadingFinish();
			}
		});
		
	}

	/**
	 * Tab 1's adapter is attached first. The refresh and click listeners registered here serve
	 * every tab by switching on sign.
	 */
	private void initList() {

		adapter = new MyAdapter();
		sliderLv.setOnRefreshListener(this);
		sliderLv.setOnItemClickListener(new ListOnItem());
		sliderLv.setAdapter(adapter);

	}

	/**
	 * Hides the header only when the list has header views.
	 */
	private void hideHeader() {
		if (sliderLv.getHeaderViewsCount() != 0){

			sliderLv.hideHeaderView();
		}
	}

	private void hideFooter() {
		
		if (sliderLv.getFooterViewsCount() != 0)
			sliderLv.hideFooterView();
	}

	/**
	 * Opens the progress dialog; loadingFinish dismisses the static customProgressDialog when one
	 * exists.
	 */
	private void loading() {
		LoadProgressDialog.createDialog(ClassroomTeachingActivity.this);
	}

	private void loadingFinish() {
		if (LoadProgressDialog.customProgressDialog != null)
			LoadProgressDialog.customProgressDialog.dismiss();
	}

	/**
	 * Tab 1 adapter over classWeiList; getItem and getItemId are placeholders, and click handling
	 * reads the list directly.
	 */
	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return classWeiList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ClassWeiKeBean weikeBean = classWeiList.get(position);
			Holder holder = null;
			View v = null;
			// Inflates and caches child views only when no recycled row is offered; otherwise it
			// reuses the Holder stored in the tag.
			if (convertView == null) {
				holder = new Holder();
				v = inflater.inflate(R.layout.micro_class_list, null);
				holder.result_item_image = (ImageView) v.findViewById(R.id.result_item_image);
				holder.result_item_title = (TextView) v.findViewById(R.id.result_item_title);
				holder.result_item_name = (TextView) v.findViewById(R.id.result_item_name);
				holder.result_item_ms = (TextView) v.findViewById(R.id.result_item_ms);
				holder.micro_time = (TextView) v.findViewById(R.id.micro_time);
				v.setTag(holder);
			}else{
				v = convertView;
				holder = (Holder) v.getTag();
			}
			
			CommonUtil.getInstance().setHttpImage(ClassroomTeachingActivity.this, weikeBean.getCover_resid(), holder.result_item_image);
			holder.result_item_title.setText(weikeBean.getTitle());
			holder.result_item_name.setText(weikeBean.getUsername());
			// Subjects longer than five characters are cut to their first five. The line reads
			// grade, a dot, subject, a space, then the duration.
			if (weikeBean.getSubject().length() > 5) {
				holder.result_item_ms.setText(weikeBean.getGrade() + "." + weikeBean.getSubject().substring(0, 5)+ " " + weikeBean.getDuiation());
			}else{
				holder.result_item_ms.setText(weikeBean.getGrade() + "." + weikeBean.getSubject()+ " " + weikeBean.getDuiation());
			}
			
			// The date header shows on the first row and wherever the time differs from the row
			// above. Times A, A, B show headers on rows 0 and 2 only. Both visibilities are set
			// because rows are recycled.
			if (position == 0) {
				holder.micro_time.setText(weikeBean.getPublic_time());
				holder.micro_time.setVisibility(View.VISIBLE);
			}else{
				boolean isSameDay = weikeBean.getPublic_time().equals(classWeiList.get(position - 1).getPublic_time());
				if (isSameDay) {
					holder.micro_time.setVisibility(View.GONE);
				}else{
					holder.micro_time.setText(weikeBean.getPublic_time());
					holder.micro_time.setVisibility(View.VISIBLE);
				}
			}
			return v;
		}
	}

	/**
	 * Holds a row's child views so findViewById runs only at inflation.
	 */
	class Holder {
		private ImageView result_item_image;
		private TextView result_item_title, result_item_name, result_item_ms,micro_time;
		
	}

	/**
	 * Click positions here run one ahead of the list index, so cases 1 and 2 use position - 1.
	 * Case 3 subtracts only when position is above 0, so position 0 maps to item 0.
	 */
	class ListOnItem implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			switch (sign) {
			case 1:
				ClassWeiKeBean weikeBean = classWeiList.get(position - 1);
				Log.e("dahui", "weikeBean ==ID===" + weikeBean.getWeike_id());
				// The player receives the id, the author's user id, the title and the
				// already-formatted duration string.
				Intent it = new Intent(ClassroomTeachingActivity.this, ClassLessonPlayActivity_2.class);
				it.putExtra("weike_id", weikeBean.getWeike_id());
				it.putExtra("courseAuthor", weikeBean.getUserid());
				it.putExtra("courseTitle", weikeBean.getTitle());
				it.putExtra("duiation", weikeBean.getDuiation());
				startActivity(it);
				break;
				
			case 2:
				Intent intent = new Intent(ClassroomTeachingActivity.this, SinglePlayer.class);
				// A view-log request is sent before the player opens. The duration is passed as
				// raw seconds and the id as a string.
				viewCourseVideoRequest(shiLuList.get(position - 1).getCourseId());//添加实录浏览日志
				intent.putExtra("url", shiLuList.get(position - 1).getFile_res_url());
				intent.putExtra("duiation", shiLuList.get(position - 1).getDuration());
				intent.putExtra("id", shiLuList.get(position - 1).getCourseId() + "");
				startActivity(intent);
				break;
			case 3:
				// Course details open only with a network; otherwise the indicators are closed and
				// a toast shown.
				if (Control.getSingleton().isNetworkAvailable(ClassroomTeachingActivity.this)) {
					if(position > 0) {
						position--;
					}
					Log.e("dahui", position + "*****courseid******" + searchList.get(position).getCourseid());
					Intent detailIntent = new Intent(ClassroomTeachingActivity.this, CourseDetailActivity.class);
					detailIntent.putExtra("courseid", searchList.get(position).getCourseid());
					startActivity(detailIntent);
				}else{
					hideHeader();
					hideFooter();
					loadingFinish();
					Toast.makeText(ClassroomTeachingActivity.this, "当前没有可用网络！", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	/**
	 * Selects the tab and decides which list, adapter and paging fields the callbacks and click
	 * handler use.
	 */
	int sign = 1;//1,微课，2实录 3，搜索
	@Override
	public void onDownPullRefresh() {
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Each tab resets its own paging state before reloading from page 1. Tab 3 keeps
				// its own counters, coursePage and dataNumSize.
				switch (sign) {
				
				// The filter is rebuilt the same way as in onLoadingMore: Keyword while searching,
				// otherwise ClassId when one is known.
				case 1:
					page = 1;
					classWeiList.clear();
					max_number = 0;
					map.clear();
					Log.e("dahui", "classId=====" + classId);
					
					if(isSearch){//搜索
						map.put("Keyword", searchStr);
					}else{//微课
						if (!classId.equals("")) {
							map.put("ClassId", "" + classId);
						}
					}
					initData(map);
					break;
					
				case 2:
					page = 1;
					shiLuList.clear();
					max_number = 0;
					getGradeSbjList();
					break;
				case 3:
					searchList.clear();
					coursePage = 1;
					dataNumSize = 0;
					getData();
				}
			}
		});
		
	}
	

	@Override
	public void onLoadingMore() {
		switch (sign) {
		
		case 1:
			if (classWeiList.size() < max_number) {
				page++;
				map.clear();
				if(isSearch){//搜索
					map.put("Keyword", searchStr);
				}else{//微课
					if (!classId.equals("")) {
						map.put("ClassId", "" + classId);
					}
				}
				initData(map);
			}else{
				Toast.makeText(ClassroomTeachingActivity.this, "没有更多数据！", Toast.LENGTH_SHORT).show();
			}
			break;
		case 2:
			if (shiLuList.size() < max_number) {
				page++;
				getGradeSbjList();
			}else{
				Toast.makeText(ClassroomTeachingActivity.this, "没有更多数据！", Toast.LENGTH_SHORT).show();
			}
			break;
		case 3:
			if(searchList.size() < dataNumSize) {
				coursePage = coursePage + 1;
				getData();
			}  else {
				Toast.makeText(ClassroomTeachingActivity.this, "没有更多数据！", Toast.LENGTH_SHORT).show();
			}
		}
		
		hideFooter();
	}

	/**
	 * Routes clicks for the back button, search, clear button and the three tab labels.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.search_break:
			finish();
			break;
		// A non-empty keyword fetches immediately only on tab 1. On tab 3 the text is used by the
		// next getData, which reads the box itself.
		case R.id.search_search:
			searchStr = setting_school_edit.getText().toString();
			
			if(!TextUtils.isEmpty(searchStr)){
				isSearch = true;
				if(sign==1){
					getWeikeListBySearch();
				}
			}else{
				Toast.makeText(ClassroomTeachingActivity.this, 
						"请输入搜索关键字", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.setting_school_del:
			setting_school_edit.setText("");
			break;
		case R.id.weike:
			weike.setTextColor(getResources().getColor(R.color.game_bule_sign_in));
			shilu.setTextColor(getResources().getColor(R.color.font_color_black));
			ketang.setTextColor(getResources().getColor(R.color.font_color_black));
			sign = 1;
			setting_school_rLayout.setVisibility(View.VISIBLE);
			search_search.setVisibility(View.VISIBLE);
			shilu_name.setVisibility(View.GONE);
			
			// getStartData clears isSearch and the list before the adapter is reattached; the
			// fetch completes asynchronously.
			getStartData();
			sliderLv.setAdapter(adapter);
			break;
		// Tab 2 hides the search bar and gets a fresh adapter and paging before fetching, since
		// parseData notifies adapter2.
		case R.id.shilu:
			shilu.setTextColor(getResources().getColor(R.color.game_bule_sign_in));
			weike.setTextColor(getResources().getColor(R.color.font_color_black));
			ketang.setTextColor(getResources().getColor(R.color.font_color_black));
			sign = 2;
			page = 1;
			shiLuList.clear();
			max_number = 0;
			adapter2 = new MyAdapter2();
			sliderLv.setAdapter(adapter2);
			setting_school_rLayout.setVisibility(View.GONE);
			search_search.setVisibility(View.GONE);
			shilu_name.setVisibility(View.VISIBLE);
			
			getGradeSbjList();
			break;
		// Tab 3 resets its own counters and adapter before getData; the keyword comes from the
		// search box.
		case R.id.ketang:
			ketang.setTextColor(getResources().getColor(R.color.game_bule_sign_in));
			shilu.setTextColor(getResources().getColor(R.color.font_color_black));
			weike.setTextColor(getResources().getColor(R.color.font_color_black));
			setting_school_rLayout.setVisibility(View.VISIBLE);
			search_search.setVisibility(View.VISIBLE);
			shilu_name.setVisibility(View.GONE);
			sign = 3;
			searchList.clear();
			coursePage = 1;
			dataNumSize = 0;
			adapter3 = new MyAdapter3();
			sliderLv.setAdapter(adapter3);
			getData();
			break;
		}
		
	}
	
	/** 实录 */
	private void getGradeSbjList(){
		loadingFinish();
		loading();
		if (Control.getSingleton().isNetworkAvailable(ClassroomTeachingActivity.this)) {
			if (OkhttpRequest.getInstance() != null) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						String httpUrl = ClientConnImp.getSingleton().NetQueryWebApi("schoolcoursevideo", "getVideoList");
						Map<String, String> map = new HashMap<String, String>();
						map.put("UserId", ""+ MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid());
						map.put("SessionKey", MarsControl.getSingleton().sessionKey);
						map.put("OS", "2");
						map.put("SchoolId", "" + MarsControl.getSingleton().studySchoolInfoResponse.getSchoolid());
						map.put("GradeId", "0");
						map.put("SubjectId", "0");
						map.put("Page",""+page);
						map.put("PageSize","10");
						
						OkhttpRequest.getInstance().postInit(httpUrl, mHandler2, map, 2, 2);
					}
				}).start();
			}
		} else {
			Toast.makeText(ClassroomTeachingActivity.this,
					getResources().getString(R.string.doConnect), Toast.LENGTH_SHORT)
					.show();
			loadingFinish();
			hideHeader();
			hideFooter();
		}
	}
	/**
	 * Created on the main thread, so parseData runs there. what 1 and 2 both parse, 3 toasts and 4
	 * only logs. The dialog, header and footer are closed after any message.
	 */
	public Handler mHandler2 = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String data = (String) msg.obj;
			switch (msg.what) {
			case 1:
				parseData(data);
				break;
			case 2:
				parseData(data);
				break;
			case 3:
				Toast.makeText(ClassroomTeachingActivity.this, "数据获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Log.e("yang", "数+1");
				break;
			}
			loadingFinish();
			hideHeader();
			hideFooter();
		};
	};
	
	ArrayList<CourseVideoBean> shiLuList = new ArrayList<CourseVideoBean>();
	
	/**
	 * RecordCount is read before Result is checked; if getInt throws, the catch only logs. Items
	 * are appended to shiLuList, and adapter2 is notified on every successful response.
	 */
	private void parseData(String data){
		try {
			JSONObject json = new JSONObject(data);
			max_number = json.getInt("RecordCount");
			if (json.getBoolean("Result")) {
				if (StringUtil.jsonValueIsNull(json, "Data")) {
					sliderLv.setVisibility(View.GONE);
					content_no.setVisibility(View.VISIBLE);
				}else{
					JSONArray jsonArr = json.getJSONArray("Data");
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject obj = jsonArr.getJSONObject(i);
						CourseVideoBean courseVideo = new CourseVideoBean();
						courseVideo.setCourseId(obj.getInt("ItemId"));
						courseVideo.setTitle(obj.getString("Title"));
						courseVideo.setGradeName(obj.getString("GradeName"));
						courseVideo.setSubjectName(obj.getString("SubjectName"));
						courseVideo.setDuration(obj.getInt("FileDuration"));
						courseVideo.setView_count(obj.getInt("BrowseCount"));
						courseVideo.setCreator_name(obj.getString("UserName"));
						courseVideo.setLogo_res_url(obj.getString("CoverPath"));
						courseVideo.setFile_res_url(obj.getString("FilePath"));
						shiLuList.add(courseVideo);
					}
					sliderLv.setVisibility(View.VISIBLE);
					content_no.setVisibility(View.GONE);
				}
				adapter2.notifyDataSetChanged();
			}else{
				Toast.makeText(ClassroomTeachingActivity.this, CommonUtil.getInstance().errorMsg(json.getInt("ErrCode")), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Log.e("yang", "JSONException error :" + e.getLocalizedMessage());
		}
	}
	/**
	 * 增加实录浏览日志的方法
	 * @param courseId
	 */
	private void viewCourseVideoRequest(final long courseId){
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						String httpUrl = ClientConnImp.getSingleton().NetQueryWebApi("schoolcoursevideo", "addShiLuLog");
						Map<String, String> map = new HashMap<String, String>();
						map.put("UserId", ""+ MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid());
						map.put("SessionKey", MarsControl.getSingleton().sessionKey);
						map.put("OS", "2");
						map.put("ItemId", ""+ courseId);
						
						OkhttpRequest.getInstance().postInit(httpUrl, mHandler, map, 4, 4);		
					}
				}).start();
			}
		});
	}	
	
	/**
	 * Tab 2 adapter over shiLuList, with the same recycling pattern as MyAdapter.
	 */
	public class MyAdapter2 extends BaseAdapter {

		@Override
		public int getCount() {
			return shiLuList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CourseVideoBean cb = shiLuList.get(position);
			Holder2 holder;
			View v;
			if (convertView == null) {
				holder = new Holder2();
				v = inflater.inflate(R.layout.course_video_list, null);
				holder.result_item_image = (ImageView) v.findViewById(R.id.result_item_image);
				holder.result_item_title = (TextView) v.findViewById(R.id.result_item_title);
				holder.result_item_name = (TextView) v.findViewById(R.id.result_item_name);
				holder.result_item_ms = (TextView) v.findViewById(R.id.result_item_ms);
				holder.result_item_num = (TextView) v.findViewById(R.id.result_item_num);
				holder.result_item_time = (TextView) v.findViewById(R.id.result_item_time);
				v.setTag(holder);
			} else {
				v = convertView;
				holder = (Holder2) v.getTag();
			}
			holder.result_item_title.setText(cb.getTitle());
			holder.result_item_name.setText(cb.getCreator_name());
			holder.result_item_num.setText("播放 " + cb.getView_count() + "次");
			holder.result_item_ms.setText(cb.getGradeName() + " · " + cb.getSubjectName());
			// Duration is stored in seconds; multiplying by 1000L gives milliseconds, so 125
			// becomes 125000.
			holder.result_item_time.setText(TimeFormatUtil.formatMs(cb.getDuration() * 1000L));
			CommonUtil.getInstance().setHttpImage(ClassroomTeachingActivity.this, cb.getLogo_res_url(), holder.result_item_image);
			return v;
		}
	}

	/**
	 * Row view cache for MyAdapter2, stored in each row's tag.
	 */
	class Holder2 {
		private ImageView result_item_image;
		private TextView result_item_title, result_item_name, result_item_ms, result_item_num, result_item_time;
	}

//课堂******************************
	int dataNumSize = 0;
	/**
	 * For the course tab this holds the page number, starting at 1. dataNumSize
	 * holds the server's total count.
	 */
	int coursePage = 1;
	/**
	 * Accumulated course items for tab 3; cleared only when the tab is selected or refreshed.
	 */
	ArrayList<BoutiqueSearchBean> searchList = new ArrayList<BoutiqueSearchBean>();
	MyAdapter3  adapter3 ;
	
	//搜索数据
	public void getData(){
		loading();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String keyword = setting_school_edit.getText().toString().trim();
				try {
					keyword = URLEncoder.encode(keyword, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String url = ClientConnImp.getSingleton().NetQueryWebApi("shop_api", "getCourseList");
				url = url + "?type=1"+"&page=" + coursePage + "&grade=&subject=&orderby=0&keyword=" + keyword;
				Log.e("dahui", "get_course_list=url====" + url);
				String json = OkhttpRequest.getInstance().httpGetCookieString(url);
				// quit is called before loop, so loop returns at once and the thread can end;
				// parsing itself is posted to the UI thread.
				Looper.prepare();
				get_course_list(json);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * When keys is true, it stores count as the total. An empty data array shows the empty view;
	 * otherwise it appends the items and notifies adapter3. When keys is false, the empty view
	 * appears only if nothing has been loaded yet. The indicators are always closed.
	 */
	private void get_course_list(final String data) {
		Log.e("dahui","get_course_list=====" + data);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					json = new JSONObject(data);
					if (json.getBoolean("keys")) {
						dataNumSize = json.getInt("count");
						JSONArray jsonArr = json.getJSONArray("data");
						if(jsonArr.length() == 0) {
							content_no.setVisibility(View.VISIBLE);
							sliderLv.setVisibility(View.GONE);
						} else {
							sliderLv.setVisibility(View.VISIBLE);
							content_no.setVisibility(View.GONE);
							for (int i = 0; i < jsonArr.length(); i++) {
								// Reuses the shared json field for each item, so after the loop it
								// holds the last item, not the response.
								json = jsonArr.getJSONObject(i);
								BoutiqueSearchBean bean = new BoutiqueSearchBean();
								bean.setFace(json.getString("face"));
								bean.setTitle(json.getString("title"));
								bean.setName(json.getString("name"));
								bean.setLearners(json.getInt("learners"));
								bean.setVideonum(json.getInt("videonum"));
								bean.setCourseid(json.getInt("courseid"));
								searchList.add(bean);
							}
							adapter3.notifyDataSetChanged();
						}
					} else {
						if(searchList.size() == 0) {
							content_no.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					Log.e("dahui","get_course_list=url====解析出错");
					e.printStackTrace();
				}
				hideHeader();
				hideFooter();
				loadingFinish();
			}
		});

	}
	/**
	 * Tab 3 adapter over searchList; unlike the other adapters it creates a LayoutInflater for
	 * each new row.
	 */
	public class MyAdapter3 extends BaseAdapter {

		@Override
		public int getCount() {
			return searchList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BoutiqueSearchBean bean = searchList.get(position);
			Holder3 holder = null;
			View v = null;
			if (convertView == null) {
				holder = new Holder3();
				v = LayoutInflater.from(ClassroomTeachingActivity.this).inflate(
						R.layout.boutique_search_result_item, null);
				holder.result_item_image = (ImageView) v
						.findViewById(R.id.result_item_image);
				holder.result_item_title = (TextView) v
						.findViewById(R.id.result_item_title);
				holder.result_item_name = (TextView) v
						.findViewById(R.id.result_item_name);
				holder.result_item_ms = (TextView) v
						.findViewById(R.id.result_item_ms);
				v.setTag(holder);
			} else {
				v = convertView;
				holder = (Holder3) v.getTag();
			}
			holder.result_item_title.setText(bean.getTitle());
			holder.result_item_name.setText(bean.getName());
			// Shows the learner and video counts; for example, 12 and 3 give "12人学习   3个视频".
			holder.result_item_ms.setText(bean.getLearners() + "人学习" + "   "
					+ bean.getVideonum() + "个视频");

			CommonUtil.getInstance().setHttpImage(ClassroomTeachingActivity.this,
					bean.getFace(), holder.result_item_image);
			return v;
		}

	}
	
	/**
	 * Row view cache for MyAdapter3, stored in each row's tag.
	 */
	class Holder3 {
		private ImageView result_item_image;
		private TextView result_item_title, result_item_name, result_item_ms;
	}

}
