/*
 * Shows a paged list of classroom checks received by the logged-in user, filtered by subject or
 * class and by a school year and term. Each filter change or pull-down resets page to 1, clears
 * seatWorkViews and calls getWorkData, which sends the request on a worker thread; the reply goes
 * through mHandler into get_data, which parses rows into seatWorkViews and refreshes MyAdapter.
 * onLoadingMore asks for the next page of 15 while fewer rows are held than the server's
 * RecordCount, and isLoadingMore keeps one page request in flight at a time. A failed page rolls
 * page back, and option_list can be swapped with the main list through a two-stage 3D flip.
 */
package com.dalrilio;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cfwf.cb.business_proto.ClientConnSchool;
import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.renlelin.adapter.TextAdapter;
import com.renlelin.animation.MyGridView;
import com.renlelin.animation.OnRefreshListener;
import com.renlelin.animation.Rotate3dAnimation;
import com.renlelin.animation.SilderListView2;
import com.renlelin.bean.ChurchWorkBean;
import com.renlelin.bean.SchoolSubject;
import com.renlelin.control.Control;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.DrawableArray;
import com.renlelin.util.LoadProgressDialog;
import com.renlelin.util.OverallSituation;
import com.renlelin.widget.DatePickerSchoolYear;
import com.dalrilio.official.http.OkhttpRequest;
import com.syderen.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**作业
 */
@SuppressLint("InflateParams")
public class ClassCheckActivity extends BaseActivity implements OnItemClickListener, OnRefreshListener{

	private SilderListView2 work_list;
	public MyAdapter myAdapter;
	private LayoutInflater inflater;
	private ImageView main_header_back;
	private RelativeLayout main_header;
	private ClickListener clickListener;
	public TextView main_header_name;
	private Button work_del;
	
	private boolean administration=false;//是否是管理状态
	
	private ArrayList<String> checkBoxList=new ArrayList<String>();//筛选存储
	/**
	 * Item ids of checked rows, kept in step with checkBoxList, which holds row positions instead;
	 * deleteMsg matches rows against these ids.
	 */
	private ArrayList<String> checkItemIdList=new ArrayList<String>();
	private StringBuffer stringBuffer = new StringBuffer();
	
	/**
	 * Length in milliseconds of each half of the flip; mDepthZ is the Z depth for both halves, and
	 * mCenterX/mCenterY, the pivot, are set from framelayout_rotate's size when work_choice is
	 * clicked.
	 */
	int mDuration = 300;
	float mCenterX=0;
	float mCenterY=0;
	float mDepthZ=310;
	
	private FrameLayout  framelayout_rotate;
	private ListView lin_StartAnim;
	private ListView  option_list;
	/**
	 * Counts completed flips; SwapViews shows work_list when it is even and option_list when it is
	 * odd.
	 */
	int mIndex = 0;
	/**
	 * 0 means the next work_choice click flips work_list, 1 means it flips option_list.
	 */
	private int backFlag=0;
	private LinearLayout grade_subject_layout;//筛选年级布局
	private ArrayList<String> gradeClassList=new ArrayList<String>();
	private RelativeLayout result_grade_layout;//年级筛选布局
	private TextView result_grade;//具体年级
	private MyGridView grade_subject;//筛选年级科目
	private GradeAdapter gradeAdapter;
	private TextView grade_text_view;
	private ImageView result_grade_img;//筛选年级图片
	private TextAdapter optionAdapter;
	/**
	 * True while the grade and subject panel is open; the result_grade_layout click toggles it.
	 */
	private boolean isClassName=false;
	/**
	 * Text of the current filter choice, copied from result_grade when the panel opens, so
	 * GradeAdapter can highlight the matching entry.
	 */
	private String nameString="";
	private int schoolid=0;
	/**
	 * Rows loaded so far across all pages; MyAdapter reads it directly, and get_data appends each
	 * new page to it.
	 */
	ArrayList<ChurchWorkBean>seatWorkViews=new ArrayList<ChurchWorkBean>();
	/**
	 * Filter id sent as SubjectId; 0 leaves the parameter out, which is the "全部科目" entry.
	 */
	private int itemid=0;
	/**
	 * School year and term sent with every request; both stay 0 until the picker returns a choice.
	 */
	private int schoolyear=0;
	private int schoolterm=0;
	private String[] gradeArray;
	
	private RelativeLayout  select_school_year;
	private RelativeLayout  line_yy;
	private TextView selectResultSchoolYear;
	private DatePickerSchoolYear datePickerSchoolYear;
	public String[]subject_text;
	private ArrayList<String> list;
	private TextView content_no;
	/**
	 * Static handle used as the Context for toasts, intents and the progress dialog; set in
	 * onCreate and cleared in onDestroy.
	 */
	public static ClassCheckActivity classCheckActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// With no login, programClear is called and none of the views, adapters or requests are
		// set up.
		if(MarsControl.getSingleton().LoginRenlelin==null){
			Control.getSingleton().programClear(this);
		}else{
			OverallSituation.contextList.add(this);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.classcheck);
			CommonUtil.getInstance().setColor(this, getResources().getColor(R.color.font_color_white));
			classCheckActivity=this;
			// 识别声明
			inflater = LayoutInflater.from(this);
			//头部
			main_header=(RelativeLayout) findViewById(R.id.main_header);
			main_header_back=(ImageView) main_header.findViewById(R.id.main_header_back);
			main_header_back.setVisibility(View.VISIBLE);
			main_header_name=(TextView) main_header.findViewById(R.id.main_header_name);
			main_header_name.setText("课堂检测");
			
			main_header_back.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			gradeArray=getResources().getStringArray(R.array.school_grade_2);
			initView();
			
			initData();
			subject_text=getResources().getStringArray(R.array.subject_arr);
			// Subject names in resource order; getResourceId uses a name's index in this list to
			// pick its icon.
			list=new ArrayList<String>(Arrays.asList(subject_text));
		}
		super.onCreate(savedInstanceState);
		
	}
	
	private void initViewNew(){
		grade_subject = (MyGridView) findViewById(R.id.grade_subject);
		grade_subject_layout = (LinearLayout) findViewById(R.id.grade_subject_layout);
		grade_subject_layout.setOnClickListener(clickListener);
		//年级筛选适配器
		gradeAdapter=new GradeAdapter();
		initOptionData();
		result_grade_layout = (RelativeLayout) findViewById(R.id.result_grade_layout);
		result_grade_layout.setOnClickListener(clickListener);
		result_grade = (TextView) findViewById(R.id.result_grade);
		selectResultSchoolYear=(TextView) findViewById(R.id.selectResultSchoolYear);
		select_school_year=(RelativeLayout) findViewById(R.id.select_school_year);
		select_school_year.setOnClickListener(clickListener);
		result_grade_img = (ImageView) findViewById(R.id.result_grade_img);
		line_yy=(RelativeLayout) findViewById(R.id.line_yy);
		line_yy.setOnClickListener(clickListener);
		content_no=(TextView) findViewById(R.id.content_no);
		
	}
	
	
	
	
	/**
	 * 隐藏年级筛选
	 */
	private void hideGrade(ImageView imageView){
		
		imageView.setImageDrawable(getResources().getDrawable(R.drawable.search_grade_up));
		grade_subject_layout.setVisibility(View.GONE);
		line_yy.setVisibility(View.GONE);
	}
	
	/**
	 * 显示年级筛选
	 */
	private void showGrade(ImageView imageView){
		imageView.setImageDrawable(getResources().getDrawable(R.drawable.search_grade_down));
		grade_subject_layout.setVisibility(View.VISIBLE);
		line_yy.setVisibility(View.VISIBLE);
	}
	
	
	private void initView() 
	{
		work_del=(Button) findViewById(R.id.work_del);
		work_list = (SilderListView2) findViewById(R.id.work_list);
		myAdapter = new MyAdapter();
		work_list.setOnRefreshListener(this);
		work_list.setAdapter(myAdapter);
		
		framelayout_rotate=(FrameLayout) findViewById(R.id.framelayout_rotate);
		option_list = (ListView) findViewById(R.id.option_list);
		//ListView列表点击事件
		option_list.setOnItemClickListener(this);
		clickListener=new ClickListener();
		work_del.setOnClickListener(clickListener);
		
		//初始化时间控件
		initDatePicker();
		
		// Teachers take the school id from the teaching-school reply and everyone else from the
		// study-school reply; it is sent as SchoolId.
		if (MarsControl.getSingleton().LoginRenlelin.getUserinfo().getIsTeacher()) {
			schoolid = (int) MarsControl.getSingleton().teachSchoolInfoResponse.getSchoolid();
		} else {
			schoolid = (int) MarsControl.getSingleton().studySchoolInfoResponse.getSchoolid();
		}
		initViewNew();
		getWorkData();
		work_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// One is subtracted from the row position before indexing seatWorkViews, so
				// position 1 maps to the first loaded item; only students open the item.
				ChurchWorkBean churchWorkBean=seatWorkViews.get(position-1);
				if (MarsControl.getSingleton().LoginRenlelin.getUserinfo().getIsStudent()) {
					Intent intent=new Intent(ClassCheckActivity.classCheckActivity, InterspaceActivity.class);
					intent.putExtra("sign", 9);
					intent.putExtra("subsign", 3);
					intent.putExtra("workid", churchWorkBean.getId());
					startActivity(intent);
				}
			}
			
		});
	}
	
	public void workOption(String word, int itemid) 
	{
		System.out.println("************"+itemid);
		// 获取科目id
		this.itemid=itemid;
		// A new subject filter starts again from page 1 with an empty list, so rows from the old
		// filter are never mixed in.
		page=1;
		seatWorkViews.clear();
		myAdapter.notifyDataSetChanged();
		getWorkData();
	}
	private void getWorkData() {
		
		// With no network, only a toast is shown, no request is sent, and the isLoadingMore flag
		// is left unchanged.
		if (Control.getSingleton().isNetworkAvailable(ClassCheckActivity.classCheckActivity)) {
			loading();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					// Runs off the main thread; the parameters read page, schoolyear, schoolterm
					// and itemid at the moment the thread runs.
					String url =ClientConnImp. getSingleton().NetQueryWebApi("seatwork", "getMyReceivedSeatWorkList");
					Map<String, String> map=new HashMap<String, String>();
					map.put("UserId",String.valueOf(MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid()));
					map.put("SessionKey", MarsControl.getSingleton().sessionKey);
					map.put("OS","2");
					map.put("Page", page+"");
					// Fixed page size of 15, the same step by which onLoadingMore advances page.
					map.put("PageSize", "15");
					map.put("SchoolId", schoolid+"");
					map.put("WorkType", "3");
					map.put("SchoolYear", schoolyear+"");
					
					map.put("SchoolTerm", schoolterm+"");
					// A filter id of 0 sends no SubjectId, which the all-subjects entry relies on.
					if (itemid>0) {
						map.put("SubjectId", itemid+"");
					}
					// 日志中不输出会话密钥
					Map<String, String> logMap=new HashMap<String, String>(map);
					logMap.remove("SessionKey");
					Log.e("dahui", "getMyReceivedSeatWorkList=="+"map==="+logMap.toString());
					// mHandler is passed to postInit; its handleMessage treats what 1 as the
					// response text and what 3 as a failed request.
					OkhttpRequest.getInstance().postInit(url, mHandler, map, 1, 1);
				}
			}).start();
		}else {
			Toast.makeText(ClassCheckActivity.classCheckActivity, "当前没有可用网络！", Toast.LENGTH_SHORT).show();
		}
	}
	JSONObject json;
	private void initDatePicker() 
	{
		// 格式化
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

		// 获取当前日期
		Date curDate = new Date();
		formatter.format(curDate);

		// When a year and term are picked, they are stored, the label is updated on the UI thread,
		// and the list reloads from page 1.
		datePickerSchoolYear = new DatePickerSchoolYear(this, new DatePickerSchoolYear.ResultHandler() {
			@Override
			public void handle(int startyear, int sterm,final String name) {
				schoolyear=startyear;
				schoolterm=sterm;
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						selectResultSchoolYear.setText(name);
					}
				});
				page=1;
				seatWorkViews.clear();
				myAdapter.notifyDataSetChanged();
				getWorkData();
			}
		});
		datePickerSchoolYear.setIsLoop(false);
	}
	
	/**
	 * Case 1 passes the response text to get_data, and case 3 shows an error; other what values
	 * are ignored.
	 */
	public Handler mHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what) 
			{
			case 1:
				String data = (String) msg.obj;
				get_data(data);
				break;

			case 3:
				Toast.makeText(ClassCheckActivity.this, "数据获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
				// The page that did not come is asked for again by the next load-more.
				loadingFinish();
				page = Math.max(1, page - 1);
				isLoadingMore = true;
				break;
			}
		}
	};
	


	/**
	 * 1-based page number of the last page asked for; onLoadingMore raises it and each failure
	 * path lowers it by one, but never below 1.
	 */
	private int page = 1;
	/**
	 * Gate for onLoadingMore: true lets the next load-more send a request, and it is cleared as
	 * soon as one is sent.
	 */
	private boolean isLoadingMore=true;
	/**
	 * Total row count reported by the server in RecordCount; onLoadingMore stops paging once
	 * seatWorkViews holds this many, and deleteMsg lowers it.
	 */
	public long noticeSize=0;
	private void get_data(final String data)
	{
		Log.e("dahui", "makeHomework==data==="+ data);
		runOnUiThread(new Runnable() 
		{
			@Override
			public void run()
			{

				try 
				{
					// json is a field and is overwritten with each row object in the loop below,
					// so after parsing it holds the last row, not the whole reply.
					json = new JSONObject(data);
					if (json.getBoolean("Result")) 
					{
						// A RecordCount of 0 shows the empty notice in place of the list, even on
						// later pages.
						noticeSize=json.getInt("RecordCount");
						if (noticeSize>0) {
							JSONArray jsonArray = json.getJSONArray("Data");
							content_no.setVisibility(View.GONE);
							work_list.setVisibility(View.VISIBLE);
							// Any missing key or wrong type in a row throws, and the catch below
							// rolls page back by one.
							for (int i = 0; i <jsonArray.length(); i++) {
								json = jsonArray.getJSONObject(i);
								ChurchWorkBean churchWorkBean = new ChurchWorkBean();
								churchWorkBean.setFinish_studentnum(json.getInt("ReadCount"));
								churchWorkBean.setAll_studentnum(json.getInt("TotalCount"));
								churchWorkBean.setId(json.getInt("ItemId"));
								churchWorkBean.setSendTo(json.getString("SendTo"));
								churchWorkBean.setTitile(json.getString("Title"));
								churchWorkBean.setDateTime(json.getString("DateTime"));
								churchWorkBean.setStatus(json.getInt("Status"));
								churchWorkBean.setSubject_name(json.getString("SubjectName"));
								seatWorkViews.add(churchWorkBean);
							}
							myAdapter.notifyDataSetChanged();
							// Re-enables load-more once a non-empty page has arrived (or the request
							// failed), which keeps two page requests from overlapping.
							isLoadingMore = true;
						}else {
							content_no.setVisibility(View.VISIBLE);
							work_list.setVisibility(View.GONE);
						}
						loadingFinish();
						hideFooter();
						hideFooter();
					} else
					{
						Toast.makeText(ClassCheckActivity.this, "网络超时！", Toast.LENGTH_SHORT).show();
						loadingFinish();
						// A false Result is handled like a failure: the page is rolled back so the
						// next load-more asks for it again, for example page 3 back to 2 and then
						// up to 3 again.
						page = Math.max(1, page - 1);
						isLoadingMore = true;
					}
				} catch (Exception e) 
				{
					e.printStackTrace();
					loadingFinish();
					// Math.max keeps page at 1 when the first page fails, so a retry never asks
					// for page 0.
					page = Math.max(1, page - 1);
					isLoadingMore = true;
				}
			}
		});

	}

	class MyAdapter extends BaseAdapter 
	{
		@Override
		public int getCount() 
		{
			// new_task_num is reset here and increased in getView for each completed row bound
			// while the list is laid out.
			new_task_num=0;
			return seatWorkViews.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		/**
		 * Sets the shared resourceId field instead of returning a value; getView reads it right
		 * after the call.
		 */
		private void getResourceId(String subject_name) {
			if (list.contains(subject_name)) {
				resourceId = DrawableArray.SUBJECT_RES_IDS_new[list.indexOf(subject_name)];
			} else {
				// A subject name not in subject_arr falls back to the last icon in
				// SUBJECT_RES_IDS_new.
				resourceId = DrawableArray.SUBJECT_RES_IDS_new[DrawableArray.SUBJECT_RES_IDS_new.length - 1];

			}
		}
		@Override
		public long getItemId(int position) 
		{

			return position;
		}

		@Override
		public View getView(final int index, View convertView, ViewGroup parent) 
		{
			View view;
			Holder holder;
			final ChurchWorkBean info = seatWorkViews.get(index);
			// Row views are reused, so every field below is set again for each row, including the
			// checkbox's checked state and visibility.
			if (convertView == null) {
				holder=new Holder();
				view = inflater.inflate(R.layout.churchwork_item, null);
				holder.churchwork_head=(ImageView) view.findViewById(R.id.churchwork_head);
				holder.churchwork_state=(TextView) view.findViewById(R.id.churchwork_state);
				holder.churchwork_number=(TextView) view.findViewById(R.id.churchwork_number);
				holder.churchwork_numbersize=(TextView) view.findViewById(R.id.churchwork_numbersize);
				holder.churchwork_name=(TextView) view.findViewById(R.id.churchwork_name);
				holder.churchwork_date=(TextView) view.findViewById(R.id.churchwork_date);
				holder.churchwork_class=(TextView) view.findViewById(R.id.churchwork_class);
				holder.churchwork_grade=(TextView) view.findViewById(R.id.churchwork_grade);
				holder.churchwork_category=(CheckBox) view.findViewById(R.id.churchwork_category);
				view.setTag(holder);
			}else {
				holder = (Holder) convertView.getTag();
				view=convertView;
			}
			
			
			getResourceId(info.getSubject_name());
			holder.churchwork_head.setBackgroundResource(resourceId);
			
			holder.churchwork_date.setText(info.getDateTime());
			holder.churchwork_number.setText(info.getFinish_studentnum()+"");
			holder.churchwork_numbersize.setText(info.getAll_studentnum()+"");
			holder.churchwork_class.setText(info.getSendTo());
			holder.churchwork_grade.setText("");
			if (info.getTiku()==0) {
				if (info.getTitile().equals("")) {
					holder.churchwork_name.setText("练习题");
				}else {
					holder.churchwork_name.setText(info.getTitile());
				}
				
			}else {
				if (info.getTitile().equals("")) {
					holder.churchwork_name.setText("练习题");
				}else {
					holder.churchwork_name.setText(info.getTitile());
				}

			}
			
			
			
			// Teachers see no status text, and the checkbox is shown only in administration mode;
			// students always see status text and never the checkbox.
			if (MarsControl.getSingleton().LoginRenlelin.getUserinfo().getIsTeacher()) {
				
				
				holder.churchwork_state.setVisibility(View.GONE);
				if (administration) {
					holder.churchwork_category.setVisibility(View.VISIBLE);
				}else {
					holder.churchwork_category.setVisibility(View.INVISIBLE);
				}
				
			}else {
				holder.churchwork_state.setVisibility(View.VISIBLE);
				holder.churchwork_category.setVisibility(View.INVISIBLE);
				//1 为未完成
				if (info.getStatus()==1) {
					holder.churchwork_state.setText("未做");
					holder.churchwork_state.setTextColor(getResources().getColor(R.color.red));
				}else {
					holder.churchwork_state.setText("已完成");
					holder.churchwork_state.setTextColor(getResources().getColor(R.color.Green));
					// Counts only rows whose status is not 1, as they are bound.
					new_task_num++;
				}
			}
			
			// Checked state comes from checkBoxList by row position, because a reused view may
			// still carry the state of another row.
			if (checkBoxList.contains(index+"")) {
				holder.churchwork_category.setChecked(true);
			}else {
				holder.churchwork_category.setChecked(false);
			}
			// The checkbox's view id is set to the row index so the click listener can read the
			// position back through v.getId().
			holder.churchwork_category.setId(index);
			holder.churchwork_category.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles the row's position and item id in the two selection lists together,
					// so deleteMsg sees the same selection as the checkboxes.
					if (checkBoxList.contains(v.getId()+"")) {
						checkBoxList.remove(v.getId()+"");
						checkItemIdList.remove(info.getId()+"");
					}else {
						checkBoxList.add(v.getId()+"");
						checkItemIdList.add(info.getId()+"");
					}
				}
			});
			return view;
		}
		
	}
	
	class Holder{
		//头像
		private ImageView churchwork_head;
		//状态
		private TextView churchwork_state;
		//完成人数
		private TextView churchwork_number;
		//班级人数
		private TextView churchwork_numbersize;
		//标题名字
		private TextView churchwork_name;
		private TextView churchwork_date;
		private TextView churchwork_class;
		private TextView churchwork_grade;
		private CheckBox churchwork_category;
	}
	
	/**
	 * Starts again from page 1 with an empty list and total; the list is scrolled to the top
	 * before clearing only if it has rows.
	 */
	@Override
	public void onDownPullRefresh() 
	{
		page = 1;
		noticeSize=0;
		if (seatWorkViews.size()>0) {
			work_list.setSelection(0);
		}
		seatWorkViews.clear();
		myAdapter.notifyDataSetChanged();
		getWorkData();//下拉加载
		hideHeader();
	}

	@Override
	public void onLoadingMore() 
	{	Log.e("dahui", seatWorkViews.size()+"--onLoadingMore---"+noticeSize);
		// isLoadingMore stays false from here until a non-empty page arrives or the request fails.
		// When every row is already loaded, no request is sent and the flag stays false.
		if (isLoadingMore) {
			isLoadingMore=false;
			// Example: with noticeSize 40 and 30 rows held, page goes from 2 to 3 and a request is
			// sent; with 40 held, nothing is sent.
			if (seatWorkViews.size()<noticeSize) {
				page++;
				getWorkData();
			}
		}
		hideFooter();
	}
	
	private void loading() {
		LoadProgressDialog.createDialog(ClassCheckActivity.classCheckActivity);
	}
	private void loadingFinish() {
		// The dialog is held in a static field of LoadProgressDialog, so this closes whichever
		// dialog was last created.
		if (LoadProgressDialog.customProgressDialog != null) {
			LoadProgressDialog.customProgressDialog.dismiss();
		}
	}
	
	/**
	 * 隐藏头部
	 */
	private void hideHeader()
	{
		// The header and footer are hidden only when the list has one attached.
		if (work_list.getHeaderViewsCount() != 0) 
		{
			work_list.hideHeaderView();
		}
	};
	
	/**
	 * 隐藏尾部
	 */
	private void hideFooter()
	{
		if (work_list.getFooterViewsCount() != 0) 
		{
			work_list.hideFooterView();
		}
	}

	/**
	 * A single listener handles the filter, picker and flip views; ids without a case are ignored.
	 */
	class ClickListener  implements OnClickListener{
		@Override
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
			
			case R.id.select_school_year:
				datePickerSchoolYear.show(schoolyear, schoolterm);
				break;
			case R.id.result_grade_layout:
				// The grade panel toggles only while the list's scroll state is 0 or 1.
				if (work_list.GetScrollState()==0||work_list.GetScrollState()==1) {
					if (isClassName) {
						isClassName=false;
						hideGrade(result_grade_img);
					}else {
						nameString=result_grade.getText().toString();
						gradeAdapter.notifyDataSetChanged();
						isClassName=true;
						showGrade(result_grade_img);
					}
				}
				
				break;
			case R.id.work_choice:
				// Each click flips the list that is showing at the time: work_list when backFlag
				// is 0, option_list when it is 1.
				if (backFlag==0) {
					//获取屏宽一半
					backFlag=1;
					mCenterX = framelayout_rotate.getWidth()/2;
					//获取屏高一半
					mCenterY = framelayout_rotate.getHeight()/2;
					lin_StartAnim = work_list;
					applyRotation(work_list, 0, 90);	
				}else {
					backFlag=0;
					lin_StartAnim=option_list;
					applyRotation(option_list, 0, 90);	
				}	
				break;
			
			case R.id.work_achievement_cumulative:
				Intent intent=new Intent(ClassCheckActivity.classCheckActivity, InterspaceActivity.class);
				intent.putExtra("sign", 10);
				startActivity(intent);
				break;
			}
		}
	}

	/**
	 * Removes the first loaded row whose id matches each selected id, lowers noticeSize by the
	 * number of selections, clears both selection lists, and leaves administration mode.
	 */
	public void deleteMsg(){
		noticeSize-=checkItemIdList.size();
		for (int i = 0; i <checkItemIdList.size(); i++) {
			int id=Integer.parseInt(checkItemIdList.get(i));
			for (int j = 0; j < seatWorkViews.size(); j++) {
				if (id==seatWorkViews.get(j).getId()) {
					seatWorkViews.remove(j);
					break;
				}
			}
		}
		checkBoxList.clear();
		checkItemIdList.clear();
		administration=false;
		myAdapter.notifyDataSetChanged();
		work_del.setVisibility(View.GONE);
	}
	
	@Override
	protected void onDestroy()
	{
		main_header=null;
		main_header_back=null;
		main_header_name=null;
		// Unregisters this activity from the default EventBus and nulls out the views, adapters
		// and lists so they no longer hold on to the activity.
		EventBus.getDefault().unregister(this);
		work_del=null;
		work_list=null;
		myAdapter=null;
		clickListener=null;
		gradeArray=null;
		checkBoxList=null;
		checkItemIdList=null;
		stringBuffer=null;
		list=null;
		subject_text=null;
		// Clearing the static handle stops other classes from reaching this activity once it is
		// gone.
		classCheckActivity=null;
		OverallSituation.contextList.remove(this);
		Control.getSingleton().gc();
		super.onDestroy();
	}
	public int new_task_num=0;
	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initData() 
	{
		
		
		
	}
	
	
	
	int resourceId=0;
	public ArrayList<Integer> arrayListNum=new ArrayList<Integer>();
	
	
	public ArrayList<Integer> gradeClassID=new ArrayList<Integer>();
	int grade=0;
	/**
	 * Builds the filter entries: index 0 is "全部科目" with id 0 in both arrayListNum and
	 * gradeClassID. Teachers then get one entry per taught class, whose class id goes to
	 * arrayListNum. Students get one per subject whose grade text contains their grade, whose id
	 * goes to gradeClassID. A user who is neither gets only index 0.
	 */
	private void initOptionData() 
	{
		gradeClassList.add("全部科目");
		arrayListNum.add(0);
		gradeClassID.add(0);
		if (MarsControl.getSingleton().LoginRenlelin.getUserinfo().getIsTeacher()) {
			for(ClientConnSchool.TeachInfo info:MarsControl.getSingleton().teachSchoolInfoResponse.getTeachClassList()) {
				// Label is the grade name, a space, the class number and "班", for example grade
				// name + " 2班".
				gradeClassList.add(CommonUtil.getInstance().getGradeName(info.getGrade()+"").getName()+" "+info.getClassNo()+"班");
				arrayListNum.add((int)info.getClassid());
			}
			optionAdapter = new TextAdapter(ClassCheckActivity.classCheckActivity, gradeClassList);
			grade_subject.setAdapter(gradeAdapter);
		} else if(MarsControl.getSingleton().LoginRenlelin.getUserinfo().getIsStudent()) {
			//获取年级
			grade= MarsControl.getSingleton().studySchoolInfoResponse.getGrade();
			for (SchoolSubject schoolSubject : CommonUtil.getInstance().newSubjectList) {
				if (schoolSubject.getGrade().contains(grade+"")) {
					gradeClassList.add(schoolSubject.getName());
					gradeClassID.add(schoolSubject.getId());
				}
			}
			optionAdapter = new TextAdapter(ClassCheckActivity.classCheckActivity, gradeClassList);
			grade_subject.setAdapter(gradeAdapter);
		}
	}
	
	/**
	 * 隐藏或显示删除按钮
	 * @param flag
	 */
	private void hideOrShowDelBtn(int flag){
		// Acts only while the button is visible; flag 0 fades from 1 to 0 and any other value from
		// 0 to 1, and either way the button is set to GONE when the fade ends.
		if(work_del.getVisibility()== View.VISIBLE){
			AlphaAnimation aa = new AlphaAnimation(flag==0?1:0, flag==0?0:1);  
	        aa.setFillAfter(true);  
	        aa.setDuration(300);
	        aa.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					work_del.setVisibility(View.GONE);
				}
			});
			work_del.startAnimation(aa);
		}
	}
	
	/**
	 * First half of the flip, from 0 to 90 degrees with acceleration; its listener posts SwapViews
	 * to show the other list.
	 */
	private void applyRotation(View view, float start, float end) {
		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, mCenterX, mCenterY, mDepthZ, true);
		rotation.setDuration(mDuration);
		rotation.setRotateY();
		rotation.setFillAfter(false);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView());
		view.startAnimation(rotation);
	}

	private final class DisplayNextView implements Animation.AnimationListener {

		public void onAnimationEnd(Animation animation) {
			// The swap is posted to framelayout_rotate and runs after the first half ends, so the
			// list is changed while it is edge-on.
			framelayout_rotate.post(new SwapViews());
		}
		public void onAnimationRepeat(Animation animation) {
		}
		public void onAnimationStart(Animation animation) {
		}
	}

	//切换显示的列表并播放后半段旋转动画
		private final class SwapViews implements Runnable {
			public void run() {
				work_list.setVisibility(View.GONE);
				option_list.setVisibility(View.GONE);
				// Both lists are hidden first, and only the one chosen by mIndex parity is shown.
				// For example, mIndex 0 becomes 1 on the first swap, so option_list is shown.
				mIndex++;
				if (mIndex%2==0) {
					lin_StartAnim = work_list;
				}else {
					lin_StartAnim = option_list;
				}	
				lin_StartAnim.setVisibility(View.VISIBLE);
				lin_StartAnim.requestFocus();
				// Second half, from -90 back to 0 with deceleration, so the new list turns in from
				// edge-on.
				Rotate3dAnimation rotation = new Rotate3dAnimation(-90, 0, mCenterX, mCenterY, mDepthZ, false);
				rotation.setDuration(mDuration);
				rotation.setRotateY();
				rotation.setFillAfter(false);
				rotation.setInterpolator(new DecelerateInterpolator());
				lin_StartAnim.startAnimation(rotation);
			}
		}

	


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Option 0 always gives id 0, which means no subject filter. Teachers map the position
		// straight into arrayListNum, while students index gradeClassID with position minus one.
		int itemid=0;
		if (MarsControl.getSingleton().LoginRenlelin.getUserinfo().getIsTeacher()) {
			if (position!=0) {
				itemid=arrayListNum.get(position);
			}
		}else {
			if (position!=0) {
				itemid=gradeClassID.get(position-1);
			}
		}
		// Reloads with the chosen filter, then flips option_list away and resets backFlag to 0.
		workOption(gradeClassList.get(position),itemid);
		backFlag=0;
		lin_StartAnim=option_list;
		applyRotation(option_list, 0, 90);	
	}
	
	
	
	/**
	 * Fills the grade and subject grid from gradeClassList; a click picks that entry as the
	 * filter, closes the panel and reloads from page 1.
	 */
	public class GradeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return gradeClassList.size();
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
		public View getView(final int position, View convertView, ViewGroup arg2) {
			final GradeHolder gradeHolder;
			if (convertView == null) {
				gradeHolder = new GradeHolder();
				convertView = LayoutInflater.from(ClassCheckActivity.this).inflate(R.layout.micro_class_grade, null);
				gradeHolder.grade_text = (TextView) convertView.findViewById(R.id.grade_text);
				convertView.setTag(gradeHolder);
			} else {
				gradeHolder = (GradeHolder) convertView.getTag();
			}
			gradeHolder.grade_text.setText(gradeClassList.get(position));
			// The entry whose text equals nameString is drawn selected, so a reused view does not
			// keep another entry's highlight.
			if (nameString.equals(gradeClassList.get(position))) {
				gradeHolder.grade_text.setSelected(true);
				gradeHolder.grade_text.setTextColor(getResources().getColor(R.color.font_color_white));
			}else {
				gradeHolder.grade_text.setSelected(false);
				gradeHolder.grade_text.setTextColor(getResources().getColor(R.color.prompt));
			}
			gradeHolder.grade_text.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// grade_text_view holds the last tapped entry so its highlight can be cleared
					// before the new one is set.
					if (grade_text_view != null) {
						grade_text_view.setSelected(false);
						grade_text_view.setTextColor(getResources().getColor(R.color.prompt));
					}
					gradeHolder.grade_text.setSelected(true);
					gradeHolder.grade_text.setTextColor(getResources().getColor(R.color.font_color_white));
					grade_text_view = gradeHolder.grade_text;

					// The filter id is taken at the same position from arrayListNum for teachers
					// and from gradeClassID for everyone else, so position 0 gives 0, which is all
					// subjects.
					itemid=(MarsControl.getSingleton().LoginRenlelin.getUserinfo().getIsTeacher()?arrayListNum:gradeClassID).get(position);
					
					hideGrade(result_grade_img);
					isClassName=false;
					result_grade.setText(gradeClassList.get(position));
					//刷新页面
					onDownPullRefresh();
				}
			});
			return convertView;
		}	
	}
	class GradeHolder {
		/**具体年级 */
		private TextView grade_text;
	}
}
