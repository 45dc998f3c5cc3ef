/*
 * Shows a school-year wheel and a term wheel in the dialog built by CustomDatePicker. Year index 0
 * is "全部". Year index i from 1 up is the year that starts in currentYear − i + 1. Confirm maps the
 * indexes back to a start year and term, and show maps them forward the same way.
 */
package com.renlelin.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * 选学年和学期的对话框。学年从当前学年（9 月开始）往前 5 年，第一项"全部"交回 (0, 0)；
 * 学期 1 是第一学期，2 是第二学期。确定后交给 ResultHandler：学年起始年、学期、显示的名字。
 */
public class DatePickerSchoolYear {
	public interface ResultHandler {
		void handle(int startyear, int sterm, String name);
	}

	private static final int YEARS = 6;
	private static final String[] TERMS = { "第一学期", "第二学期" };
	private final ResultHandler handler;
	private final Dialog dialog;
	private final NumberPicker yearPicker, termPicker;
	private final int currentYear;

	public DatePickerSchoolYear(Context context, ResultHandler resultHandler) {
		handler = resultHandler;
		Calendar now = Calendar.getInstance();
		// Months from September onward belong to the school year that starts then. In March 2024
		// currentYear is 2023; in October 2024 it is 2024.
		currentYear = now.get(Calendar.MONTH) >= Calendar.SEPTEMBER ? now.get(Calendar.YEAR) : now.get(Calendar.YEAR) - 1;
		String[] years = new String[YEARS + 1];
		years[0] = "全部";
		// With YEARS at 6, the wheel lists six school years after "全部", from currentYear down to
		// currentYear − 5.
		for (int i = 1; i <= YEARS; i++) {
			years[i] = yearName(currentYear - i + 1);
		}
		LinearLayout pickers = new LinearLayout(context);
		yearPicker = picker(pickers, years);
		termPicker = picker(pickers, TERMS);

		dialog = CustomDatePicker.dialog(context, "选择学年学期", pickers, new Runnable() {
			@Override
			public void run() {
				int y = yearPicker.getValue();
				if (y == 0) {
					// Index 0 ignores the term wheel and reports (0, 0, "全部").
					handler.handle(0, 0, "全部");
				} else {
					int startYear = currentYear - y + 1;
					// Term index 0 or 1 becomes 1 or 2. Example: currentYear 2024, year index 2
					// and term index 1 give 2023, 2 and "2023-2024学年第二学期".
					int term = termPicker.getValue() + 1;
					handler.handle(startYear, term, yearName(startYear) + TERMS[term - 1]);
				}
			}
		});
	}

	private static String yearName(int startYear) {
		return startYear + "-" + (startYear + 1) + "学年";
	}

	private NumberPicker picker(LinearLayout parent, String[] values) {
		NumberPicker picker = CustomDatePicker.picker(parent, 0, values.length - 1);
		picker.setDisplayedValues(values);
		return picker;
	}

	/** 是否循环滚动 */
	public void setIsLoop(boolean isLoop) {
		yearPicker.setWrapSelectorWheel(isLoop);
		termPicker.setWrapSelectorWheel(isLoop);
	}

	/** 打开对话框，停在 schoolyear 学年的 schoolterm 学期（0 为全部） */
	public void show(int schoolyear, int schoolterm) {
		// A school year newer than currentYear gives a negative index, which clamps to 0 ("全部").
		// One older than the list clamps to index 6. Any term other than 2 selects the first term.
		int y = schoolyear == 0 ? 0 : currentYear - schoolyear + 1;
		yearPicker.setValue(Math.max(0, Math.min(y, YEARS)));
		termPicker.setValue(schoolterm == 2 ? 1 : 0);
		dialog.show();
	}
}
