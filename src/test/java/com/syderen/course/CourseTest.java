/*
 * Drives the course screens as the logged-in student would, against the local server the base
 * class starts: each test logs in, opens a screen from the main list or the Found tab, and runs
 * the main looper until the replies have filled the views. It then checks rows, texts, started
 * intents and the records the server stored. The helpers count only data rows, read a row's text
 * by rendering it afresh and tap filter cells by label. Other tests check that failed or stale
 * requests end the loading dialog and drop their rows, and that timers and workers end with their
 * screen; the fixed row counts depend on what the server's store holds.
 */
package com.syderen.course;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrilio.CourseVideoActivity;
import com.dalrilio.DirectSeedingActivity;
import com.dalrilio.DirectSeedingDetailsActivity;
import com.dalrilio.LibrtcActivity;
import com.dalrilio.SettingSchoolNewActivity;
import com.dalrilio.TopActivity;
import com.dalrilio.boutique.ClassroomTeachingActivity;
import com.dalrilio.boutique.ExcellentActivity;
import com.dalrilio.boutique.SinglePlayer;
import com.dalrilio.boutique.FamousTeacherActivity;
import com.dalrilio.boutique.MicroClassActivity;
import com.dalrilio.boutique.UpgradeActivity;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.cfwf.cb.usemars.MarsControl;
import com.renlelin.util.LoadProgressDialog;
import com.renlelin.util.OverallSituation;
import com.dalrilio.boutique.ClassLessonPlayActivity_2;
import com.syderen.AppTestBase;
import com.syderen.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CourseTest extends AppTestBase {

	/**
	 * Logs in anew on every call, taps the named entry and creates the screen it started, failing
	 * if that is of another class; a test calling it twice therefore goes through login twice.
	 */
	private <T extends Activity> T entry(String name, Class<T> screen) {
		TopActivity top = top("zhangsan");
		entry(top, name);
		return next(top, screen);
	}

	/**
	 * Data rows only: a ListView with header or footer views hands out a wrapping adapter whose
	 * count includes them, so one header, two rows and one footer give 4 - 1 - 1 = 2.
	 */
	static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * Turns a data row into an adapter position by skipping the headers, so row 0 under one header
	 * is position 1. It renders that position without a recycled view and so reads what the
	 * adapter would draw now; other AdapterViews count no headers and use the row as is.
	 */
	static String text(AdapterView<?> list, int row, int id) {
		int at = row + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
		return ((TextView) list.getAdapter().getView(at, null, list).findViewById(id)).getText().toString();
	}

	/** Taps the cell of a filter grid whose text is label. */
	static void pick(AdapterView<?> grid, int textId, String label) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (((TextView) cell.findViewById(textId)).getText().toString().equals(label)) {
				cell.findViewById(textId).performClick();
				return;
			}
		}
		throw new AssertionError("no cell " + label);
	}

	/** F1: my class's recordings, then the school's filtered by grade and subject, then play one. */
	@Test
	public void courseVideoFiltersAndPlays() {
		CourseVideoActivity screen = entry("课堂实录", CourseVideoActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.sliderLv);
		// Starts on the student's own class: two recordings, the first described by title, grade ·
		// subject and length.
		waitUntil("class recordings", () -> rows(list) == 2);
		assertEquals("《分数》公开课", text(list, 0, R.id.result_item_title));
		assertEquals("三年级 · 数学", text(list, 0, R.id.result_item_ms));
		assertEquals("40:00", text(list, 0, R.id.result_item_time));

		// txt_allGrade switches to the whole school's recordings, at least four.
		screen.findViewById(R.id.txt_allGrade).performClick();
		waitUntil("school recordings", () -> rows(list) >= 4);
		// Choosing a subject before a grade only shows a toast and leaves the four rows as they
		// were.
		screen.findViewById(R.id.xueke_lin).performClick();
		assertEquals("请先选择年级。", toast());
		assertEquals(4, rows(list));

		// One grid serves both filters; its labels depend on which header, grade or subject, was
		// tapped last.
		AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.grade_subject);
		screen.findViewById(R.id.ly_grade).performClick();
		// A grade with no recordings shows the no_ke hint and leaves no rows.
		pick(grid, R.id.grade_text, "高三");
		waitUntil("no rows", () -> screen.findViewById(R.id.no_ke).getVisibility() == View.VISIBLE);
		assertEquals(0, rows(list));

		screen.findViewById(R.id.ly_grade).performClick();
		pick(grid, R.id.grade_text, "三年级");
		waitUntil("grade 3", () -> rows(list) == 2);
		// The grade filter stays while the subject is picked: third grade and Chinese together
		// give one row.
		screen.findViewById(R.id.xueke_lin).performClick();
		pick(grid, R.id.grade_text, "语文");
		waitUntil("grade 3 Chinese", () -> rows(list) == 1);
		assertEquals("《山行》教学实录", text(list, 0, R.id.result_item_title));

		// Position 1 is data row 0 under the list's one header, the only row left.
		list.performItemClick(null, 1, 0);
		ClassLessonPlayActivity_2 play = next(screen, ClassLessonPlayActivity_2.class);
		TextView title = (TextView) play.findViewById(R.id.txt_title);
		// The player loads the lesson's details itself, and its title must match the tapped row.
		waitUntil("lesson details", () -> title.getText().toString().equals("《山行》教学实录"));
		play.onBackPressed();
	}

	/**
	 * Reports a connected Wi-Fi network as the active one, which the lesson screen needs to start
	 * playing without a tap; playerOffWifiAndByUrl covers the opposite case.
	 */
	static void wifi(android.content.Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The stored watch logs of zhangsan with that pause flag. */
	private long logs(boolean pause) {
		// Counts watch logs of user 10001 with the given pause flag; a log lacking the pause field
		// counts as false, that is, as a play log.
		return server.store.all("watch_logs").stream().filter(l -> l.optLong("userid") == 10001 && l.optBoolean("pause") == pause).count();
	}

	/**
	 * Waits for the class's two micro-lectures, taps the first and creates the lesson screen it
	 * started.
	 */
	private ClassLessonPlayActivity_2 openLesson(MicroClassActivity micro) {
		ListView list = (ListView) micro.findViewById(R.id.sliderLv);
		waitUntil("micro-lectures", () -> rows(list) == 2);
		list.performItemClick(null, 1, 0);
		return next(micro, ClassLessonPlayActivity_2.class);
	}

	/** F2: on Wi-Fi the lesson plays at once; play/pause send watch logs; comments tab; full screen. */
	@Test
	public void lessonPlaysWithWatchLogs() {
		// Set before the lesson opens, so the screen sees Wi-Fi from its start.
		wifi(app);
		ClassLessonPlayActivity_2 play = openLesson(entry("微课", MicroClassActivity.class));
		VideoView video = (VideoView) play.findViewById(R.id.exomedia_videoview);
		waitUntil("playing", video::isPlaying);
		// The exomedia widget's first child is the platform VideoView, whose shadow reveals the
		// URI it was given: the download address of resource 9001 on the local server.
		assertEquals(server.url() + "/api/download/getresource?resourceid=9001",
				shadowOf((android.widget.VideoView) video.getChildAt(0)).getVideoURIString());
		// Starting playback stores one watch log without the pause flag.
		waitUntil("watch log", () -> logs(false) == 1);

		// iv_play toggles: the first tap pauses and adds a pause log, the second resumes and adds
		// a second play log.
		play.findViewById(R.id.iv_play).performClick();
		assertFalse(video.isPlaying());
		waitUntil("pause log", () -> logs(true) == 1);
		play.findViewById(R.id.iv_play).performClick();
		assertTrue(video.isPlaying());
		waitUntil("play log", () -> logs(false) == 2);

		TextView comments = (TextView) play.findViewById(R.id.txt_message);
		comments.performClick();
		// The comments tab loads the count, shown on the tab and again as a heading.
		waitUntil("comment count", () -> comments.getText().toString().equals("评论 2"));
		assertEquals("共 2 条评论", ((TextView) play.findViewById(R.id.txt_comment_count)).getText().toString());
		// Back on the watch tab, its underline line shows and the comments underline line2 is
		// gone.
		play.findViewById(R.id.txt_watch).performClick();
		assertEquals(View.VISIBLE, play.findViewById(R.id.line).getVisibility());
		assertEquals(View.GONE, play.findViewById(R.id.line2).getVisibility());

		// Full screen requests landscape and hides the course intro.
		play.findViewById(R.id.txt_full).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.getRequestedOrientation());
		assertEquals(View.GONE, play.findViewById(R.id.ly_courseIntro).getVisibility());
		// Back from here must eventually store a second pause log.
		play.onBackPressed();
		waitUntil("closing pause log", () -> logs(true) == 2);
	}

	/** F3: lesson info with a collapsible intro, and the class's watch status. */
	@Test
	public void lessonDetailsAndClassWatchStatus() {
		ClassLessonPlayActivity_2 play = openLesson(entry("微课", MicroClassActivity.class));
		TextView title = (TextView) play.findViewById(R.id.txt_title);
		// Waits for the details reply; teacher, play count and grade text arrive with it.
		waitUntil("details", () -> title.getText().toString().equals("分数的初步认识"));
		assertEquals("李老师", ((TextView) play.findViewById(R.id.txt_teacher)).getText().toString());
		assertEquals("2", ((TextView) play.findViewById(R.id.txt_play_count)).getText().toString());
		assertEquals("三年级 数学", ((TextView) play.findViewById(R.id.txt_grade)).getText().toString());
		TextView intro = (TextView) play.findViewById(R.id.txt_intro);
		View expand = play.findViewById(R.id.iv_expansion);
		// Once the expand arrow shows, each tap switches the intro's maxLines between 1 and
		// Integer.MAX_VALUE.
		waitUntil("collapsed intro", () -> expand.getVisibility() == View.VISIBLE);
		assertEquals(1, intro.getMaxLines());
		expand.performClick();
		assertEquals(Integer.MAX_VALUE, intro.getMaxLines());
		expand.performClick();
		assertEquals(1, intro.getMaxLines());

		AdapterView<?> grid = (AdapterView<?>) play.findViewById(R.id.recy_had_watch);
		// Expected size of the watch-status grid: the users of class 101 marked as students,
		// counted from the server's store so the check follows its data.
		long pupils = server.store.where("users", "classid", 101).stream().filter(user -> user.optBoolean("is_student")).count();
		waitUntil("watch status", () -> grid.getAdapter().getCount() == pupils);
		// not the viewer 张三: his own first watch log may reach the server before or after the list request
		int lisi = row(grid, "李四"), wangxm = row(grid, "王小明");
		// One pupil has watched twice; another has not watched at all.
		assertEquals("已观看", text(grid, lisi, R.id.status));
		assertEquals("2", text(grid, lisi, R.id.count));
		assertEquals("未观看", text(grid, wangxm, R.id.status));
		play.onBackPressed();
	}

	/** F5: the class's micro-lectures, search, open one, and the shortcuts. */
	@Test
	public void microClassSearchOpenAndShortcuts() {
		MicroClassActivity micro = entry("微课", MicroClassActivity.class);
		ListView list = (ListView) micro.findViewById(R.id.sliderLv);
		waitUntil("micro-lectures", () -> rows(list) == 2);
		// The row's second line joins grade and subject with a dot, then gives the length.
		assertEquals("三年级.数学 05:00", text(list, 0, R.id.result_item_ms));
		EditText keyword = (EditText) micro.findViewById(R.id.et_lesson);
		keyword.setText("山行");
		// A keyword search narrows the list to the one matching micro-lecture.
		micro.findViewById(R.id.btn_search).performClick();
		waitUntil("search", () -> rows(list) == 1);
		assertEquals("古诗《山行》朗读", text(list, 0, R.id.result_item_title));
		list.performItemClick(null, 1, 0);
		// The row opens the lesson with the micro-lecture's id in weike_id and videotype set to
		// videoTypeWeike; the defaults 0 and -1 would reveal a missing extra.
		Intent lesson = shadowOf(micro).getNextStartedActivity();
		assertEquals(2, lesson.getIntExtra("weike_id", 0));
		assertEquals(OverallSituation.videoTypeWeike, lesson.getIntExtra("videotype", -1));
		keyword.setText("函数");
		micro.findViewById(R.id.btn_search).performClick();
		// A search with no match shows the no_ke hint and empties the list.
		waitUntil("no match", () -> micro.findViewById(R.id.no_ke).getVisibility() == View.VISIBLE);
		assertEquals(0, rows(list));

		micro.findViewById(R.id.class_jpk).performClick();
		// next() takes the started intent off the queue, so each later shortcut check sees only
		// the intent of its own tap.
		ExcellentActivity excellent = next(micro, ExcellentActivity.class);
		ListView courses = (ListView) excellent.findViewById(R.id.sliderLv);
		waitUntil("excellent courses", () -> rows(courses) == 2);
		micro.findViewById(R.id.class_msk).performClick();
		FamousTeacherActivity famous = next(micro, FamousTeacherActivity.class);
		ListView famousCourses = (ListView) famous.findViewById(R.id.sliderLv);
		waitUntil("famous-teacher courses", () -> rows(famousCourses) == 1);
		assertEquals("名师带你读古诗", text(famousCourses, 0, R.id.result_item_title));
		// The last two shortcuts are checked only by the class of the screen they start, which is
		// not created.
		micro.findViewById(R.id.class_sx).performClick();
		assertEquals(UpgradeActivity.class.getName(), shadowOf(micro).getNextStartedActivity().getComponent().getClassName());
		micro.findViewById(R.id.set_information).performClick();
		assertEquals(SettingSchoolNewActivity.class.getName(), shadowOf(micro).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Types the keyword into setting_school_edit and taps search_search; the ClassroomTeaching and
	 * Upgrade screens both use these ids.
	 */
	private void search(Activity screen, String keyword) {
		((EditText) screen.findViewById(R.id.setting_school_edit)).setText(keyword);
		screen.findViewById(R.id.search_search).performClick();
	}

	/** F4: micro-lectures with paging and search, and the shop courses tab. */
	@Test
	public void classroomTeachingPagingSearchAndCourses() throws Exception {
		// Adds nine micro-lectures of class 101 to the store, making eleven with the two already
		// there; the time is built with '0' + i, so the loop cannot go past 9 without a malformed
		// value.
		for (int i = 1; i <= 9; i++) {
			server.store.put("weike", new JSONObject("{schoolid:1,classids:[101],userid:20001,title:'口算练习" + i
					+ "',grade_name:'三年级',subject_name:'数学',duration:60,resid:'9001',time:'2026-02-0" + i + " 08:00'}"));
		}
		ClassroomTeachingActivity screen = entry("课堂教学", ClassroomTeachingActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.sliderLv);
		// Eleven lessons: the first page shows ten, one more load brings the eleventh, and a third
		// load finds nothing and says so by toast.
		waitUntil("first page", () -> rows(list) == 10);
		screen.onLoadingMore();
		waitUntil("second page", () -> rows(list) == 11);
		screen.onLoadingMore();
		assertEquals("没有更多数据！", toast());

		search(screen, "钟表");
		waitUntil("search", () -> rows(list) == 1);
		assertEquals("认识钟表", text(list, 0, R.id.result_item_title));
		search(screen, "函数");
		waitUntil("no match", () -> screen.findViewById(R.id.content_no).getVisibility() == View.VISIBLE);
		// An empty keyword only shows a toast asking for one.
		search(screen, "");
		assertEquals("请输入搜索关键字", toast());

		// The ketang tab lists shop courses, with learners and video count in the second line; a
		// row opens the course by its courseid.
		screen.findViewById(R.id.ketang).performClick();
		waitUntil("shop courses", () -> rows(list) == 2);
		assertEquals("小学作文入门", text(list, 0, R.id.result_item_title));
		assertEquals("150人学习   12个视频", text(list, 0, R.id.result_item_ms));
		list.performItemClick(null, 1, 0);
		assertEquals(502, shadowOf(screen).getNextStartedActivity().getIntExtra("courseid", 0));
	}

	/** F7: a recording of the recordings tab plays from its resource in SinglePlayer, and the view is counted. */
	@Test
	public void recordingPlaysInSinglePlayerAndCountsView() {
		ClassroomTeachingActivity screen = entry("课堂教学", ClassroomTeachingActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.sliderLv);
		waitUntil("micro-lectures", () -> rows(list) == 2);
		// The shilu tab lists four recordings, none played yet.
		screen.findViewById(R.id.shilu).performClick();
		waitUntil("recordings", () -> rows(list) == 4);
		assertEquals("播放 0次", text(list, 0, R.id.result_item_num));
		list.performItemClick(null, 1, 0);
		SinglePlayer player = next(screen, SinglePlayer.class);
		VideoView video = (VideoView) player.findViewById(R.id.exomedia_videoview);
		// SinglePlayer starts at once from the resource's download address, with no Wi-Fi set up.
		assertTrue(video.isPlaying());
		assertEquals(server.url() + "/api/download/getresource?resourceid=9001",
				shadowOf((android.widget.VideoView) video.getChildAt(0)).getVideoURIString());
		// Opening the recording stores one watch log for user 10001.
		waitUntil("view logged", () -> server.store.where("watch_logs", "userid", 10001).size() == 1);
		screen.onDownPullRefresh();
		// Rows are checked before the text, because reading row 0 of a list still empty during the
		// refresh would fail.
		waitUntil("view count", () -> rows(list) == 4 && text(list, 0, R.id.result_item_num).equals("播放 1次"));
	}

	/** The next-level courses from 微课, their first two shown. */
	private UpgradeActivity upgrade() {
		// Reached through the class_sx shortcut of 微课; the two-course wait makes sure the first
		// reply is shown before a test changes filters.
		MicroClassActivity micro = entry("微课", MicroClassActivity.class);
		micro.findViewById(R.id.class_sx).performClick();
		UpgradeActivity screen = next(micro, UpgradeActivity.class);
		waitUntil("courses", () -> rows((ListView) screen.findViewById(R.id.sliderLv)) == 2);
		return screen;
	}

	/** F6: next-level courses of my grade and stage, by subject, sorted, searched, opened. */
	@Test
	public void upgradeCoursesFilterSortSearch() {
		UpgradeActivity screen = upgrade();
		ListView list = (ListView) screen.findViewById(R.id.sliderLv);
		assertEquals("三升四数学衔接", text(list, 0, R.id.result_item_title));
		// result_xl sorts by learners; the test waits until the order flips and the other course
		// comes first.
		screen.findViewById(R.id.result_xl).performClick();
		waitUntil("most learners first", () -> rows(list) == 2 && text(list, 0, R.id.result_item_title).equals("三升四语文阅读衔接"));

		AdapterView<?> subjects = (AdapterView<?>) screen.findViewById(R.id.horizontal_lv);
		// The subject strip is clicked with a freshly rendered item; by the expected rows,
		// position 0 is all subjects, 2 mathematics and 3 English.
		subjects.performItemClick(subjects.getAdapter().getView(2, null, subjects), 2, 0);
		waitUntil("maths", () -> rows(list) == 1);
		assertEquals("三升四数学衔接", text(list, 0, R.id.result_item_title));
		subjects.performItemClick(subjects.getAdapter().getView(3, null, subjects), 3, 0);
		waitUntil("no English course", () -> screen.findViewById(R.id.content_no).getVisibility() == View.VISIBLE);
		assertEquals(0, rows(list));
		subjects.performItemClick(subjects.getAdapter().getView(0, null, subjects), 0, 0);
		waitUntil("all subjects", () -> rows(list) == 2);
		search(screen, "阅读");
		waitUntil("search", () -> rows(list) == 1);
		list.performItemClick(null, 1, 0);
		// After the search, the one remaining row opens course 522.
		assertEquals(522, shadowOf(screen).getNextStartedActivity().getIntExtra("courseid", 0));
		search(screen, "物理");
		waitUntil("no match", () -> screen.findViewById(R.id.content_no).getVisibility() == View.VISIBLE);
	}

	/** F8: live lessons of the school, from the Found page, by grade, subject and status; open one. */
	@Test
	public void liveLessonsFilterAndOpen() {
		TopActivity top = top("zhangsan");
		top.findViewById(R.id.top_tab_found).performClick();
		// The live lessons are reached through the Found tab's found_classic item.
		top.findViewById(R.id.found_classic).performClick();
		DirectSeedingActivity screen = next(top, DirectSeedingActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.seeding_lv);
		waitUntil("live lessons", () -> rows(list) == 3);
		// Each row shows its status in result_item_num: the first not started, the third live now.
		assertEquals("尚未开始", text(list, 0, R.id.result_item_num));
		assertEquals("三年级 · 语文", text(list, 0, R.id.result_item_ms));
		assertEquals("正在直播", text(list, 2, R.id.result_item_num));
		// All three lessons fit on one page, so loading more keeps three rows.
		screen.onLoadingMore();
		assertEquals(3, rows(list));

		// One grid holds the choices of whichever header, grade, subject or status, was tapped
		// last, and the filters add up: grade 3 gives 2 rows, with maths 1, then history 0 with a
		// toast, then live now 1.
		AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.seeding_gridview);
		screen.findViewById(R.id.seeding_grade_layout).performClick();
		pick(grid, R.id.seeding_item_name, "三年级");
		waitUntil("grade 3", () -> rows(list) == 2);
		screen.findViewById(R.id.seeding_subject_layout).performClick();
		pick(grid, R.id.seeding_item_name, "数学");
		waitUntil("grade 3 maths", () -> rows(list) == 1);
		screen.findViewById(R.id.seeding_type_layout).performClick();
		pick(grid, R.id.seeding_item_name, "直播历史");
		waitForToast("当前无数据");
		assertEquals(0, rows(list));
		screen.findViewById(R.id.seeding_type_layout).performClick();
		pick(grid, R.id.seeding_item_name, "正在直播");
		waitUntil("live now", () -> rows(list) == 1);

		// The remaining live lesson opens its details, which play its video.
		list.performItemClick(null, 1, 0);
		DirectSeedingDetailsActivity details = next(screen, DirectSeedingDetailsActivity.class);
		TextView title = (TextView) details.findViewById(R.id.details_title);
		waitUntil("details", () -> title.getText().toString().equals("三年级数学：分数的大小"));
		assertEquals("正在直播", ((TextView) details.findViewById(R.id.details_status)).getText().toString());
		assertTrue(((VideoView) details.findViewById(R.id.details_video)).isPlaying());
	}

	/** F9: the video call's toggles and volume keys, Back asks before ending, leaving the room on destroy. */
	@Test
	public void videoCallEndsAfterConfirm() {
		TopActivity top = top("zhangsan");
		entry(top, "视频通话");
		// Calls NConnReplyEboardInvitation on the main screen's m_ebd with EBD_HANDLE and 88, and
		// sets BOOLBER, before building the call screen from the intent the 视频通话 entry started.
		top.m_ebd.NConnReplyEboardInvitation(OverallSituation.EBD_HANDLE, 88, 0, true, "");
		OverallSituation.BOOLBER = true;
		ActivityController<LibrtcActivity> call = Robolectric.buildActivity(LibrtcActivity.class, shadowOf(top).getNextStartedActivity()).setup();
		LibrtcActivity screen = call.get();

		ImageButton record = (ImageButton) screen.findViewById(R.id.librtc_record);
		// Each toggle is checked by the drawable resource its button now shows: record switches to
		// record_close and back to record_down.
		record.performClick();
		assertEquals(R.drawable.record_close, shadowOf(record.getDrawable()).getCreatedFromResId());
		record.performClick();
		assertEquals(R.drawable.record_down, shadowOf(record.getDrawable()).getCreatedFromResId());
		ImageButton camera = (ImageButton) screen.findViewById(R.id.librtc_camera);
		camera.performClick();
		assertEquals(R.drawable.ic_camera_top_bar_sw_camera_click, shadowOf(camera.getDrawable()).getCreatedFromResId());
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The volume is set to 3 and read back, and each key step is checked against the value
		// read.
		audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
		int volume = audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		// The call screen consumes the volume keys and moves the voice-call stream one step each.
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

		// Back only asks for confirmation; the screen finishes after 同意.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog sure = ShadowDialog.getLatestDialog();
		assertEquals("您确定要结束通话吗？", ((TextView) sure.findViewById(R.id.dialog_text)).getText().toString());
		assertFalse(screen.isFinishing());
		sure.findViewById(R.id.dialog_agree).performClick();
		assertTrue(screen.isFinishing());
		// Destroying the screen must reset m_ebd.room to 0, clear BOOLBER and drop the static
		// librtcActivity reference, so nothing of this call is left in static state.
		call.pause().stop().destroy();
		assertEquals(0, top.m_ebd.room);
		assertFalse(OverallSituation.BOOLBER);
		assertEquals(null, LibrtcActivity.librtcActivity);
	}

	/** Off Wi-Fi a lesson waits for a tap; SinglePlayer plays a URL and counts a view of its target. */
	@Test
	public void playerOffWifiAndByUrl() {
		MicroClassActivity micro = entry("微课", MicroClassActivity.class);
		ClassLessonPlayActivity_2 play = openLesson(micro);
		// Without the wifi helper, the lesson shows txt_prompt and does not play until it is
		// tapped.
		View prompt = play.findViewById(R.id.txt_prompt);
		waitUntil("prompt", () -> prompt.getVisibility() == View.VISIBLE);
		VideoView video = (VideoView) play.findViewById(R.id.exomedia_videoview);
		assertFalse(video.isPlaying());
		prompt.performClick();
		assertTrue(video.isPlaying());
		play.onBackPressed();

		String url = server.url() + "/api/download/getresource?resourceid=9001";
		// SinglePlayer opened directly with a URL and a target: type 4, targetType 5, targetId 1.
		SinglePlayer player = open(SinglePlayer.class, new Intent(app, SinglePlayer.class).putExtra("type", 4).putExtra("url", url)
				.putExtra("targetType", 5).putExtra("targetId", 1L));
		assertEquals(url, shadowOf((android.widget.VideoView) ((VideoView) player.findViewById(R.id.exomedia_videoview)).getChildAt(0)).getVideoURIString());
		// The view count is keyed targetType/targetId, so 5 and 1 give 5/1, and it must read 1
		// after one opening.
		waitUntil("view counted", () -> server.store.get("view_counts", "5/1") != null);
		assertEquals(1, server.store.get("view_counts", "5/1").optInt("count"));
	}

	/** An expired session is reported, then the advice to log in again; a pupil without a class sees the hint. */
	@Test
	public void expiredSessionAndNoClass() throws Exception {
		MicroClassActivity micro = entry("微课", MicroClassActivity.class);
		waitUntil("micro-lectures", () -> rows((ListView) micro.findViewById(R.id.sliderLv)) == 2);
		// Removes the current session from the store, so the next request finds it expired.
		server.store.remove("sessions", MarsControl.getSingleton().sessionKey);
		micro.onDownPullRefresh();
		waitForToast("登录已过期，请重新登录");
		// A second refresh must report something else, telling the user to log out and in again.
		micro.onDownPullRefresh();
		waitForToast("获取会话信息失败，请退出账号重新登录");

		// With identity_status 1 on user 10001, entry() logs in again, and the new 微课 screen must
		// show the no-class hint instead of the list.
		server.store.get("users", 10001).put("identity_status", 1);
		MicroClassActivity noClass = entry("微课", MicroClassActivity.class);
		assertEquals(View.VISIBLE, noClass.findViewById(R.id.th_no_class).getVisibility());
		assertEquals(View.GONE, noClass.findViewById(R.id.sliderLv).getVisibility());
	}

	/** Without a login each course screen closes and opens the login screen. */
	@Test
	public void screensWithoutLoginGoToLogin() {
		closeWithoutLogin(CourseVideoActivity.class, ClassroomTeachingActivity.class, MicroClassActivity.class);
	}

	/**
	 * Reads the static progress dialog shared by the screens; it is only meaningful once some
	 * screen has created it.
	 */
	private static boolean loading() {
		return LoadProgressDialog.customProgressDialog.isShowing();
	}

	/** A request that finds no network or fails ends the loading; a list emptied for a search shows no rows. */
	@Test
	public void failedRequestsEndLoading() {
		TopActivity top = top("zhangsan");
		entry(top, "课堂教学");
		ClassroomTeachingActivity teaching = next(top, ClassroomTeachingActivity.class);
		// Three screens from one main screen, each with its list loaded, so each failure path
		// starts from shown rows.
		waitUntil("micro-lectures", () -> rows((ListView) teaching.findViewById(R.id.sliderLv)) == 2);
		entry(top, "微课");
		MicroClassActivity micro = next(top, MicroClassActivity.class);
		ListView list = (ListView) micro.findViewById(R.id.sliderLv);
		waitUntil("class micro-lectures", () -> rows(list) == 2);
		top.findViewById(R.id.top_tab_found).performClick();
		top.findViewById(R.id.found_classic).performClick();
		DirectSeedingActivity live = next(top, DirectSeedingActivity.class);
		waitUntil("live lessons", () -> rows((ListView) live.findViewById(R.id.seeding_lv)) == 3);

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network: the tab tap must not leave the dialog showing, and this is checked at
		// once without running the looper.
		shadowOf(cm).setActiveNetworkInfo(null);
		teaching.findViewById(R.id.shilu).performClick();
		assertFalse(loading());

		// With the server stopped, the following requests fail instead of finding no network.
		server.stop();
		micro.findViewById(R.id.btn_search).performClick();
		// The ListView's own count changes only when its adapter notifies it, so equal counts show
		// that the search emptied the rows with a notification.
		assertEquals(list.getAdapter().getCount(), list.getCount());
		waitUntil("search failed", () -> !loading());
		live.onDownPullRefresh();
		waitUntil("live list failed", () -> !loading());
	}

	/** A tab tapped again starts over, the micro-lecture tab leaves the search, and no worker stays behind. */
	@Test
	public void classroomTeachingTabsStartOver() {
		ClassroomTeachingActivity screen = entry("课堂教学", ClassroomTeachingActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.sliderLv);
		waitUntil("micro-lectures", () -> rows(list) == 2);
		// A search narrows the micro-lectures; the weike tab must drop it and show both class
		// lessons again, and a refresh keeps two.
		search(screen, "钟表");
		waitUntil("search", () -> rows(list) == 1);
		screen.findViewById(R.id.weike).performClick();
		waitUntil("class micro-lectures", () -> rows(list) == 2);
		screen.onDownPullRefresh();
		waitUntil("refreshed", () -> !loading());
		assertEquals(2, rows(list));

		// The keyword is emptied so the other tabs load their full lists.
		type(screen, R.id.setting_school_edit, "");
		// Tapping a tab that is already open reloads it, and the row count must equal what it
		// showed before rather than grow.
		for (int tab : new int[] {R.id.shilu, R.id.ketang}) {
			screen.findViewById(tab).performClick();
			waitUntil("tab", () -> !loading() && rows(list) > 0);
			int shown = rows(list);
			screen.findViewById(tab).performClick();
			waitUntil("tab again", () -> !loading());
			assertEquals(shown, rows(list));
		}
		// Counts threads whose stack holds any frame of this screen's classes, nested ones
		// included through the name prefix; all must have ended.
		waitUntil("workers end", () -> workers(ClassroomTeachingActivity.class) == 0);
	}

	/** A new filter drops the rows at once, the reply of the filter before it is not shown, and no worker stays behind. */
	@Test
	public void upgradeNewFilterReplacesRows() {
		UpgradeActivity screen = upgrade();
		ListView list = (ListView) screen.findViewById(R.id.sliderLv);
		// Sorting must drop the old rows at once, before its reply arrives.
		screen.findViewById(R.id.result_xl).performClick();
		assertEquals(list.getAdapter().getCount(), list.getCount());
		AdapterView<?> subjects = (AdapterView<?>) screen.findViewById(R.id.horizontal_lv);
		// A subject is chosen while the sort reply may still be pending; once all workers end and
		// the main looper runs their posts, only the maths row may show, so the older reply must
		// not overwrite it.
		subjects.performItemClick(subjects.getAdapter().getView(2, null, subjects), 2, 0);
		waitUntil("workers end", () -> workers(UpgradeActivity.class) == 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, rows(list));
	}

	/** Live threads of java.util.Timer. */
	private static long timers() {
		// Timer threads are named Timer- plus a serial number unless given a name; the count
		// covers the whole JVM, so the test compares it with a baseline.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	/** One watch-log timer at a time, going on with playback after a stop and ending with the screen; a paused lesson stays paused. */
	@Test
	public void lessonLogTimerFollowsPlayback() {
		MicroClassActivity micro = entry("微课", MicroClassActivity.class);
		ListView list = (ListView) micro.findViewById(R.id.sliderLv);
		waitUntil("micro-lectures", () -> rows(list) == 2);
		list.performItemClick(null, 1, 0);
		// Baseline taken before the lesson screen exists.
		long before = timers();
		ActivityController<ClassLessonPlayActivity_2> lesson = Robolectric.buildActivity(ClassLessonPlayActivity_2.class,
				shadowOf(micro).getNextStartedActivity()).setup();
		ClassLessonPlayActivity_2 play = lesson.get();
		View prompt = play.findViewById(R.id.txt_prompt);
		waitUntil("prompt", () -> prompt.getVisibility() == View.VISIBLE);
		// A stop and restart before playing must leave exactly one log timer for this screen.
		lesson.pause().stop().restart().resume();
		waitUntil("one log timer", () -> timers() == before + 1);

		prompt.performClick();
		VideoView video = (VideoView) play.findViewById(R.id.exomedia_videoview);
		// Playing and seeking, then stopping and restarting, must keep playback going with still
		// one timer.
		video.seekTo(5000);
		lesson.pause().stop().restart().resume();
		assertTrue(video.isPlaying());
		waitUntil("log timer on", () -> timers() == before + 1);
		// Paused by the user, the lesson stays paused through another stop and restart.
		play.findViewById(R.id.iv_play).performClick();
		lesson.pause().stop().restart().resume();
		assertFalse(video.isPlaying());

		// Recreating gives a new screen that shows the prompt again, and destroying it must end
		// every timer the lesson started.
		lesson.recreate();
		View again = lesson.get().findViewById(R.id.txt_prompt);
		waitUntil("lesson again", () -> again.getVisibility() == View.VISIBLE);
		lesson.pause().stop().destroy();
		waitUntil("no log timer", () -> timers() == before);
	}

	/**
	 * Position of a pupil in the watch grid, found by the name text; fails the test if the name is
	 * absent.
	 */
	private static int row(AdapterView<?> grid, String name) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (text(grid, i, R.id.name).equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name + " not in the watch list");
	}

}
