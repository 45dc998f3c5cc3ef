/*
 * Builds a dialog of five NumberPickers for year, month, day, hour and minute. The bounds are two
 * "yyyy-MM-dd HH:mm" strings, parsed once in the constructor. Changing the year or month
 * recomputes the day range. show places the wheels on a clamped time. Confirm rebuilds a Calendar
 * from the wheels, clamps it again and hands the formatted string to ResultHandler.
 * DatePickerSchoolYear reuses the static dialog and picker helpers.
 */
package com.renlelin.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 选日期时间的对话框（年、月、日、时、分），只能在 startTime 到 endTime（"yyyy-MM-dd HH:mm"）之间选，
 * 确定后把所选时间按同样格式交给 ResultHandler。
 */
public class CustomDatePicker {
	public interface ResultHandler {
		void handle(String time);
	}

	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
	private final ResultHandler handler;
	/**
	 * Both bounds start at the current time, which parse falls back to when a bound string cannot
	 * be parsed.
	 */
	private final Calendar start = Calendar.getInstance(), end = Calendar.getInstance();
	private final Dialog dialog;
	private final NumberPicker year, month, day, hour, minute;
	private boolean loop = true;

	public CustomDatePicker(Context context, ResultHandler resultHandler, String startTime, String endTime) {
		handler = resultHandler;
		// On a parse failure the Calendar's current time is returned, so an unparsable startTime
		// leaves start at now.
		start.setTime(parse(startTime, start));
		end.setTime(parse(endTime, end));
		LinearLayout pickers = new LinearLayout(context);
		// Only the year wheel is narrowed to the bounds; the other wheels cover their full range,
		// so an out-of-range choice is corrected by clamp on confirm. Example: with start
		// 2020-03-10 00:00, picking 2020-01-05 returns 2020-03-10 00:00.
		year = picker(pickers, start.get(Calendar.YEAR), end.get(Calendar.YEAR));
		month = picker(pickers, 1, 12);
		day = picker(pickers, 1, 31);
		hour = picker(pickers, 0, 23);
		minute = picker(pickers, 0, 59);
		NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		year.setOnValueChangedListener(dayRange);
		month.setOnValueChangedListener(dayRange);

		dialog = dialog(context, "选择时间", pickers, new Runnable() {
			@Override
			public void run() {
				Calendar c = Calendar.getInstance();
				// clear zeroes seconds and milliseconds so the result compares cleanly with the
				// minute-precision bounds.
				c.clear();
				// Calendar months are 0-based, so the wheel's 1 to 12 is shifted down by one.
				c.set(year.getValue(), month.getValue() - 1, day.getValue(), hour.getValue(), minute.getValue());
				handler.handle(format.format(clamp(c).getTime()));
			}
		});
	}

	/** pickers 一行，下面取消、确定；确定时关闭对话框后执行 ok。 */
	static Dialog dialog(Context context, String title, LinearLayout pickers, final Runnable ok) {
		LinearLayout buttons = new LinearLayout(context);
		Button cancel = new Button(context);
		cancel.setText("取消");
		Button confirm = new Button(context);
		confirm.setText("确定");
		// Zero width with weight 1 splits the row evenly between the two buttons.
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(pickers);
		root.addView(buttons);
		final Dialog dialog = new Dialog(context);
		dialog.setTitle(title);
		dialog.setContentView(root);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before ok runs. Cancel only dismisses and never calls ok.
				dialog.dismiss();
				ok.run();
			}
		});
		return dialog;
	}

	/**
	 * Each wheel gets equal width in the row through zero width and weight 1.
	 */
	static NumberPicker picker(LinearLayout parent, int min, int max) {
		NumberPicker picker = new NumberPicker(parent.getContext());
		picker.setMinValue(min);
		picker.setMaxValue(max);
		// Blocking descendant focus keeps the inner text field from taking focus, so values change
		// by scrolling.
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		parent.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	private Date parse(String time, Calendar fallback) {
		try {
			return format.parse(time);
		} catch (ParseException e) {
			return fallback.getTime();
		}
	}

	private Calendar clamp(Calendar c) {
		// Returns the shared start or end Calendar itself when c is out of range, so callers only
		// read the result.
		return c.before(start) ? start : c.after(end) ? end : c;
	}

	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// Day 1 of the chosen month lets getActualMaximum give the month's length, for example 29
		// for February 2024 and 28 for February 2023.
		c.set(year.getValue(), month.getValue() - 1, 1);
		day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
		// Re-applies the stored loop setting after the day range changes.
		setIsLoop(loop);
	}

	/** 是否显示时和分 */
	public void showSpecificTime(boolean show) {
		hour.setVisibility(show ? View.VISIBLE : View.GONE);
		minute.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** 是否循环滚动 */
	public void setIsLoop(boolean isLoop) {
		loop = isLoop;
		for (NumberPicker picker : new NumberPicker[] { year, month, day, hour, minute }) {
			picker.setWrapSelectorWheel(isLoop);
		}
	}

	/** 打开对话框，停在 time（"yyyy-MM-dd HH:mm"，超出范围时停在最近的边界） */
	public void show(String time) {
		Calendar c = Calendar.getInstance();
		// An unparsable time opens the dialog at start.
		c.setTime(parse(time, start));
		c = clamp(c);
		year.setValue(c.get(Calendar.YEAR));
		month.setValue(c.get(Calendar.MONTH) + 1);
		// The day range is set for the chosen month before the day value. This keeps setValue from
		// cutting a day such as 31 down to a shorter month's limit left from an earlier choice.
		updateDays();
		day.setValue(c.get(Calendar.DAY_OF_MONTH));
		hour.setValue(c.get(Calendar.HOUR_OF_DAY));
		minute.setValue(c.get(Calendar.MINUTE));
		dialog.show();
	}
}
