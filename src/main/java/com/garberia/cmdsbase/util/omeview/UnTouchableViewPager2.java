/*
 * Blocks both touch hooks of VerticalViewPager so its drag-and-snap code never runs.
 */
package com.garberia.cmdsbase.util.omeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * VerticalViewPager that ignores swipes: pages change only through setCurrentItem.
 */
public class UnTouchableViewPager2 extends VerticalViewPager {

	public UnTouchableViewPager2(Context context) {
		super(context);
	}

	public UnTouchableViewPager2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UnTouchableViewPager2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never intercepts, so child pages still get their touches.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Leaves events unconsumed, so they pass back up to the parent.
		return false;
	}
}
