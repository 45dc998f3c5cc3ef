/*
 * Shows a paged list of work items received by the logged-in user, fetched 15 at a time from the
 * seatwork list API. getWorkData builds the request on the UI thread and posts it from a
 * background thread. The reply comes back through mHandler, get_data parses it into seatWorkViews,
 * and MyAdapter renders that list. Pull-down refresh resets the page and the list; load-more
 * advances the page only while fewer items are held than RecordCount reports. Subclasses change
 * the work type and the static instance through getWorkType and setInstance.
 */
package com.dalrilio;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.dalrilio.official.http.OkhttpRequest;
import com.renlelin.animation.OnRefreshListener;
import com.renlelin.animation.SilderListView2;
import com.renlelin.bean.ChurchWorkBean;
import com.renlelin.control.Control;
import com.renlelin.util.CommonUtil;
import com.renlelin.util.DrawableArray;
import com.renlelin.util.LoadProgressDialog;
import com.renlelin.util.OverallSituation;
import com.syderen.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课后诊断（限时检测）列表：学生点未做的开始做题，点做完的看成绩；老师从这里发布。
 * ChurchWork2Activity 用同一界面列智慧作业。
 */
public class ChurchWorkActivity extends BaseActivity implements OnRefreshListener {
	/**
	 * Set through setInstance; the type-2 subclass writes its own static field instead, so this
	 * stays null while only that subclass is open.
	 */
	public static ChurchWorkActivity churchWorkActivity;

	/**
	 * Accumulates items across pages; only onDownPullRefresh clears it.
	 */
	ArrayList<ChurchWorkBean> seatWorkViews = new ArrayList<ChurchWorkBean>();
	public MyAdapter myAdapter;
	/** 记录总数，加载更多时比较。 */
	public long noticeSize = 0;
	/** 未做的个数。 */
	public int new_task_num = 0;

	private SilderListView2 work_list;
	private TextView content_no;
	private List<String> subjectNames;
	private boolean isTeacher;
	private int schoolid = 0;
	/**
	 * 1-based page number sent as "Page"; onDownPullRefresh resets it to 1.
	 */
	private int page = 1;
	/**
	 * Load-more gate: cleared when a next-page request is sent and set again after a parsed reply,
	 * so repeated scroll events do not request the same page twice.
	 */
	private boolean isLoadingMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a logged-in user the program is cleared and onCreate returns before any layout
		// is set, leaving work_list null; onDestroy uses that null to skip its cleanup.
		if (MarsControl.getSingleton().LoginRenlelin == null) {
			Control.getSingleton().programClear(this);
			return;
		}
		OverallSituation.contextList.add(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.church_work_activity);
		CommonUtil.getInstance().setColor(this, getResources().getColor(R.color.font_color_white));
		setInstance(true);
		subjectNames = Arrays.asList(getResources().getStringArray(R.array.subject_arr));
		isTeacher = MarsControl.getSingleton().LoginRenlelin.getUserinfo().getIsTeacher();
		// Teachers use their teaching school and students their study school; the id is narrowed
		// to int for the request.
		if (isTeacher) {
			schoolid = (int) MarsControl.getSingleton().teachSchoolInfoResponse.getSchoolid();
		} else {
			schoolid = (int) MarsControl.getSingleton().studySchoolInfoResponse.getSchoolid();
		}

		RelativeLayout main_header = (RelativeLayout) findViewById(R.id.main_header);
		ImageView main_header_back = (ImageView) main_header.findViewById(R.id.main_header_back);
		main_header_back.setVisibility(View.VISIBLE);
		main_header_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView main_header_name = (TextView) main_header.findViewById(R.id.main_header_name);
		main_header_name.setText(getWorkType() == 2 ? "智慧作业" : "课后诊断");
		// 老师在这里发布课堂任务，发送成功后 ClassroomTask_3Activity 刷新本列表
		TextView work_send = (TextView) main_header.findViewById(R.id.main_header_right);
		// Only teachers on type 1 get the publish button; type 2 never shows it.
		if (isTeacher && getWorkType() == 1) {
			work_send.setText("发布");
			work_send.setVisibility(View.VISIBLE);
			work_send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(ChurchWorkActivity.this, ClassroomTask_3Activity.class));
				}
			});
		}

		content_no = (TextView) findViewById(R.id.content_no);
		work_list = (SilderListView2) findViewById(R.id.work_list);
		myAdapter = new MyAdapter();
		work_list.setOnRefreshListener(this);
		work_list.setAdapter(myAdapter);
		work_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第 0 行是下拉刷新的头
				int index = position - work_list.getHeaderViewsCount();
				// Teachers' taps are ignored, and the bounds check drops taps on rows outside the
				// data, such as the header. Example: with one header view, position 3 maps to item
				// 2.
				if (isTeacher || index < 0 || index >= seatWorkViews.size()) {
					return;
				}
				openWork(seatWorkViews.get(index));
			}
		});
		getWorkData();
	}

	/** 1 课后诊断（限时检测），2 智慧作业。 */
	protected int getWorkType() {
		return 1;
	}

	protected void setInstance(boolean alive) {
		churchWorkActivity = alive ? this : null;
	}

	/** 未做的进做题界面；做完的看答题详情和成绩。 */
	private void openWork(ChurchWorkBean work) {
		Intent intent;
		// Status 1 is the not-done state that the list also counts and labels; the item id is
		// passed as "position" to the answering page. Any other status opens InterspaceActivity
		// with sign 9 and the id as "workid".
		if (work.getStatus() == 1) {
			intent = new Intent(this, getWorkType() == 2 ? ChurchWorkWeb2Activity.class : ChurchWorkWebActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("position", work.getId());
		} else {
			intent = new Intent(this, InterspaceActivity.class);
			intent.putExtra("sign", 9);
			intent.putExtra("workid", work.getId());
		}
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 提交确认框（DialogSure 21）和详情页按这个标志区分两种作业
		OverallSituation.ZIZHUXUEXI = getWorkType() == 2;
	}

	private void getWorkData() {
		// Without a network only a toast shows; no dialog is opened and the list's header and
		// footer are left as they are.
		if (!Control.getSingleton().isNetworkAvailable(this)) {
			Toast.makeText(this, "当前没有可用网络！", Toast.LENGTH_SHORT).show();
			return;
		}
		// mHandler dismisses this dialog on every reply, successful or not.
		LoadProgressDialog.createDialog(this);
		final Map<String, String> map = new HashMap<String, String>();
		map.put("UserId", String.valueOf(MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid()));
		map.put("SessionKey", MarsControl.getSingleton().sessionKey);
		map.put("OS", "2");
		map.put("Page", page + "");
		map.put("PageSize", "15");
		map.put("SchoolId", schoolid + "");
		map.put("WorkType", getWorkType() + "");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = ClientConnImp.getSingleton().NetQueryWebApi("seatwork", "getMyReceivedSeatWorkList");
				// The reply is delivered to mHandler, which treats what 1 as carrying the response
				// string and any other value as a failure.
				OkhttpRequest.getInstance().postInit(url, mHandler, map, 1, 1);
			}
		}).start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed before the null check so it also closes when the reply
			// arrives after the screen is gone.
			if (LoadProgressDialog.customProgressDialog != null) {
				LoadProgressDialog.customProgressDialog.dismiss();
			}
			// onDestroy nulls work_list, so a reply that arrives after the screen closed is
			// dropped here.
			if (work_list == null) {
				return;
			}
			if (msg.what == 1) {
				get_data((String) msg.obj);
			} else {
				Toast.makeText(ChurchWorkActivity.this, "数据获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			// Both indicators are hidden after every reply, so neither refresh nor load-more keeps
			// spinning.
			work_list.hideHeaderView();
			work_list.hideFooterView();
		}
	};

	private void get_data(String data) {
		try {
			JSONObject json = new JSONObject(data);
			// A false Result keeps the current list and leaves isLoadingMore unchanged.
			if (!json.getBoolean("Result")) {
				Toast.makeText(this, "网络超时！", Toast.LENGTH_SHORT).show();
				return;
			}
			// RecordCount is the total across all pages; onLoadingMore compares
			// seatWorkViews.size() against it.
			noticeSize = json.getInt("RecordCount");
			JSONArray jsonArray = json.optJSONArray("Data");
			// A missing Data array adds nothing but still re-enables load-more below.
			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				ChurchWorkBean churchWorkBean = new ChurchWorkBean();
				churchWorkBean.setFinish_studentnum(item.getInt("ReadCount"));
				churchWorkBean.setAll_studentnum(item.getInt("TotalCount"));
				churchWorkBean.setId(item.getInt("ItemId"));
				churchWorkBean.setSendTo(item.getString("SendTo"));
				churchWorkBean.setTitile(item.getString("Title"));
				churchWorkBean.setDateTime(item.getString("DateTime"));
				churchWorkBean.setStatus(item.getInt("Status"));
				churchWorkBean.setSubject_name(item.getString("SubjectName"));
				// Counts unfinished items over every loaded page; only onDownPullRefresh resets
				// it.
				if (churchWorkBean.getStatus() == 1) {
					new_task_num++;
				}
				seatWorkViews.add(churchWorkBean);
			}
			// A JSON exception skips this line; items parsed before the error stay in the list.
			isLoadingMore = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The empty-state text shows whenever no items are held, including after a failed first
		// page.
		content_no.setVisibility(seatWorkViews.isEmpty() ? View.VISIBLE : View.GONE);
		myAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDownPullRefresh() {
		page = 1;
		noticeSize = 0;
		new_task_num = 0;
		// The list is cleared and the adapter notified before the request, so stale rows disappear
		// at once and the counters restart from zero for the next reply.
		seatWorkViews.clear();
		myAdapter.notifyDataSetChanged();
		getWorkData();
	}

	@Override
	public void onLoadingMore() {
		// Example: RecordCount 40 with 30 items loaded and the gate open gives a request for the
		// next page; with 40 loaded, or while a request is outstanding, the footer is just hidden.
		if (isLoadingMore && seatWorkViews.size() < noticeSize) {
			isLoadingMore = false;
			page++;
			getWorkData();
		} else {
			work_list.hideFooterView();
		}
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return seatWorkViews.size();
		}

		@Override
		public Object getItem(int position) {
			return seatWorkViews.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ChurchWorkActivity.this).inflate(R.layout.churchwork_item, parent, false);
			}
			ChurchWorkBean info = seatWorkViews.get(position);
			// The icon is picked by the subject name's index in R.array.subject_arr, so
			// SUBJECT_RES_IDS_new must be at least as long as that array; an unknown name uses its
			// last icon.
			int index = subjectNames.indexOf(info.getSubject_name());
			((ImageView) convertView.findViewById(R.id.churchwork_head)).setBackgroundResource(index >= 0
					? DrawableArray.SUBJECT_RES_IDS_new[index]
					: DrawableArray.SUBJECT_RES_IDS_new[DrawableArray.SUBJECT_RES_IDS_new.length - 1]);
			((TextView) convertView.findViewById(R.id.churchwork_name)).setText(info.getTitile().equals("") ? "练习题" : info.getTitile());
			((TextView) convertView.findViewById(R.id.churchwork_date)).setText(info.getDateTime());
			((TextView) convertView.findViewById(R.id.churchwork_class)).setText(info.getSendTo());
			((TextView) convertView.findViewById(R.id.churchwork_number)).setText(info.getFinish_studentnum() + "");
			((TextView) convertView.findViewById(R.id.churchwork_numbersize)).setText(info.getAll_studentnum() + "");
			TextView churchwork_state = (TextView) convertView.findViewById(R.id.churchwork_state);
			// Teachers see no status label; students see red for status 1 and green for any other
			// status.
			if (isTeacher) {
				churchwork_state.setVisibility(View.GONE);
			} else if (info.getStatus() == 1) {
				churchwork_state.setText("未做");
				churchwork_state.setTextColor(getResources().getColor(R.color.red));
			} else {
				churchwork_state.setText("已完成");
				churchwork_state.setTextColor(getResources().getColor(R.color.Green));
			}
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		// Cleanup runs only when onCreate got past the login check, because work_list is set only
		// then.
		if (work_list != null) {
			setInstance(false);
			OverallSituation.contextList.remove(this);
			work_list = null;
		}
		Control.getSingleton().gc();
		super.onDestroy();
	}
}
