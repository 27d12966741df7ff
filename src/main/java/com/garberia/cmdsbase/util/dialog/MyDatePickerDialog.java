/*
 * A date picker that won't let the user move past today. Each change is checked against a time
 * captured at construction, and a later day is replaced with that day before the picker sees it.
 */
package com.garberia.cmdsbase.util.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.format.Time;
import android.widget.DatePicker;

public class MyDatePickerDialog extends DatePickerDialog {

	/** 当前时间 */
	private Time now = new Time();

	public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		now.setToNow(); // 取得系统时间。
	}
	
	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		// Example: scrolling to tomorrow snaps back to today's year, month and day. Month values
		// are zero-based in both DatePicker and Time.
		if (isDayAfterNow(year, month, day)) {
			year = now.year;
			month = now.month;
			day = now.monthDay;
		}
		super.onDateChanged(view, year, month, day);
	}
	
	/**
	 * 比较当前时间和传递过来的时间大小
	 * 
	 * @param y
	 *            年
	 * @param m
	 *            月
	 * @param d
	 *            日
	 * @return 如果传递过来的时间晚于当前时间，返回true；否则返回false；
	 */
	private boolean isDayAfterNow(int y, int m, int d) {
		Time time = new Time();
		// Sets midnight of the chosen day, while now keeps the current time of day, so today
		// itself does not count as after now.
		time.set(d, m, y);
		return now.before(time);
	}
}
