/*
 * Robolectric tests of the main screen: the tab pages and entry list, the 我 page rows, the 发现
 * page, the class-space access rules, the study entry and the confirmation dialogs. Each test
 * starts from top(account), where the account picks the user whose role and data the checks
 * expect. It then clicks views and reads the next started intent or activity. Outcomes are checked
 * on screen, in intent extras, in server.store and in the app's local database.
 */
package com.syderen.main;

import android.app.job.JobScheduler;
import android.content.*;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.dalrilio.*;
import com.dalrilio.boutique.*;
import com.dalrilio.official.OfficialActivity;
import com.dalrilio.poetry.HomePageNewActivity;
import com.renlelin.adapter.DBAdapter;
import com.renlelin.util.OverallSituation;
import com.renlelin.video.TVShowActivity;
import com.syderen.R;

import org.junit.Test;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends MainBase {

	/**
	 * Opens 校园直播 from the top screen's entry list and returns the LiveActivity it started.
	 */
	private static LiveActivity live(TopActivity top) {
		entry(top, "校园直播");
		return next(top, LiveActivity.class);
	}

	/** B1: tabs switch the pages; every entry of 首页 opens its screen; an unread class dynamic shows the dot on 发现. */
	@Test
	public void topEntries() {
		TopActivity top = top("zhangsan");
		// The dot appears only after the unread class dynamic is fetched, so this waits before
		// switching tabs.
		waitUntil("unread dot", () -> top.findViewById(R.id.top_found_dot).getVisibility() == View.VISIBLE);
		click(top, R.id.top_tab_found);
		assertEquals(View.VISIBLE, top.findViewById(R.id.found_teacher).getVisibility());
		click(top, R.id.top_tab_me);
		assertEquals("张三", text(top, R.id.setting_school_name));
		ListView list = top.findViewById(R.id.top_list);
		// Each item click queues one start, which is read right away, so the array keeps the
		// screens in list order; the expected array below fixes both the order and the count at
		// 17.
		String[] screens = new String[list.getAdapter().getCount()];
		for (int i = 0; i < screens.length; i++) {
			shadowOf(list).performItemClick(i);
			String name = shadowOf(top).getNextStartedActivity().getComponent().getClassName();
			// Keeps only the simple class name after the last dot.
			screens[i] = name.substring(name.lastIndexOf('.') + 1);
		}
		assertArrayEquals(new String[]{"AssignmentActivity", "ClassCheckActivity", "ChurchWorkActivity", "ChurchWork2Activity",
				"WorkErrorSubjectActivity", "CourseVideoActivity", "ClassroomTeachingActivity", "MicroClassActivity", "StudyActivity",
				"LiveActivity", "ZhaoFuDaoH5Activity", "ExhibitionWebviewActivity", "ContactsActivity", "SendSchoolNoticeActivity",
				"SettingTeachingActivity", "LibrtcActivity", "MainActivity"}, screens);
	}

	/** B2: name, motto and the custom avatar (fetched by its file id and shown at once), the rows and the points page. */
	@Test
	public void meInformation() throws Exception {
		// The avatar file is deleted first so that the wait below sees a new download of blob 9101
		// rather than an earlier file.
		File face = new File(OverallSituation.PATH, "9101.png");
		face.delete();
		TopActivity top = top("qianba");
		click(top, R.id.top_tab_me);
		assertEquals("钱八", text(top, R.id.setting_school_name));
		assertTrue(text(top, R.id.setting_self_improvement).length() > 0);
		// Waiting on the length and then comparing bytes checks that the file is complete and
		// identical to the stored blob.
		waitUntil("avatar file", () -> face.length() == server.store.blob("9101").length);
		assertArrayEquals(server.store.blob("9101"), Files.readAllBytes(face.toPath()));
		ImageView avatar = top.findViewById(R.id.setting_school_image);
		// Waits until the view holds a BitmapDrawable whose bitmap is 8 px wide.
		waitUntil("avatar", () -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 8);

		int[] rows = {R.id.setting_school, R.id.information_school, R.id.information_order, R.id.information_setting, R.id.information_sevice,
				R.id.information_recharge, R.id.information_grade, R.id.information_purchase, R.id.information_mespace, R.id.information_work};
		Class<?>[] screens = {SettingInformationNewActivity.class, SettingSchoolNewActivity.class, MyOrderActivity.class, SettingActivity.class,
				CustomerServiceActivity.class, MyWalletActivity.class, IntegralGradeActivity.class, MyBuyListActivity.class, MySpaceH5Activity.class,
				OfficialActivity.class};
		// rows and screens are parallel arrays: row i must be shown and must start screens[i].
		for (int i = 0; i < rows.length; i++) {
			assertTrue(top.findViewById(rows[i]).isShown());
			click(top, rows[i]);
			started(top, screens[i]);
		}
		click(top, R.id.information_yinsi);
		// Both legal pages use InterspaceActivity and differ only by the sign extra, 30 and 31.
		assertEquals(30, started(top, InterspaceActivity.class).getIntExtra("sign", 0));
		click(top, R.id.information_protocol);
		assertEquals(31, started(top, InterspaceActivity.class).getIntExtra("sign", 0));

		// The rows are clicked again to open the pages for real; each web view must load its
		// userid-filled API and serve the expected text.
		click(top, R.id.information_grade);
		shows(next(top, IntegralGradeActivity.class).web_page, api("mobile", "me_integral_grade", "userid", "10041"), "积分 115，等级 2");
		click(top, R.id.information_work);
		shows(next(top, OfficialActivity.class).web_page, api("mobile", "official", "userid", "10041"), "办公</h3><ul>");
	}

	/** B3: 发现 opens the spaces, rankings, coach TV, live lessons and the game; class space clears the unread dot; publish there. */
	@Test
	public void foundPage() throws Exception {
		TopActivity top = top("zhangsan");
		waitUntil("unread dot", () -> top.findViewById(R.id.top_found_dot).getVisibility() == View.VISIBLE);
		click(top, R.id.top_tab_found);
		assertEquals(View.VISIBLE, top.findViewById(R.id.iv_redPoint).getVisibility());
		// Flat pairs of a view id and its expected sign extra, stepped through by two.
		int[] signs = {R.id.found_teacher, 0, R.id.found_student, 1, R.id.found_tesk, 3, R.id.found_demand, 4};
		for (int i = 0; i < signs.length; i += 2) {
			click(top, signs[i]);
			assertEquals(signs[i + 1], started(top, InterspaceActivity.class).getIntExtra("sign", -1));
		}
		click(top, R.id.found_classic);
		started(top, DirectSeedingActivity.class);
		click(top, R.id.play_game);
		started(top, HomePageNewActivity.class);

		click(top, R.id.found_coach);
		TVShowActivity tv = next(top, TVShowActivity.class);
		ListView programs = tv.findViewById(R.id.tvshow_list);
		waitUntil("programs", () -> programs.getAdapter() != null);
		assertEquals(1, programs.getAdapter().getCount());
		assertEquals("跳绳教练课", programs.getAdapter().getItem(0));
		shadowOf(programs).performItemClick(0);
		// The VideoView is the first child of tvshow_video, and its URI is the download address of
		// resource 9102.
		VideoView video = (VideoView) ((ViewGroup) tv.findViewById(R.id.tvshow_video)).getChildAt(0);
		assertEquals(server.url() + "/download?resid=9102", shadowOf(video).getVideoURIString());

		// Opening class space clears both dots and marks dynamic 1 as read by 10001 on the server.
		click(top, R.id.found_class_space);
		assertEquals(View.GONE, top.findViewById(R.id.top_found_dot).getVisibility());
		assertEquals(View.GONE, top.findViewById(R.id.iv_redPoint).getVisibility());
		ClassSpaceH5Activity space = next(top, ClassSpaceH5Activity.class);
		String url = shows(space.web_page, api("app-embed-class-space", "getClassHomePage", "userid", "10001", "classid", "101"), "明天上午春游");
		assertTrue(server.store.get("dynamics", 1).getJSONArray("read").toString().contains("10001"));

		click(space, R.id.main_header_right);
		ClassSpaceUploadActivity upload = next(space, ClassSpaceUploadActivity.class);
		type(upload, R.id.edit_text, "植物角的照片");
		click(upload, R.id.edit_send);
		waitUntil("published", upload::isFinishing);
		// The new dynamic is stored under class 101, and fetching the page URL again shows it.
		assertEquals(101, server.store.where("dynamics", "content", "植物角的照片").get(0).getInt("classid"));
		assertTrue(get(url).contains("植物角的照片"));
	}

	/**
	 * B3 rules: without a school the spaces are refused (code 20 leads to the school setting); a teacher not yet confirmed is refused;
	 * a teacher of one class goes straight to its class space, of several picks the class first (校园直播).
	 */
	@Test
	public void classChecks() {
		// zhengshi has neither class nor school: class space is refused by a toast, while the
		// teacher space shows the school dialog, whose confirm starts the school setting.
		TopActivity top = top("zhengshi");
		click(top, R.id.top_tab_found);
		click(top, R.id.found_class_space);
		assertEquals("您尚未加入班级", toast());
		click(top, R.id.found_teacher);
		assertEquals("您尚未加入学校，请完善学校信息", dialogText());
		agree();
		started(top, SettingSchoolNewActivity.class);

		// top is reassigned for each account so that the started-intent checks read that account's
		// top screen.
		LiveActivity live = live(top = top("wuteacher"));
		click(live, R.id.found_student);
		assertEquals("您尚未加入学校，请完善学校信息", dialogText());
		click(live, R.id.found_class_space);
		assertEquals("您尚未加入班级，请完善班级信息", dialogText());
		// Neither refusal starts any screen.
		assertTrue(shadowOf(top).getNextStartedActivity() == null);

		live = live(top = top("zhouls"));
		assertEquals("校园直播", text(live, R.id.main_header_name));
		// A teacher with one class goes straight to class 101.
		click(live, R.id.found_class_space);
		assertEquals(101, started(top, ClassSpaceH5Activity.class).getIntExtra("classId", 0));

		click(live(top = top("liteacher")), R.id.found_class_space);
		ClassSpaceClassListActivity classes = next(top, ClassSpaceClassListActivity.class);
		ListView list = classes.findViewById(R.id.list_view);
		assertEquals(2, list.getAdapter().getCount());
		// Two classes are listed, and the second item opens class 102.
		shadowOf(list).performItemClick(1);
		assertEquals(102, started(classes, ClassSpaceH5Activity.class).getIntExtra("classId", 0));
	}

	/** B4: 趣味学习 opens the poetry game through the main screen. */
	@Test
	public void study() {
		TopActivity top = top("zhangsan");
		entry(top, "趣味学习");
		// The poetry game is started by the top screen rather than by StudyActivity, so the intent
		// is read from top.
		click(next(top, StudyActivity.class), R.id.study_shc);
		started(top, HomePageNewActivity.class);
	}

	/** J1: log out (42), leave the app (0), reset a student's password (30, allowed to a teacher of the class only). */
	@Test
	public void dialogCodes() throws Exception {
		TopActivity top = top("liteacher");
		// One job is pending after login; logging out must leave none.
		JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		assertEquals(1, jobs.getAllPendingJobs().size());
		click(top, R.id.top_tab_me);
		click(top, R.id.information_setting);
		SettingActivity setting = next(top, SettingActivity.class);
		// Item 1 of the settings list is log out.
		shadowOf((ListView) setting.findViewById(R.id.list_view)).performItemClick(1);
		assertEquals("确定要退出登录吗？", dialogText());
		agree();
		assertTrue(top.isFinishing() && setting.isFinishing());
		assertEquals(0, jobs.getAllPendingJobs().size());
		DBAdapter db = new DBAdapter(app);
		db.openDatabase();
		// Index 2 of the row that selectByFlag returns must read "0" after logout.
		assertEquals("0", db.selectByFlag()[2]);

		top = top("liteacher");
		// Back on the top screen asks to quit, and confirming finishes it.
		back(top);
		assertEquals("确定要退出吗？", dialogText());
		agree();
		assertTrue(top.isFinishing());

		// The same reset is tried by a non-teacher and by a teacher of 10001's class; only the
		// teacher's reset changes the password from 123456 and shows it.
		for (String account : new String[]{"zhangxiao", "liteacher"}) {
			top(account);
			FriendInfoActivity friend = open(FriendInfoActivity.class, new Intent(app, FriendInfoActivity.class)
					.putExtra("userid", 10001L).putExtra("username", "张三"));
			shadowOf((ListView) friend.findViewById(R.id.list_view)).performItemClick(0);
			assertEquals("确定要重置TA的密码吗？", dialogText());
			// Toasts are reset so that the wait counts only the reply to this reset.
			ShadowToast.reset();
			agree();
			waitUntil("reply", () -> ShadowToast.shownToastCount() == 1);
			String password = server.store.get("users", 10001).getString("password");
			boolean teacher = account.equals("liteacher");
			assertEquals(teacher ? "已重置，新密码：" + password : "数据获取失败，请稍后重试", toast());
			assertEquals(teacher, !password.equals("123456"));
		}
	}
}
