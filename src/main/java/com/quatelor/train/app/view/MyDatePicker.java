/*
 * A date chooser made of three NumberPicker columns for year, month and day. It starts on today,
 * and the year runs from this year to ten years on. A year or month change makes updateDays
 * recompute the day range and clamp the current day. Every change then reports the full date and
 * its weekday to the listener. The pickers show months 1 to 12 while Calendar uses 0 to 11, so
 * each conversion adds or subtracts one.
 */
package com.quatelor.train.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * 年、月、日三列滚轮的日期选择器，从今天开始。每次滚动后通过 OnChangeListener 回调
 * (年, 月 1-12, 日, Calendar.DAY_OF_WEEK)。
 */
public class MyDatePicker extends LinearLayout implements NumberPicker.OnValueChangeListener {

	/**
	 * Holds the moment of construction; it only supplies the starting year, month and day.
	 */
	private final Calendar calendar = Calendar.getInstance();
	private NumberPicker yearPicker;
	private NumberPicker monthPicker;
	private NumberPicker dayPicker;
	private OnChangeListener onChangeListener;
	private float density = 1f;

	public interface OnChangeListener {
		void onChange(int year, int month, int day, int day_of_week);
	}

	public MyDatePicker(Context context) {
		this(context, null);
	}

	public MyDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		// Stored only; column padding is applied just when setDensity is called.
		density = context.getResources().getDisplayMetrics().density;
		yearPicker = addPicker(context);
		monthPicker = addPicker(context);
		dayPicker = addPicker(context);
		int year = calendar.get(Calendar.YEAR);
		yearPicker.setMinValue(year);
		yearPicker.setMaxValue(year + 10);
		yearPicker.setValue(year);
		monthPicker.setMinValue(1);
		monthPicker.setMaxValue(12);
		monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
		// The day range is set from the chosen year and month before today's day is assigned, so
		// that value fits within 1 to the month's length.
		updateDays();
		dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
	}

	private NumberPicker addPicker(Context context) {
		NumberPicker picker = new NumberPicker(context);
		// Blocking descendant focus keeps the inner edit field from taking focus, so values change
		// by scrolling.
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		picker.setOnValueChangedListener(this);
		// Zero width with weight 1 gives the three columns equal shares of the row.
		addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		return picker;
	}

	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// clear() drops leftover time fields; day 1 is always valid, which lets getActualMaximum
		// report the month's length.
		c.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
		int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Keeps the current day within 1 to max; e.g. day 31 in a month of 30 days becomes 30.
		int day = Math.min(Math.max(dayPicker.getValue(), 1), max);
		dayPicker.setMinValue(1);
		dayPicker.setMaxValue(max);
		dayPicker.setValue(day);
	}

	/** 屏幕密度，用来按 dp 设置每列的左右间距。 */
	public void setDensity(float density) {
		this.density = density;
		int pad = (int) (8 * density);
		yearPicker.setPadding(pad, 0, pad, 0);
		monthPicker.setPadding(pad, 0, pad, 0);
		dayPicker.setPadding(pad, 0, pad, 0);
	}

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// Only year and month change the month's length, so a day change needs no recomputation.
		if (picker != dayPicker) {
			updateDays();
		}
		if (onChangeListener != null) {
			Calendar c = Calendar.getInstance();
			c.clear();
			// A fresh Calendar gives the weekday for the picked date; the listener receives the
			// month as 1 to 12.
			c.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue());
			onChangeListener.onChange(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue(),
					c.get(Calendar.DAY_OF_WEEK));
		}
	}

	/** Calendar.DAY_OF_WEEK (1 = 星期日) 转成中文的“日、一 … 六”。 */
	public static String getDayOfWeekCN(int day_of_week) {
		switch (day_of_week) {
		case Calendar.SUNDAY:
			return "日";
		case Calendar.MONDAY:
			return "一";
		case Calendar.TUESDAY:
			return "二";
		case Calendar.WEDNESDAY:
			return "三";
		case Calendar.THURSDAY:
			return "四";
		case Calendar.FRIDAY:
			return "五";
		case Calendar.SATURDAY:
			return "六";
		default:
			// Values outside Calendar's 1 to 7 give an empty string.
			return "";
		}
	}
}
