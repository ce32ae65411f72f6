/*
 * Binds five WheelViews from one layout to a calendar date and time. setPicker writes year and
 * month first and recomputes the day range from them before setting the day, so a day such as 31
 * is clamped to the month's length. Turning the year or month wheel to rest calls updateDays again
 * through a shared listener. getTime reads the wheels back into a Calendar, converting the month
 * wheel's 1..12 to Calendar's 0..11.
 */
package com.dalvetix.pickerview.view;

import android.view.View;

import com.dalvetix.pickerview.R;
import com.dalvetix.pickerview.lib.WheelView;

import java.util.Calendar;
import java.util.Date;

/**
 * The date/time wheels of pickerview_time: year, month, day, hour, minute. The day wheel follows
 * the length of the chosen month.
 */
public class WheelTime {
	public static final int START_YEAR = 1900;
	public static final int END_YEAR = 2100;

	private final WheelView wv_year, wv_month, wv_day, wv_hours, wv_mins;
	private final TimePickerView.Type type;

	public WheelTime(View view, TimePickerView.Type type) {
		this.type = type;
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.min);
		wv_year.setRange(START_YEAR, END_YEAR);
		wv_year.setLabel("年");
		wv_month.setRange(1, 12);
		wv_month.setLabel("月");
		wv_day.setLabel("日");
		wv_hours.setRange(0, 23);
		wv_hours.setLabel("时");
		wv_mins.setRange(0, 59);
		wv_mins.setLabel("分");
		// One listener serves both wheels and ignores the value passed in, because updateDays
		// reads both wheels itself; February 29 becomes 28 when the year is turned to a non-leap
		// year.
		WheelView.OnItemSelectedListener updateDays = new WheelView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int value) {
				updateDays();
			}
		};
		wv_year.setOnItemSelectedListener(updateDays);
		wv_month.setOnItemSelectedListener(updateDays);
		// The hidden wheels still hold values; getTime ignores them for this type.
		if (type == TimePickerView.Type.YEAR_MONTH_DAY) {
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
		}
	}

	/**
	 * @param month 0-11 as in Calendar
	 */
	public void setPicker(int year, int month, int day, int hour, int minute) {
		wv_year.setCurrentValue(year);
		wv_month.setCurrentValue(month + 1);
		updateDays();
		wv_day.setCurrentValue(day);
		wv_hours.setCurrentValue(hour);
		wv_mins.setCurrentValue(minute);
	}

	/**
	 * Day range 1..days of the chosen month (28-31, leap years included).
	 */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// clear() drops the current time fields so only the year, the month and day 1 count; 2024
		// with month wheel 2 gives 29 days.
		calendar.clear();
		calendar.set(wv_year.getCurrentValue(), wv_month.getCurrentValue() - 1, 1);
		wv_day.setRange(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	public void setCyclic(boolean cyclic) {
		wv_year.setCyclic(cyclic);
		wv_month.setCyclic(cyclic);
		wv_day.setCyclic(cyclic);
		wv_hours.setCyclic(cyclic);
		wv_mins.setCyclic(cyclic);
	}

	/**
	 * The chosen moment; for YEAR_MONTH_DAY the start of the chosen day.
	 */
	public Date getTime() {
		Calendar calendar = Calendar.getInstance();
		// clear() also zeroes milliseconds, so no fraction of the current time leaks into the
		// result.
		calendar.clear();
		boolean withTime = type != TimePickerView.Type.YEAR_MONTH_DAY;
		calendar.set(wv_year.getCurrentValue(), wv_month.getCurrentValue() - 1, wv_day.getCurrentValue(),
				withTime ? wv_hours.getCurrentValue() : 0, withTime ? wv_mins.getCurrentValue() : 0, 0);
		return calendar.getTime();
	}
}
