/*
 * Robolectric tests of the student and teacher seatwork screens: class checks, timed tests, smart
 * homework, classroom tasks and the wrong-question book. Each test logs in, opens an entry of the
 * main screen, and builds every screen started after that from the intent the app actually sent,
 * through screen, which also records the controller so closeScreens can destroy it afterwards. The
 * server store is seeded where a case needs it (extra checks, back-dated start times, a service
 * marked down, removed questions) and read back to check what a submit or publish wrote. Web pages
 * are checked through the WebView's last loaded URL, fetched with get, and their JavaScript bridge
 * is called directly.
 */
package com.syderen.seatwork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cfwf.cb.usemars.MarsControl;
import com.dalrilio.ChurchWork2Activity;
import com.dalrilio.ChurchWorkActivity;
import com.dalrilio.ChurchWorkWeb2Activity;
import com.dalrilio.ChurchWorkWebActivity;
import com.dalrilio.ClassCheckActivity;
import com.dalrilio.ClassroomTask_3Activity;
import com.dalrilio.InterspaceActivity;
import com.dalrilio.QuestionBankActivity_2;
import com.dalrilio.TopActivity;
import com.dalrilio.WorkErrorSubjectActivity;
import com.renlelin.util.DrawableArray;
import com.renlelin.util.JavaScriptChurchWork;
import com.renlelin.util.LoadProgressDialog;
import com.syderen.AppTestBase;
import com.syderen.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs E1–E6 and J3: class checks, timed tests, smart homework, classroom tasks and the wrong-question book. */
public class SeatworkTest extends AppTestBase {

	/** Screens opened by the tests, destroyed afterwards so that none stays on the event bus. */
	private final List<ActivityController<?>> screens = new ArrayList<>();

	@After
	public void closeScreens() {
		// Destroys in reverse order of opening, so later screens go before the ones that started
		// them, and skips screens a test already destroyed itself.
		for (int i = screens.size() - 1; i >= 0; i--) {
			if (!screens.get(i).get().isDestroyed()) {
				screens.get(i).destroy();
			}
		}
	}

	/** Opens the main screen's entry of that name. */
	private <T extends Activity> T entry(TopActivity top, String name, Class<T> screen) {
		// Taps the named entry, then builds the activity that the tap started; screen fails if
		// that activity has another class.
		entry(top, name);
		return screen(top, screen).get();
	}

	/** The screen that activity started, created and shown. */
	private <T extends Activity> ActivityController<T> screen(Activity from, Class<T> screen) {
		// Takes the intent the screen actually started and checks its target class; the new screen
		// is built from that same intent, so the extras set by the list click reach it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup runs the activity through create, start and resume and makes it visible, so its
		// views and first web loads exist when the test reads them.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		// Registering the controller lets closeScreens destroy it after the test.
		screens.add(controller);
		return controller;
	}

	private static String url(Activity screen, int webId) {
		// The last URL loaded into that WebView, javascript: URLs included, which is how the page
		// calls made by a screen are observed.
		return shadowOf((WebView) screen.findViewById(webId)).getLastLoadedUrl();
	}

	private static JavaScriptChurchWork bridge(Activity screen, int webId) {
		// The object the screen registered under javaScriptChurchWork; calling its methods
		// directly plays the page's part.
		return (JavaScriptChurchWork) shadowOf((WebView) screen.findViewById(webId)).getJavascriptInterface("javaScriptChurchWork");
	}

	private static void waitToast(String text) {
		// Polls because the toast often follows a network reply.
		waitUntil(text, () -> ShadowToast.showedToast(text));
	}

	/** The adapter of a list without its refresh header and footer. */
	private static Adapter rows(ListView list) {
		// The list wraps its adapter with refresh header and footer views, so row counts come from
		// the wrapped adapter; for the same reason clicks use position 1 for the first row and 2
		// for the second.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The row of a list adapter drawn as the user sees it. */
	private static View row(Adapter adapter, int i, ViewGroup parent) {
		// Builds a fresh row with no recycled view, so its texts reflect the adapter's current
		// data.
		return adapter.getView(i, null, parent);
	}

	private JSONObject result(int work, int user) {
		// Results are keyed by work id and user id joined with an underscore, as in "1_10001".
		return server.store.get("seatwork_results", work + "_" + user);
	}

	private void addChecks(int n, int subjectid) throws Exception {
		// Every new check gets the current minute as its time, so it falls inside the current
		// school year and term filter used in classChecks.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		for (int i = 0; i < n; i++) {
			// Each check is type 3, from teacher 20001 to class 101, with one question and a 300
			// second limit; titles run from 单词0 to 单词(n-1).
			server.store.put("seatworks", new JSONObject().put("worktype", 3).put("teacherid", 20001).put("schoolid", 1).put("grade", 3)
					.put("classids", new JSONArray().put(101)).put("send_to", "3年级2班").put("subjectid", subjectid)
					.put("title", "单词" + i).put("questions", new JSONArray().put(103)).put("time_limit_sec", 300).put("datetime", now));
		}
	}

	private void pickInGrid(ClassCheckActivity screen, String name) {
		// Opens the grade/subject grid, then builds each cell and clicks the text of the first one
		// that matches.
		screen.findViewById(R.id.result_grade_layout).performClick();
		ViewGroup grid = (ViewGroup) screen.findViewById(R.id.grade_subject);
		Adapter cells = ((GridView) grid).getAdapter();
		for (int i = 0; i < cells.getCount(); i++) {
			View cell = row(cells, i, grid);
			if (text(cell, R.id.grade_text).equals(name)) {
				cell.findViewById(R.id.grade_text).performClick();
				return;
			}
		}
		throw new AssertionError("no cell " + name);
	}

	/** Picks a school year (0 = all) and term in the dialog of select_school_year. */
	private static void pickTerm(Activity screen, int year, int term) {
		screen.findViewById(R.id.select_school_year).performClick();
		// The dialog is read by position: the first child holds the year picker then the term
		// picker, and the second child's second view is the confirm button.
		ViewGroup root = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		((NumberPicker) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).setValue(year);
		((NumberPicker) ((ViewGroup) root.getChildAt(0)).getChildAt(1)).setValue(term);
		((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick();
	}

	/** E1 + J3: a student's class checks paged by 15, load more (a refused one asks again), school year/term and subject filters, open one (Interspace 9). */
	@Test
	public void classChecks() throws Exception {
		// Sixteen new checks overflow the first page of 15; after load more there are 18 rows, two
		// of them from the existing data.
		addChecks(16, 3);
		ClassCheckActivity checks = entry(top("zhangsan"), "课堂检测", ClassCheckActivity.class);
		ListView list = (ListView) checks.findViewById(R.id.work_list);
		waitUntil("first page", () -> rows(list).getCount() == 15);
		View first = row(rows(list), 0, list);
		// Newest first: 单词15 heads the list, not yet done, with its subject's drawable from
		// SUBJECT_RES_IDS_new as head image.
		assertEquals("单词15", text(first, R.id.churchwork_name));
		assertEquals("未做", text(first, R.id.churchwork_state));
		assertEquals(DrawableArray.SUBJECT_RES_IDS_new[1], shadowOf(first.findViewById(R.id.churchwork_head).getBackground()).getCreatedFromResId());
		// An expired session key makes load more fail: the timeout toast shows and the progress
		// dialog closes, and with the key restored the same call loads the second page.
		String session = MarsControl.getSingleton().sessionKey;
		MarsControl.getSingleton().sessionKey = "expired";
		checks.onLoadingMore();
		waitToast("网络超时！");
		assertFalse(LoadProgressDialog.customProgressDialog.isShowing());
		MarsControl.getSingleton().sessionKey = session;
		checks.onLoadingMore();
		waitUntil("second page", () -> rows(list).getCount() == 18);

		// this school year and term (the picker's first year; term 2 from February to August): only the new checks, from page 1
		int month = Calendar.getInstance().get(Calendar.MONTH);
		// Calendar months count from 0, so in March (MONTH 2) the term index is 1 and in October
		// (MONTH 9) it is 0.
		pickTerm(checks, 1, month >= Calendar.FEBRUARY && month < Calendar.SEPTEMBER ? 1 : 0);
		// Changing a filter restarts from page 1, so only 15 of the 16 new checks show.
		waitUntil("this term", () -> rows(list).getCount() == 15);
		pickInGrid(checks, "语文");
		waitUntil("no Chinese check this term", () -> checks.findViewById(R.id.content_no).getVisibility() == View.VISIBLE);
		pickTerm(checks, 0, 0);
		// All years with 语文 still selected brings back the one older check, already done.
		waitUntil("all years", () -> rows(list).getCount() == 1);
		View done = row(rows(list), 0, list);
		assertEquals("近义词检测", text(done, R.id.churchwork_name));
		assertEquals("已完成", text(done, R.id.churchwork_state));
		assertEquals(DrawableArray.SUBJECT_RES_IDS_new[0], shadowOf(done.findViewById(R.id.churchwork_head).getBackground()).getCreatedFromResId());

		// Position 1 is the first row because of the refresh header.
		list.performItemClick(null, 1, 1);
		InterspaceActivity detail = screen(checks, InterspaceActivity.class).get();
		assertEquals("课堂检测", text(detail, R.id.main_header_name));
		String url = url(detail, R.id.interspace_web);
		// The detail page URL carries the check's item id and work type 3; fetched, it shows a
		// score of 0.
		assertTrue(url, url.contains("getSeatWorkDetailForStudent") && url.contains("itemid=3") && url.endsWith("WorkType=3"));
		assertTrue(get(url).contains("得分：0分"));
	}

	/** E2 + E6: a timed test from the work list: begin (408), countdown, the page's submit through the bridge (409), score and detail page. */
	@Test
	public void timedTest() throws Exception {
		ChurchWorkActivity works = entry(top("zhangsan"), "检测作业", ChurchWorkActivity.class);
		ListView list = (ListView) works.findViewById(R.id.work_list);
		waitUntil("tests", () -> rows(list).getCount() == 1);
		assertEquals("未做", text(row(rows(list), 0, list), R.id.churchwork_state));
		list.performItemClick(null, 1, 1);
		ChurchWorkWebActivity test = screen(works, ChurchWorkWebActivity.class).get();
		// Opening a test registers its start, which the server keeps as start_ms in the result.
		waitToast("开始答题");
		assertTrue(result(1, 10001).has("start_ms"));
		String url = url(test, R.id.work_webview);
		assertTrue(url, url.contains("getQuestionList") && url.contains("itemid=1"));
		assertTrue(get(url).contains("12×3=？"));
		// The countdown text is only set after the start reply, hence the wait.
		waitUntil("countdown", () -> text(test, R.id.work_web_time).startsWith("还剩"));

		JavaScriptChurchWork js = bridge(test, R.id.work_webview);
		js.answer_dialog();
		// Agreeing to answer_dialog's confirmation makes the screen ask the page for its answers
		// by loading javascript:getstrid().
		agree();
		assertEquals("javascript:getstrid()", url(test, R.id.work_webview));
		// Answers go in as id:answer pairs split by ~; here 201:A~202:A scores 50, while in
		// timedTestRules 201:A~202:B scores 100.
		js.subject_answer("201:A~202:A");
		waitToast("提交成功");
		// After a successful submit the same screen switches title, shows the score, loads the
		// class's detail page, and the list row behind it turns to done.
		assertEquals("课后诊断", text(test, R.id.main_header_name));
		assertEquals("得分: 50分", text(test, R.id.work_web_time));
		url = url(test, R.id.work_webview);
		assertTrue(url, url.contains("getSeatWorkDetailForStudent") && url.contains("classid=101"));
		assertTrue(get(url).contains("得分：50分"));
		assertEquals(50, result(1, 10001).getInt("score"));
		assertEquals("已完成", text(row(rows(list), 0, list), R.id.churchwork_state));
		test.findViewById(R.id.main_header_back).performClick();
		assertTrue(test.isFinishing());
	}

	/** E3 + E6: smart homework: back asks first; no answer is refused, then answered, scored and shown with its detail page. */
	@Test
	public void smartHomework() throws Exception {
		ChurchWork2Activity works = entry(top("zhangsan"), "智慧作业", ChurchWork2Activity.class);
		ListView list = (ListView) works.findViewById(R.id.work_list);
		// Two homework rows; the second, not yet done, is clicked at position 2 because of the
		// header.
		waitUntil("homework", () -> rows(list).getCount() == 2);
		assertEquals("未做", text(row(rows(list), 1, list), R.id.churchwork_state));
		list.performItemClick(null, 2, 2);
		ChurchWorkWeb2Activity work = screen(works, ChurchWorkWeb2Activity.class).get();
		String url = url(work, R.id.work_webview);
		assertTrue(url, url.contains("itemid=2") && url.endsWith("WorkType=2"));
		assertTrue(get(url).contains("answer_dialog2()"));
		// A full back press, down then up, opens a confirm dialog instead of leaving the work.
		work.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		work.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(work.isFinishing());

		JavaScriptChurchWork js = bridge(work, R.id.work_webview);
		js.answer_dialog2();
		agree();
		assertEquals("javascript:getstrid2()", url(work, R.id.work_webview));
		// Empty answers are refused with a failure toast and no result is stored for work 2.
		js.subject_answer2("101:~102:");
		waitToast("提交失败！");
		assertNull(result(2, 10001));

		js.subject_answer2("101:A~102:A");
		waitUntil("score", () -> text(work, R.id.work_web_time).equals("得分: 50分"));
		assertEquals("智慧作业", text(work, R.id.main_header_name));
		assertTrue(get(url(work, R.id.work_webview)).contains("得分：50分"));
		assertEquals(50, result(2, 10001).getInt("score"));
		assertEquals("已完成", text(row(rows(list), 1, list), R.id.churchwork_state));
	}

	/** The item button of a data-bound grid cell with that text. */
	private static View cell(GridView grid, String name) {
		// Builds each grid cell fresh and returns its first child, the clickable text whose
		// selection state the tests read.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView button = (TextView) ((ViewGroup) grid.getAdapter().getView(i, null, grid)).getChildAt(0);
			if (button.getText().toString().equals(name)) {
				return button;
			}
		}
		throw new AssertionError("no cell " + name);
	}

	/** E4: the teacher's classroom task: checks, time limit 1–999, classes of one grade, questions from the bank, publish (405; a refused one can be sent again). */
	@Test
	public void classroomTask() throws Exception {
		ChurchWorkActivity works = entry(top("liteacher"), "检测作业", ChurchWorkActivity.class);
		ListView list = (ListView) works.findViewById(R.id.work_list);
		waitUntil("sent tests", () -> rows(list).getCount() == 1);
		works.findViewById(R.id.main_header_right).performClick();
		ActivityController<ClassroomTask_3Activity> controller = screen(works, ClassroomTask_3Activity.class);
		ClassroomTask_3Activity task = controller.get();
		// The form's views are reached by position: child 1 is the subject grid and child 2 the
		// class grid.
		ViewGroup form = (ViewGroup) ((ViewGroup) task.findViewById(android.R.id.content)).getChildAt(0);
		GridView classes = (GridView) form.getChildAt(2);
		// 语文 is selected from the start.
		assertTrue(cell((GridView) form.getChildAt(1), "语文").isSelected());

		// Before a class is chosen, both submit and question choice are refused with a toast.
		task.findViewById(R.id.classroom_submit).performClick();
		assertEquals("请先选择要发送的班级", toast());
		task.findViewById(R.id.classroom_topic).performClick();
		assertEquals("请先选择科目和班级", toast());
		EditText minutes = (EditText) task.findViewById(R.id.classroom_second_edit);
		// The minutes field clamps as it changes: 1000 becomes 999 and 0 becomes 1, each with a
		// toast.
		minutes.setText("1000");
		assertEquals("999", minutes.getText().toString());
		assertEquals("最大不能超过999分钟", toast());
		minutes.setText("0");
		assertEquals("1", minutes.getText().toString());
		assertEquals("最小不能低于1分钟", toast());

		cell(classes, "一年级 1班").performClick();
		cell(classes, "三年级 2班").performClick();
		// Picking a class of grade 3 drops the grade 1 class picked before it.
		assertFalse(cell(classes, "一年级 1班").isSelected());
		task.findViewById(R.id.classroom_topic).performClick();
		// Pausing the task screen while the bank is in front and resuming it afterwards follows
		// the normal lifecycle; the prompt and button texts are checked only after the resume.
		controller.pause();
		QuestionBankActivity_2 bank = screen(task, QuestionBankActivity_2.class).get();
		ListView points = (ListView) bank.findViewById(R.id.question_point_list);
		// The bank loads the knowledge points for grade 3, two of them, asynchronously.
		waitUntil("knowledge points of grade 3", () -> points.getAdapter().getCount() == 2);
		assertEquals("古诗词", points.getAdapter().getItem(0));
		points.performItemClick(null, 0, 0);
		String url = url(bank, R.id.question_web);
		assertTrue(url, url.contains("getQuestionBank") && url.contains("itemid=11"));
		assertTrue(get(url).contains("《静夜思》的作者是？"));
		// subject_id hands the chosen question ids back and closes the bank.
		bridge(bank, R.id.question_web).subject_id("101,102");
		assertTrue(bank.isFinishing());
		controller.resume();
		assertEquals("已选定“古诗词”下的题目", text(task, R.id.txt_choose_prompt));
		assertEquals("重新选题", text(task, R.id.classroom_topic));

		minutes.setText("45");
		// With question 102 removed the server refuses the task; the progress dialog closes, and
		// once the question is back the same button sends again.
		JSONObject question = server.store.remove("questions", 102);
		task.findViewById(R.id.classroom_submit).performClick();
		waitToast("传入数据格式错误或不合法");
		assertFalse(LoadProgressDialog.customProgressDialog.isShowing());
		server.store.put("questions", question);
		task.findViewById(R.id.classroom_submit).performClick();
		// The expected toast text ends with a space and is matched exactly.
		waitToast("发送成功 ");
		assertTrue(task.isFinishing());
		// The sent work keeps only class 101, both questions, and 45 minutes as 2700 seconds.
		JSONObject sent = server.store.where("seatworks", "knowledgepointid", 11).get(0);
		assertEquals("[101]", sent.getJSONArray("classids").toString());
		assertEquals("[101,102]", sent.getJSONArray("questions").toString());
		assertEquals(2700, sent.getInt("time_limit_sec"));
		// The list reloads with the new task first.
		waitUntil("the list shows it", () -> rows(list).getCount() == 2);
		assertEquals("古诗词", text(row(rows(list), 0, list), R.id.churchwork_name));
	}

	/** E5 + J3: the wrong-question subjects with counts, then the notebook (Interspace 33) and a subject's wrong questions; a refused list. */
	@Test
	public void wrongQuestionBook() throws Exception {
		TopActivity top = top("zhangsan");
		WorkErrorSubjectActivity book = entry(top, "错题本", WorkErrorSubjectActivity.class);
		ListView list = (ListView) book.findViewById(R.id.sliderLv);
		waitUntil("subjects", () -> rows(list).getCount() == 2);
		View maths = row(rows(list), 0, list);
		assertEquals("数学", text(maths, R.id.error_subject));
		// The count column shows 1 for 数学.
		assertEquals("1", text(maths, R.id.error_num));
		assertEquals(DrawableArray.SUBJECT_RES_IDS_new[3], shadowOf(maths.findViewById(R.id.error_subject_face).getBackground()).getCreatedFromResId());
		// The first row opens InterspaceActivity with the notebook page, whose HTML lists 数学（1）.
		list.performItemClick(null, 1, 1);
		InterspaceActivity notebook = screen(book, InterspaceActivity.class).get();
		assertEquals("错题本", text(notebook, R.id.main_header_name));
		String html = get(url(notebook, R.id.interspace_web));
		assertTrue(html, html.contains("数学（1）"));
		// The first href in the page is followed to reach the subject's wrong questions.
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
		assertTrue(link.find());
		assertTrue(get(link.group(1)).contains("11×11=？"));

		// An expired session makes the subjects request fail; the timeout toast shows and the
		// progress dialog closes.
		MarsControl.getSingleton().sessionKey = "expired";
		entry(top, "错题本", WorkErrorSubjectActivity.class);
		waitToast("网络超时！");
		assertFalse(LoadProgressDialog.customProgressDialog.isShowing());
	}

	/**
	 * E2 rules: the countdown collects the answers at 0; a 409 None (service down) is resent once and then
	 * fails; a later submit scores. A test left before its countdown ends collects nothing at 0; timed out
	 * since: HasTimeout, the page closes it (from its bridge thread).
	 */
	@Test
	public void timedTestRules() throws Exception {
		ChurchWorkActivity works = entry(top("zhangsan"), "检测作业", ChurchWorkActivity.class);
		ListView list = (ListView) works.findViewById(R.id.work_list);
		waitUntil("tests", () -> rows(list).getCount() == 1);
		// Back-dating start_ms by 592000 ms leaves only a few seconds before the countdown reaches
		// 0, so the screen collects the answers itself.
		server.store.put("seatwork_results", new JSONObject().put("id", "1_10001").put("seatworkid", 1).put("userid", 10001)
				.put("start_ms", System.currentTimeMillis() - 592000));
		list.performItemClick(null, 1, 1);
		ActivityController<ChurchWorkWebActivity> first = screen(works, ChurchWorkWebActivity.class);
		ChurchWorkWebActivity test = first.get();
		waitToast("开始答题");
		waitUntil("answers collected at 0", () -> "javascript:getstrid()".equals(url(test, R.id.work_webview)));

		// With the seatwork service marked down, the submit fails, is resent once with the retry
		// toast, and then reports failure; the result stays unfinished.
		server.store.put("services", new JSONObject().put("id", "seatwork").put("down", true));
		JavaScriptChurchWork js = bridge(test, R.id.work_webview);
		js.subject_answer("201:A~202:B");
		waitToast("提交失败");
		assertTrue(ShadowToast.showedToast("请稍后，再提交中。。。"));
		assertFalse(result(1, 10001).optBoolean("finished"));
		server.store.remove("services", "seatwork");
		// With the service back the same answers submit and score 100.
		js.subject_answer("201:A~202:B");
		waitToast("提交成功");
		assertEquals(100, result(1, 10001).getInt("score"));
		// The first test screen is destroyed before another one is opened.
		first.destroy();

		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		// A one-minute type-1 test dated now; its id comes from the store and also keys its
		// result.
		JSONObject quick = server.store.put("seatworks", new JSONObject().put("worktype", 1).put("teacherid", 20001).put("schoolid", 1)
				.put("classids", new JSONArray().put(101)).put("subjectid", 2).put("title", "速算").put("questions", new JSONArray().put(203))
				.put("time_limit_sec", 60).put("datetime", now));
		// A pull refresh makes the new test appear as a second row.
		works.onDownPullRefresh();
		waitUntil("new test", () -> rows(list).getCount() == 2);
		// Started 58 seconds before a 60 second limit, this test has about 2 seconds left.
		server.store.put("seatwork_results", new JSONObject().put("id", quick.getInt("id") + "_10001").put("seatworkid", quick.getInt("id"))
				.put("userid", 10001).put("start_ms", System.currentTimeMillis() - 58000));
		list.performItemClick(null, 1, 1);
		ActivityController<ChurchWorkWebActivity> left = screen(works, ChurchWorkWebActivity.class);
		waitUntil("countdown", () -> text(left.get(), R.id.work_web_time).startsWith("还剩"));
		// Destroyed before 0, the screen collects nothing; the wait runs 3 seconds, past the
		// countdown's end.
		left.destroy();
		long pastZero = System.currentTimeMillis() + 3000;
		waitUntil("the countdown's end", () -> System.currentTimeMillis() > pastZero);
		list.performItemClick(null, 1, 1);
		// Reopening after the limit shows the timed-out toast and a page that calls
		// work_situation().
		ChurchWorkWebActivity late = screen(works, ChurchWorkWebActivity.class).get();
		waitToast("已超时了");
		assertTrue(get(url(late, R.id.work_webview)).contains("work_situation()"));
		Throwable[] error = new Throwable[1];
		// work_situation is called from a separate thread, as page bridge calls arrive, and any
		// throwable is kept so that it can be asserted null.
		Thread bridgeThread = new Thread(() -> {
			try {
				bridge(late, R.id.work_webview).work_situation();
			} catch (Throwable e) {
				error[0] = e;
			}
		});
		bridgeThread.start();
		// Joining before the assertion makes sure the call has finished.
		bridgeThread.join();
		assertNull(error[0]);
		// From that call the screen clears its time text.
		waitUntil("time cleared", () -> text(late, R.id.work_web_time).isEmpty());
		late.findViewById(R.id.main_header_back).performClick();
		assertTrue(late.isFinishing());
	}

	/** E1 for a teacher: the checks he sent, filtered by class, not opened, a refresh with the server gone; E5 with no network. */
	@Test
	public void teacherChecksAndNoNetwork() throws Exception {
		TopActivity top = top("liteacher");
		ClassCheckActivity checks = entry(top, "课堂检测", ClassCheckActivity.class);
		ListView list = (ListView) checks.findViewById(R.id.work_list);
		waitUntil("sent checks", () -> rows(list).getCount() == 3);
		// A teacher's rows hide the done state.
		assertEquals(View.GONE, row(rows(list), 0, list).findViewById(R.id.churchwork_state).getVisibility());
		pickInGrid(checks, "一年级 1班");
		waitUntil("class 1-1", () -> rows(list).getCount() == 1);
		assertEquals("拼音检测", text(row(rows(list), 0, list), R.id.churchwork_name));
		list.performItemClick(null, 1, 1);
		// Clicking a teacher's row opens nothing.
		assertNull(shadowOf(checks).getNextStartedActivity());
		server.stop();
		// With the server stopped, a pull refresh empties the rows at once, leaving only header
		// and footer, then reports failure with a toast and closes the progress dialog.
		checks.onDownPullRefresh();
		assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getCount());
		waitToast("数据获取失败，请稍后重试");
		assertFalse(LoadProgressDialog.customProgressDialog.isShowing());

		// Without an active network the book refuses to load, with a toast, and its list stays
		// empty.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		WorkErrorSubjectActivity book = entry(top, "错题本", WorkErrorSubjectActivity.class);
		assertEquals("当前没有可用网络！", toast());
		assertEquals(0, rows((ListView) book.findViewById(R.id.sliderLv)).getCount());
	}
}
