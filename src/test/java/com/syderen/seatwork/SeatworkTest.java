package com.syderen.seatwork;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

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
import com.syderen.AppTestBase;
import com.syderen.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs E1–E6 and J3: class checks, timed tests, smart homework, classroom tasks and the wrong-question book. */
public class SeatworkTest extends AppTestBase {

	/** Logs in and opens the main screen's entry of that name. */
	private <T extends Activity> T entry(String account, String name, Class<T> screen) {
		guideSeen();
		TopActivity top = login(account, "123456", TopActivity.class);
		ListView list = (ListView) top.findViewById(R.id.top_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
			}
		}
		return next(top, screen);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String page(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	private static String url(Activity screen, int webId) {
		return shadowOf((WebView) screen.findViewById(webId)).getLastLoadedUrl();
	}

	private static JavaScriptChurchWork bridge(Activity screen, int webId) {
		return (JavaScriptChurchWork) shadowOf((WebView) screen.findViewById(webId)).getJavascriptInterface("javaScriptChurchWork");
	}

	private static void waitToast(String text) {
		waitUntil(text, () -> ShadowToast.showedToast(text));
	}

	private static void agree() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.dialog_agree).performClick();
	}

	/** The adapter of a list without its refresh header and footer. */
	private static Adapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The row of a list adapter drawn as the user sees it. */
	private static View row(Adapter adapter, int i, ViewGroup parent) {
		return adapter.getView(i, null, parent);
	}

	private JSONObject result(int work, int user) {
		return server.store.get("seatwork_results", work + "_" + user);
	}

	private void addChecks(int n, int subjectid) throws Exception {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		for (int i = 0; i < n; i++) {
			server.store.put("seatworks", new JSONObject().put("worktype", 3).put("teacherid", 20001).put("schoolid", 1).put("grade", 3)
					.put("classids", new JSONArray().put(101)).put("send_to", "3年级2班").put("subjectid", subjectid)
					.put("title", "单词" + i).put("questions", new JSONArray().put(103)).put("time_limit_sec", 300).put("datetime", now));
		}
	}

	private void pickInGrid(ClassCheckActivity screen, String name) {
		screen.findViewById(R.id.result_grade_layout).performClick();
		ViewGroup grid = (ViewGroup) screen.findViewById(R.id.grade_subject);
		Adapter cells = ((android.widget.GridView) grid).getAdapter();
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
		ViewGroup root = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		((NumberPicker) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).setValue(year);
		((NumberPicker) ((ViewGroup) root.getChildAt(0)).getChildAt(1)).setValue(term);
		((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick();
	}

	/** E1 + J3: a student's class checks paged by 15, load more, school year/term and subject filters, open one (Interspace 9). */
	@Test
	public void classChecks() throws Exception {
		addChecks(16, 3);
		ClassCheckActivity checks = entry("zhangsan", "课堂检测", ClassCheckActivity.class);
		ListView list = (ListView) checks.findViewById(R.id.work_list);
		waitUntil("first page", () -> rows(list).getCount() == 15);
		View first = row(rows(list), 0, list);
		assertEquals("单词15", text(first, R.id.churchwork_name));
		assertEquals("未做", text(first, R.id.churchwork_state));
		assertEquals(DrawableArray.SUBJECT_RES_IDS_new[1], shadowOf(first.findViewById(R.id.churchwork_head).getBackground()).getCreatedFromResId());
		checks.onLoadingMore();
		waitUntil("second page", () -> rows(list).getCount() == 18);

		// this school year and term (the picker's first year; term 2 from February to August): only the new checks, from page 1
		int month = Calendar.getInstance().get(Calendar.MONTH);
		pickTerm(checks, 1, month >= Calendar.FEBRUARY && month < Calendar.SEPTEMBER ? 1 : 0);
		waitUntil("this term", () -> rows(list).getCount() == 15);
		pickInGrid(checks, "语文");
		waitUntil("no Chinese check this term", () -> checks.findViewById(R.id.content_no).getVisibility() == View.VISIBLE);
		pickTerm(checks, 0, 0);
		waitUntil("all years", () -> rows(list).getCount() == 1);
		View done = row(rows(list), 0, list);
		assertEquals("近义词检测", text(done, R.id.churchwork_name));
		assertEquals("已完成", text(done, R.id.churchwork_state));
		assertEquals(DrawableArray.SUBJECT_RES_IDS_new[0], shadowOf(done.findViewById(R.id.churchwork_head).getBackground()).getCreatedFromResId());

		list.performItemClick(null, 1, 1);
		InterspaceActivity detail = next(checks, InterspaceActivity.class);
		assertEquals("课堂检测", text(detail.findViewById(R.id.main_header), R.id.main_header_name));
		String url = url(detail, R.id.interspace_web);
		assertTrue(url, url.contains("getSeatWorkDetailForStudent") && url.contains("itemid=3") && url.endsWith("WorkType=3"));
		assertTrue(page(url).contains("得分：0分"));
	}
}
