/*
 * Robolectric tests that drive the quiz game through its screens: game home, level map, level
 * dialog, quiz, and the pass and fail result screens. They check both what the screens show and
 * what lands in the test server's store. The helpers chain into one path: home() opens the game,
 * levels() opens the map, and cell, tap, enter and quiz find a level's cell, open its dialog,
 * start it and wait for its questions. answerAll then plays the quiz from the answers kept in the
 * store. Tests share server.store with the base class and edit the player record "1-10001" to set
 * up a case before opening a screen.
 */
package com.syderen.game;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrilio.InterspaceActivity;
import com.dalrilio.TopActivity;
import com.dalrilio.learning.AnswerIntegralActivity;
import com.dalrilio.learning.bean.LevelListPojo;
import com.dalrilio.poetry.AnswerNewActivity;
import com.dalrilio.poetry.AnswerResultFailNewActivity;
import com.dalrilio.poetry.AnswerResultNewActivity;
import com.dalrilio.poetry.HomePageNewActivity;
import com.dalrilio.poetry.LevelListNewActivity;
import com.syderen.AppTestBase;
import com.syderen.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameTest extends AppTestBase {

	/**
	 * Runs every task queued on the main looper, so posted work such as events and dialogs has
	 * happened before the next step looks at the screen.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The view must exist and be a TextView; otherwise this throws rather than returning an empty
	 * string.
	 */
	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Login as 张三, then 发现 → 玩个游戏, my game shown. */
	private HomePageNewActivity home() {
		TopActivity top = top("zhangsan");
		top.findViewById(R.id.top_tab_found).performClick();
		top.findViewById(R.id.play_game).performClick();
		HomePageNewActivity home = waitForNext(top, HomePageNewActivity.class);
		// The rank text is filled only after the game data arrives. Returning earlier would let
		// callers assert on an empty field.
		waitUntil("my game", () -> !text(home, R.id.txt_rank_value).isEmpty());
		return home;
	}

	private LevelListNewActivity levels(HomePageNewActivity home) {
		// The map is reached by clicking the user panel on the home screen.
		home.findViewById(R.id.layout_user).performClick();
		return next(home, LevelListNewActivity.class);
	}

	/** The cell of level n on the map, once the map has it. */
	private static View cell(LevelListNewActivity map, int n) {
		// A one-element array lets the lambda hand the found cell back out, because a lambda can
		// only capture effectively final locals.
		View[] cell = new View[1];
		waitUntil("level " + n, () -> {
			ViewPager pager = map.findViewById(R.id.viewPager);
			// Only pages the pager has already created as children are searched. waitUntil keeps
			// retrying until the page holding level n exists.
			for (int p = 0; p < pager.getChildCount(); p++) {
				ViewGroup page = (ViewGroup) pager.getChildAt(p);
				for (int i = 0; i < page.getChildCount(); i++) {
					// Cells are matched by their label, e.g. level 12 by "第12关". Every child of a
					// page must contain txt_level, or this throws.
					if (((TextView) page.getChildAt(i).findViewById(R.id.txt_level)).getText().toString().equals("第" + n + "关")) {
						cell[0] = page.getChildAt(i);
						return true;
					}
				}
			}
			return false;
		});
		return cell[0];
	}

	private static Dialog tap(LevelListNewActivity map, int n) {
		cell(map, n).performClick();
		// Relies on the click showing the level dialog at once, so the latest dialog is this
		// level's.
		return ShadowDialog.getLatestDialog();
	}

	private static AnswerNewActivity enter(LevelListNewActivity map, int n) {
		tap(map, n).findViewById(R.id.btn_sure).performClick();
		return next(map, AnswerNewActivity.class);
	}

	/** Enters level n and waits for its questions. */
	private static AnswerNewActivity quiz(LevelListNewActivity map, int n) {
		AnswerNewActivity quiz = enter(map, n);
		waitUntil("questions", () -> !text(quiz, R.id.answer_content).isEmpty());
		return quiz;
	}

	/** Answers every question (rightly or wrongly, from the stored answers) and returns the result screen. */
	private <T extends Activity> T answerAll(AnswerNewActivity quiz, boolean right, Class<T> result) throws Exception {
		int[] options = {R.id.answer_A, R.id.answer_B, R.id.answer_C, R.id.answer_D};
		// The quiz closes itself after its last answer, so finishing ends the loop. The bound of
		// 10 rounds fails the test if it never closes.
		for (int i = 0; !quiz.isFinishing(); i++) {
			assertTrue("quiz did not end", i < 10);
			String question = text(quiz, R.id.answer_content);
			// The shown question is looked up by its title in game_questions; its answer is a
			// 1-based option number.
			int answer = server.store.where("game_questions", "title", question).get(0).getInt("answer");
			// A right pick is index answer-1. A wrong pick is answer % 2, which always lands
			// elsewhere: answer 1 gives B, 2 gives A, 3 gives B and 4 gives A.
			quiz.findViewById(options[right ? answer - 1 : answer % 2]).performClick();
			quiz.findViewById(R.id.answer_next).performClick();
			// Waits for a new question or the end. Without this the next round could read the old
			// question and click again before the screen moves on.
			waitUntil("next question or result", () -> quiz.isFinishing() || !text(quiz, R.id.answer_content).equals(question));
		}
		return next(quiz, result);
	}

	private JSONObject player() {
		// Player record of userid 10001, the same id the game_results queries use.
		return server.store.get("game_players", "1-10001");
	}

	/** A page of the stand-in that the web view was told to load. */
	private static String page(InterspaceActivity screen) throws Exception {
		// Fetches the URL the web view was last told to load, so the test checks the page's
		// content rather than just its address.
		return get(shadowOf((WebView) screen.findViewById(R.id.interspace_web)).getLastLoadedUrl());
	}

	/** G1: my rank, levels passed and the players; rules and leaderboard pages; on to the level map. */
	@Test
	public void homePageShowsMyGame() throws Exception {
		HomePageNewActivity home = home();
		assertEquals("张三", text(home, R.id.txt_name_value));
		assertEquals("年级排名第2名", text(home, R.id.txt_rank_value));
		assertEquals("已闯关0关", text(home, R.id.txt_through_value));
		assertEquals("已参加4人", text(home, R.id.txt_had_join));

		home.findViewById(R.id.iv_poetry_rule).performClick();
		InterspaceActivity rules = next(home, InterspaceActivity.class);
		assertEquals("活动说明", text(rules, R.id.main_header_name));
		assertTrue(page(rules).contains("不可越级"));
		home.findViewById(R.id.txt_leaderboard).performClick();
		String ranking = page(next(home, InterspaceActivity.class));
		// Checks the order of names on the leaderboard page and that the current user's row is
		// marked "me" at position 4.
		assertTrue(ranking, ranking.indexOf("张小") < ranking.indexOf("孙七") && ranking.indexOf("孙七") < ranking.indexOf("<tr class=\"me\"><td>4</td><td>张三"));

		levels(home);
	}

	/** G2: 10 pages of 10 levels, changing page, and the map after a passed level. */
	@Test
	public void levelMapChangesPagesAndRefreshes() throws Exception {
		HomePageNewActivity home = home();
		LevelListNewActivity map = levels(home);
		ViewPager pager = map.findViewById(R.id.viewPager);
		// One adapter page per group of 10 levels.
		assertEquals(10, pager.getAdapter().getCount());
		assertEquals("小学关卡", text(map, R.id.main_header_name));
		// The button shows the tier name of the current page and how many of its 10 levels are
		// passed.
		assertEquals("无名小卒 0/10", text(map, R.id.btn_level));
		RecyclerView strip = map.findViewById(R.id.recy_all);
		// Clicking the third item of the tier strip moves the pager to page index 2.
		strip.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals("崭露头角 0/10", text(map, R.id.btn_level));
		pager.setCurrentItem(0);
		assertEquals("无名小卒 0/10", text(map, R.id.btn_level));
		// Level 2 stays locked until level 1 is passed.
		assertEquals(View.VISIBLE, cell(map, 2).findViewById(R.id.iv_lock).getVisibility());

		answerAll(quiz(map, 1), true, AnswerResultNewActivity.class);
		waitUntil("level 2 open", () -> cell(map, 2).findViewById(R.id.iv_lock).getVisibility() == View.GONE);
		// The passed cell's image is compared by the resource id it was created from.
		assertEquals(R.drawable.game_level_success, shadowOf(((ImageView) cell(map, 1).findViewById(R.id.iv_level)).getDrawable()).getCreatedFromResId());
		assertEquals("无名小卒 1/10", text(map, R.id.btn_level));
		// The home screen, still alive under the map, also updates its passed count.
		waitUntil("home refreshed", () -> text(home, R.id.txt_through_value).equals("已闯关1关"));
	}

	/** G3: the level dialog enters an open level and refuses a locked one; only the current level's row bobs. */
	@Test
	public void levelDialogEntersOrRefuses() {
		LevelListNewActivity map = levels(home());
		Dialog dialog = tap(map, 1);
		assertEquals("第一关", text(dialog, R.id.txt_level));
		// The dialog names the level differently from the cell label, and shows the time allowed.
		assertEquals("1分钟", text(dialog, R.id.txt_time));
		dialog.findViewById(R.id.btn_cancel).performClick();
		assertTrue(!dialog.isShowing());

		dialog = tap(map, 3);
		// Level 3 is two steps past the last pass, so the dialog shows the warning panel instead
		// of offering entry.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.ly_lack_integral).getVisibility());
		assertEquals("请勿越级挑战", text(dialog, R.id.txt_lack_2));
		dialog.findViewById(R.id.btn_rule).performClick();
		assertTrue(!dialog.isShowing());
		// The rule button on a refused level only closes the dialog; no activity is started.
		assertEquals(null, shadowOf(map).getNextStartedActivity());

		tap(map, 1).findViewById(R.id.btn_sure).performClick();
		AnswerNewActivity quiz = next(map, AnswerNewActivity.class);
		// The quiz is started with the level number as its "scene" extra.
		assertEquals(1, quiz.getIntent().getIntExtra("scene", 0));
		quiz.setFinish();

		// the current level bobs; its row recycled for a locked level does not
		RecyclerView page = (RecyclerView) cell(map, 1).getParent();
		// Rebinding the same holder to position 2, a locked level, checks that a recycled row
		// drops the bobbing animation.
		RecyclerView.ViewHolder row = page.getChildViewHolder(cell(map, 1));
		assertTrue(row.itemView.findViewById(R.id.rl_item).getAnimation() != null);
		page.getAdapter().bindViewHolder(row, 2);
		assertEquals(null, row.itemView.findViewById(R.id.rl_item).getAnimation());
	}

	/** G4: questions with a countdown, answered one by one and submitted; a time-out, a confirmed quit and a submit with the server gone. */
	@Test
	public void quizCountsDownAndEnds() throws Exception {
		LevelListNewActivity map = levels(home());
		AnswerNewActivity quiz = quiz(map, 1);
		assertEquals("第一关", text(quiz, R.id.answer_title));
		// Level 1 has two questions; the counter shows the current one over the total.
		assertEquals("1/2", text(quiz, R.id.answer_num_size));
		assertEquals("1:00", text(quiz, R.id.count_down));
		quiz.findViewById(R.id.answer_next).performClick();
		// Next without a choice only shows a toast and keeps the same question.
		assertEquals("请先选择答案", toast());
		assertEquals("1/2", text(quiz, R.id.answer_num_size));
		answerAll(quiz, false, AnswerResultFailNewActivity.class);
		// A failed run is still submitted, with be_success 0.
		assertEquals(0, server.store.where("game_results", "userid", 10001).get(0).getInt("be_success"));

		quiz = quiz(map, 1);
		// the countdown's timer ticks in real time: run its ticks here instead of waiting a minute
		TimerTask tick = (TimerTask) field(quiz, "task");
		// 61 ticks cover the 60 seconds plus the tick at zero; the loop stops early once the quiz
		// closes itself.
		for (int i = 0; i < 61 && !quiz.isFinishing(); i++) {
			tick.run();
		}
		// A time-out opens the fail screen with type 0.
		assertEquals(0, next(quiz, AnswerResultFailNewActivity.class).getIntent().getIntExtra("type", -1));

		// No wait for questions here: the test only exercises leaving the quiz.
		quiz = enter(map, 1);
		// The back key asks for confirmation first. Refusing keeps the quiz open; the header back
		// button shows the same dialog, and agreeing closes it.
		quiz.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog sure = ShadowDialog.getLatestDialog();
		assertEquals("是否要退出闯关？", text(sure, R.id.dialog_text));
		sure.findViewById(R.id.dialog_refuse).performClick();
		assertTrue(!quiz.isFinishing());
		quiz.findViewById(R.id.main_header_back).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_agree).performClick();
		assertTrue(quiz.isFinishing());
		// Quitting submits nothing, so only the earlier failed run is stored.
		assertEquals(1, server.store.where("game_results", "userid", 10001).size());
		assertEquals(14, player().getInt("score"));

		AnswerNewActivity offline = quiz(map, 1);
		offline.findViewById(R.id.answer_A).performClick();
		offline.findViewById(R.id.answer_next).performClick();
		offline.findViewById(R.id.answer_A).performClick();
		// The server is stopped just before the last answer is submitted.
		server.stop();
		offline.findViewById(R.id.answer_next).performClick();
		// After the failed submit the next button is enabled again, so the user can retry.
		waitUntil("submit again", () -> offline.findViewById(R.id.answer_next).isEnabled());
		offline.setFinish();
	}

	/** G5: the pass screen with the points and experience gained, the fail screen, and leaving them. */
	@Test
	public void resultScreensShowTheOutcome() throws Exception {
		LevelListNewActivity map = levels(home());
		AnswerResultNewActivity passed = answerAll(quiz(map, 1), true, AnswerResultNewActivity.class);
		assertEquals("第一关", text(passed, R.id.answer_title));
		// A first pass of level 1 gives 10 points and 20 experience.
		assertEquals("+10", text(passed, R.id.answer_integral));
		assertEquals("+20", text(passed, R.id.answer_exp));
		passed.findViewById(R.id.answer_result_next).performClick();
		assertTrue(passed.isFinishing());

		AnswerResultFailNewActivity failed = answerAll(quiz(map, 2), false, AnswerResultFailNewActivity.class);
		assertEquals("第二关", text(failed, R.id.answer_title));
		failed.findViewById(R.id.answer_result_next).performClick();
		assertTrue(failed.isFinishing());
		// The failed level 2 leaves level 1 as the only pass recorded under key "1".
		assertEquals(26, player().getInt("score"));
		assertEquals(20, player().getInt("experience"));
		assertEquals(1, player().getJSONObject("passed").getInt("1"));
	}

	/** Enters level n keeping the screen's controller, and waits for its questions. */
	private static ActivityController<AnswerNewActivity> play(LevelListNewActivity map, int n) {
		tap(map, n).findViewById(R.id.btn_sure).performClick();
		// The activity is rebuilt from the intent the map started, keeping its controller so the
		// test can destroy it at a chosen moment.
		ActivityController<AnswerNewActivity> quiz = Robolectric.buildActivity(AnswerNewActivity.class, shadowOf(map).getNextStartedActivity()).setup();
		waitUntil("questions", () -> !text(quiz.get(), R.id.answer_content).isEmpty());
		return quiz;
	}

	/** A quiz quit while its submit is pending ignores the late reply; one closed another way stops its countdown. */
	@Test
	public void closedQuizzesStayQuiet() throws Exception {
		LevelListNewActivity map = levels(home());
		ActivityController<AnswerNewActivity> quit = play(map, 1);
		// Answering both questions sends the submit. The quiz is then quit and destroyed while
		// that reply is still pending.
		for (int i = 0; i < 2; i++) {
			quit.get().findViewById(R.id.answer_A).performClick();
			quit.get().findViewById(R.id.answer_next).performClick();
		}
		quit.get().findViewById(R.id.main_header_back).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_agree).performClick();
		quit.destroy();
		// The server still records the submit. The extra second lets the late reply arrive at the
		// destroyed screen.
		waitUntil("the submit", () -> server.store.where("game_results", "userid", 10001).size() == 1);
		settle(1000);

		ActivityController<AnswerNewActivity> cleared = play(map, 1);
		// Destroyed straight after setup. If the countdown text stays the same for 1.5 seconds,
		// its timer was stopped.
		cleared.destroy();
		idle();
		String shown = text(cleared.get(), R.id.count_down);
		settle(1500);
		assertEquals(shown, text(cleared.get(), R.id.count_down));
		// Destroying the quiz also clears the static reference to it.
		assertEquals(null, AnswerNewActivity.answerActivity);
	}

	/** The game reopened without a login (the process was restarted) goes to the login screen. */
	@Test
	public void homePageWithoutLoginGoesToLogin() {
		closeWithoutLogin(HomePageNewActivity.class);
	}

	/** A map of 95 levels (its last page has 5): ten pages, opened at my page. */
	@Test
	public void levelMapOfAnyLength() throws Exception {
		HomePageNewActivity home = home();
		// Page 10 is cut to 5 levels, giving 95 levels while the pager keeps ten pages.
		server.store.get("game_pages", 10).put("levels", 5);
		// With 35 passed, the current level is 36, on page index 3 (levels 31 to 40). That page
		// shows 35 - 30 = 5 of its 10 as passed.
		player().getJSONObject("passed").put("1", 35);
		LevelListNewActivity map = levels(home);
		ViewPager pager = map.findViewById(R.id.viewPager);
		waitUntil("ten pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 10);
		assertEquals(3, pager.getCurrentItem());
		assertEquals("大显身手 5/10", text(map, R.id.btn_level));
	}

	/** Rewards shrink on replays; a level costing more points than I have is refused by the server. */
	@Test
	public void replaysAndPointsFollowTheRules() throws Exception {
		LevelListNewActivity map = levels(home());
		answerAll(quiz(map, 1), true, AnswerResultNewActivity.class);
		AnswerResultNewActivity again = answerAll(quiz(map, 1), true, AnswerResultNewActivity.class);
		// A replay of a passed level gives no points and 5 experience, and does not count as a
		// second pass.
		assertEquals("+0", text(again, R.id.answer_integral));
		assertEquals("+5", text(again, R.id.answer_exp));
		assertEquals(1, player().getJSONObject("passed").getInt("1"));

		// One point is too few to enter level 2. The server refuses, no question is shown and the
		// score is unchanged.
		player().put("score", 1);
		AnswerNewActivity quiz = enter(map, 2);
		waitForToast("激励值不足");
		assertEquals("", text(quiz, R.id.answer_content));
		assertEquals(1, player().getInt("score"));
	}

	/** The map's points check (LevelListPojo three, which nothing in the app posts): short → the points screen. */
	@Test
	public void pointsCheckOpensThePointsScreen() {
		LevelListNewActivity map = levels(home());
		// A level dialog is opened and cancelled, and the looper drained, before the event is
		// posted straight to the default EventBus, bypassing any button.
		tap(map, 1).findViewById(R.id.btn_cancel).performClick();
		idle();
		EventBus.getDefault().post(new LevelListPojo(LevelListPojo.type.three, 1L));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// With value 1 the dialog shows the lacking-points panel, and its rule button opens the
		// points screen.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.ly_lack_integral).getVisibility());
		dialog.findViewById(R.id.btn_rule).performClick();
		AnswerIntegralActivity points = next(map, AnswerIntegralActivity.class);
		waitUntil("my points", () -> text(points, R.id.txt_my_score).equals("我的激励值：20"));

		idle();
		// With value 50 the dialog's sure button starts a quiz, which is closed at once.
		EventBus.getDefault().post(new LevelListPojo(LevelListPojo.type.three, 50L));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		next(map, AnswerNewActivity.class).setFinish();
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField searches only the object's own runtime class, not its superclasses; a
		// field declared higher up throws NoSuchFieldException.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
