/*
 * Hosts the main screen shown after login, with three pages stacked in top_content: a home list of
 * feature entries and two pages that FoundActivity and MeInformationActivity fill when first
 * shown. onCreate checks the login, publishes this instance and the Me helper through
 * OverallSituation, opens the local database, then builds the tabs and asks the server for unread
 * class-space activity. The unread reply updates the shared id list in MarsControl and the red dot
 * on the Found tab. The back key becomes a quit confirmation dialog rather than closing the
 * screen.
 */
package com.dalrilio;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cfwf.cb.usemars.MarsControl;
import com.dalrilio.assignment.AssignmentActivity;
import com.dalrilio.boutique.ClassroomTeachingActivity;
import com.dalrilio.boutique.MicroClassActivity;
import com.dalrilio.boutique.bean.ShopModel;
import com.dalrilio.contacts.ContactsActivity;
import com.dalrilio.exhibition.ExhibitionWebviewActivity;
import com.dalrilio.official.http.OkhttpRequest;
import com.dalrilio.school.SendSchoolNoticeActivity;
import com.renlelin.adapter.DBAdapter;
import com.renlelin.control.Control;
import com.renlelin.guard.JobWakeUpService;
import com.renlelin.util.DialogSure;
import com.renlelin.util.OverallSituation;
import com.syderen.R;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.renlelin.ClsNet;

/**
 * 登录后的主界面：底部三个页签，“首页”是各功能的入口列表，“发现”和“我的”两页由
 * FoundActivity、MeInformationActivity 填充（第一次切到时才建）。
 */
public class TopActivity extends BaseActivity_2 implements View.OnClickListener {
	/**
	 * Points at the live instance from onCreate; onDestroy clears it only if no newer instance has
	 * replaced it.
	 */
	public static TopActivity topActivity;
	public DBAdapter adapter;
	public NotificationManager notificationManager;
	/** 电子白板（陪护）连接。 */
	public ClsNet m_ebd = new ClsNet();
	/** 正在看的收藏课程。 */
	public ShopModel courseInfo;
	/** 孩子的年级（大于 30 为幼儿园）。 */
	public int child_grade;

	/**
	 * ENTRY_NAMES and ENTRY_SCREENS are read with the same list position, so each label must sit
	 * at the same index as its screen; both hold 17 items.
	 */
	private static final String[] ENTRY_NAMES = {"作业", "课堂检测", "检测作业", "智慧作业", "错题本", "课堂实录", "课堂教学",
			"微课", "趣味学习", "校园直播", "找辅导", "班级风采", "通讯录", "发布通知", "任教设置", "视频通话", "题目图片"};
	private static final Class<?>[] ENTRY_SCREENS = {AssignmentActivity.class, ClassCheckActivity.class, ChurchWorkActivity.class,
			ChurchWork2Activity.class, WorkErrorSubjectActivity.class, CourseVideoActivity.class, ClassroomTeachingActivity.class,
			MicroClassActivity.class, StudyActivity.class, LiveActivity.class, ZhaoFuDaoH5Activity.class, ExhibitionWebviewActivity.class,
			ContactsActivity.class, SendSchoolNoticeActivity.class, SettingTeachingActivity.class,
			LibrtcActivity.class, MainActivity.class};

	private ViewGroup top_content;
	private View top_home, foundPage, mePage, top_found_dot;
	private TextView[] tabs;
	/**
	 * Created with new rather than launched; they only fill the page views that showPage inflates
	 * and hands to them.
	 */
	private FoundActivity foundActivity = new FoundActivity();
	private MeInformationActivity meInformationActivity = new MeInformationActivity();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a login the program state is cleared and none of the setup below runs.
		if (MarsControl.getSingleton().LoginRenlelin == null) {
			Control.getSingleton().programClear(this);
			return;
		}
		topActivity = this;
		OverallSituation.voeActivity = this;
		OverallSituation.realestateActivity = this;
		OverallSituation.boutiqueRecommendActivity = this;
		// Exposes the Me helper so SettingInformationNewActivity can push a name change into its
		// page.
		OverallSituation.meInformationActivity = meInformationActivity;
		OverallSituation.contextList.add(this);
		adapter = new DBAdapter(this);
		adapter.openDatabase();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		child_grade = MarsControl.getSingleton().LoginRenlelin.getStudentGrade();
		// The wake-up job is started only on Lollipop (API 21) and later.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			JobWakeUpService.startJob(this);
		}

		// Must come before setContentView, or the no-title feature cannot be applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.top);
		top_content = (ViewGroup) findViewById(R.id.top_content);
		top_home = findViewById(R.id.top_home);
		top_home.findViewById(R.id.main_header_back).setVisibility(View.GONE);
		((TextView) top_home.findViewById(R.id.main_header_name)).setText("首页");
		top_found_dot = findViewById(R.id.top_found_dot);
		tabs = new TextView[]{(TextView) findViewById(R.id.top_tab_home), (TextView) findViewById(R.id.top_tab_found),
				(TextView) findViewById(R.id.top_tab_me)};
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		ListView top_list = (ListView) findViewById(R.id.top_list);
		top_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ENTRY_NAMES));
		top_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header rows, so the tapped position indexes ENTRY_SCREENS
				// directly.
				openEntry(ENTRY_SCREENS[position]);
			}
		});
		showPage(0);
		getUnreadClassActivity();
	}

	private void openEntry(Class<?> screen) {
		Intent intent = new Intent(this, screen);
		// The course video screen needs a school id: teachers get the school they teach at,
		// everyone else the school they study at, both taken from responses cached in MarsControl.
		if (screen == CourseVideoActivity.class) {
			MarsControl mc = MarsControl.getSingleton();
			intent.putExtra("schoolid", mc.LoginRenlelin.getUserinfo().getIsTeacher()
					? mc.teachSchoolInfoResponse.getSchoolid() : mc.studySchoolInfoResponse.getSchoolid());
		} else if (screen == LibrtcActivity.class) {
			// 结束通话的确认框按它决定关哪个界面
			OverallSituation.isVideo = true;
		}
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_tab_home:
				showPage(0);
				break;
			case R.id.top_tab_found:
				showPage(1);
				break;
			case R.id.top_tab_me:
				showPage(2);
				break;
		}
	}

	/** 切换页签：0 首页，1 发现，2 我的。 */
	private void showPage(int page) {
		// Found and Me pages are inflated on their first visit only; hadInitLayout on each helper
		// records that this happened.
		if (page == 1 && !foundActivity.hadInitLayout) {
			foundPage = inflatePage(R.layout.found);
			((TextView) foundPage.findViewById(R.id.main_header_name)).setText("发现");
			foundPage.findViewById(R.id.main_header_back).setVisibility(View.GONE);
			foundActivity.initView(foundPage, getLayoutInflater());
			foundActivity.hadInitLayout = true;
		} else if (page == 2 && !meInformationActivity.hadInitLayout) {
			mePage = inflatePage(R.layout.me_information);
			meInformationActivity.initView(mePage, getLayoutInflater());
			meInformationActivity.hadInitLayout = true;
		}
		// Pages not built yet are null and skipped, while all three tab colors are still set. For
		// example, the first showPage(1) builds foundPage, hides top_home, shows foundPage and
		// leaves the null mePage alone.
		View[] pages = {top_home, foundPage, mePage};
		for (int i = 0; i < pages.length; i++) {
			if (pages[i] != null) {
				pages[i].setVisibility(i == page ? View.VISIBLE : View.GONE);
			}
			tabs[i].setTextColor(getResources().getColor(i == page ? R.color.main_tab_on : R.color.main_tab_off));
		}
	}

	private View inflatePage(int layout) {
		// Inflating with attachToRoot false and adding the view by hand makes the return value the
		// page itself rather than top_content.
		View view = LayoutInflater.from(this).inflate(layout, top_content, false);
		top_content.addView(view);
		return view;
	}

	/** 取班级空间里还没看过的动态，有就在“发现”上显示红点。 */
	private void getUnreadClassActivity() {
		// The address is built on the calling thread from login data; only the network request
		// runs on the worker thread.
		final String url = WebPageActivity.webApi("app-embed-class-space", "getUnreadActivityIds");
		new Thread(new Runnable() {
			@Override
			public void run() {
				OkhttpRequest.getInstance().boutiqueRequest(url, unreadHandler, 1, 2);
			}
		}).start();
	}

	private Handler unreadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any reply other than what == 1 is ignored, leaving the dot as it was.
			if (msg.what != 1) {
				return;
			}
			try {
				JSONObject json = new JSONObject((String) msg.obj);
				// Only code 200 replaces the shared unread list, and clearing first keeps ids from
				// an earlier reply from lingering.
				if (json.getInt("code") == 200) {
					JSONArray ids = json.getJSONArray("data");
					MarsControl.getSingleton().unreadClassActivityIds.clear();
					for (int i = 0; i < ids.length(); i++) {
						MarsControl.getSingleton().unreadClassActivityIds.add(ids.getInt(i));
					}
					// Any id turns the dot on; an empty array turns it off.
					foundClassSpaceUnreadEvent(ids.length() > 0);
				}
			} catch (Exception e) {
				android.util.Log.e("TopActivity", "unread: " + e);
			}
		}
	};

	/** 取消当前的提醒（铃声、通知）。 */
	public void cancel() {
		// Cancels only the notification with id 0.
		notificationManager.cancel(0);
	}

	/** 发现页“班级空间”的未读红点。 */
	public void foundClassSpaceUnreadEvent(boolean unread) {
		top_found_dot.setVisibility(unread ? View.VISIBLE : View.GONE);
		foundActivity.showReadPointForClassActvity(unread);
	}

	/** 从收藏里删掉 courseInfo 后刷新。 */
	public void deleteCourse() {
		// Only drops the reference; nothing else is refreshed here.
		courseInfo = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key keeps this screen open; quitting is left to the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			OverallSituation.dialogSure = new DialogSure(this, R.style.dialog, "确定要退出吗？", 0);
			OverallSituation.dialogSure.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		OverallSituation.contextList.remove(this);
		// Skips the reset when a newer TopActivity has already taken the static slot.
		if (topActivity == this) {
			topActivity = null;
		}
		super.onDestroy();
	}
}
