package com.syderen.course;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrilio.CourseVideoActivity;
import com.dalrilio.TopActivity;
import com.dalrilio.boutique.ClassLessonPlayActivity_2;
import com.syderen.AppTestBase;
import com.syderen.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CourseTest extends AppTestBase {

	/** Logs in as the seeded pupil zhangsan and opens an entry of the main screen by its name. */
	private <T extends Activity> T entry(String name, Class<T> screen) {
		guideSeen();
		TopActivity top = login("zhangsan", "123456", TopActivity.class);
		ListView entries = (ListView) top.findViewById(R.id.top_list);
		for (int i = 0; i < entries.getAdapter().getCount(); i++) {
			if (entries.getAdapter().getItem(i).equals(name)) {
				entries.performItemClick(null, i, 0);
			}
		}
		return next(top, screen);
	}

	static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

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
		waitUntil("class recordings", () -> rows(list) == 2);
		assertEquals("《分数》公开课", text(list, 0, R.id.result_item_title));
		assertEquals("三年级 · 数学", text(list, 0, R.id.result_item_ms));
		assertEquals("40:00", text(list, 0, R.id.result_item_time));

		screen.findViewById(R.id.txt_allGrade).performClick();
		waitUntil("school recordings", () -> rows(list) >= 4);
		screen.findViewById(R.id.xueke_lin).performClick();
		assertEquals("请先选择年级。", ShadowToast.getTextOfLatestToast());
		assertEquals(4, rows(list));

		AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.grade_subject);
		screen.findViewById(R.id.ly_grade).performClick();
		pick(grid, R.id.grade_text, "高三");
		waitUntil("no rows", () -> screen.findViewById(R.id.no_ke).getVisibility() == View.VISIBLE);
		assertEquals(0, rows(list));

		screen.findViewById(R.id.ly_grade).performClick();
		pick(grid, R.id.grade_text, "三年级");
		waitUntil("grade 3", () -> rows(list) == 2);
		screen.findViewById(R.id.xueke_lin).performClick();
		pick(grid, R.id.grade_text, "语文");
		waitUntil("grade 3 Chinese", () -> rows(list) == 1);
		assertEquals("《山行》教学实录", text(list, 0, R.id.result_item_title));

		list.performItemClick(null, 1, 0);
		ClassLessonPlayActivity_2 play = next(screen, ClassLessonPlayActivity_2.class);
		TextView title = (TextView) play.findViewById(R.id.txt_title);
		waitUntil("lesson details", () -> title.getText().toString().equals("《山行》教学实录"));
	}
}
