/*
 * ViewPager that can refuse rightward drags, depending on a static selection index in
 * MonitorCalendarSelectActivity. It remembers the x of each press and, on every move, compares the
 * current x with it before handing events to the normal ViewPager handling.
 */
package com.garberia.cmdsbase.util.omeview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garberia.cmdsbase.monitoring.MonitorCalendarSelectActivity;

public class MyViewPager extends ViewPager {

	private float x;
	/**
	 * Despite the name, holds the horizontal distance from the press point, not a previous
	 * position.
	 */
	private float mLastMotionX;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyViewPager(Context context) {
		super(context, null);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:
			x = ev.getX();
			break;

		case MotionEvent.ACTION_MOVE:
			// Positive means the finger is right of where it went down; a press at 100 and a move
			// to 160 give 60.
			mLastMotionX = ev.getX() - x;

			// 在left的时候的手势感应
			if (mLastMotionX > 0
					&& MonitorCalendarSelectActivity.selectedIndex == 1) {

				// Returning false without calling super drops this move event, so the pager cannot
				// drag toward the previous page while selectedIndex is 1; down and up events still
				// reach super.
				return false;

			}
			break;

		default:
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

}
