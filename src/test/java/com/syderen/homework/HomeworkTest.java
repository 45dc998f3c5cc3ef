package com.syderen.homework;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrilio.TopActivity;
import com.dalrilio.assignment.AssignmentActivity;
import com.renlelin.animation.SilderListView2;
import com.syderen.AppTestBase;
import com.syderen.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeworkTest extends AppTestBase {

	/** Logs in and opens the homework list from the home screen's first entry. */
	private AssignmentActivity homework(String account) {
		guideSeen();
		TopActivity top = login(account, "123456", TopActivity.class);
		shadowOf((ListView) top.findViewById(R.id.top_list)).performItemClick(0);
		return next(top, AssignmentActivity.class);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Rows of the homework list (without its pull-down header and load-more footer). */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - 2;
	}

	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i + 1, null, list);
	}

	private static void pullDown(ListView list) {
		scrollTo(list, 1);
		list.scrollListBy(-10000);
		System.out.println("DBG first " + list.getFirstVisiblePosition());
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 800, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 800, 0));
	}

	private static void scrollToEnd(SilderListView2 list) {
		scrollTo(list, list.getCount() - 2);
		System.out.println("DBG last " + list.getLastVisiblePosition() + " of " + list.getCount() + " state " + list.GetScrollState());
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void scrollTo(ListView list, int position) {
		list.setSelection(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	@Test
	public void listPagesFiltersRefreshesAndRenewsSession() {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		AssignmentActivity screen = homework("zhangsan");
		SilderListView2 list = (SilderListView2) screen.findViewById(R.id.sliderLv);
		waitUntil("first page", () -> rows(list) == 10);
		View first = row(list, 0);
		assertEquals("两位数乘法练习", text(first, R.id.result_item_title));
		assertEquals("发布人：李老师", text(first, R.id.result_item_ms));
		assertEquals("08:00发布|2030-06-30 18:00前提交", text(first, R.id.result_item_name));
		assertEquals(View.VISIBLE, first.findViewById(R.id.no_submission).getVisibility());

		scrollToEnd(list);
		waitUntil("second page", () -> rows(list) == 12);
		scrollToEnd(list);
		assertEquals("没有更多作业！", ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.my_class_name).performClick();
		ListView subjects = (ListView) null;
		android.widget.GridView grid = (android.widget.GridView) screen.findViewById(R.id.grade_subject);
		waitUntil("subjects", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		View math = grid.getAdapter().getView(2, null, grid);
		assertEquals("数学", text(math, R.id.grade_text));
		math.findViewById(R.id.grade_text).performClick();
		waitUntil("maths only", () -> rows(list) == 5);
		assertEquals("数学", ((TextView) screen.findViewById(R.id.class_name)).getText().toString());

		for (org.json.JSONObject s : server.store.all("shop_sessions")) {
			server.store.remove("shop_sessions", s.optString("id"));
		}
		server.store.remove("homeworks", 6);
		pullDown(list);
		waitUntil("renewed and reloaded", () -> rows(list) == 4);
		assertEquals(1, server.store.all("shop_sessions").size());
	}
}
