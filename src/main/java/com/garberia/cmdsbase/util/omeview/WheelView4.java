/*
 * Adds nothing to WheelView: each constructor passes straight to its matching super constructor,
 * so it behaves just as a WheelView does.
 */
package com.garberia.cmdsbase.util.omeview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wheel type named by OnWheelChangedListener4 and OnWheelScrollListener4.
 */
public class WheelView4 extends WheelView {

	public WheelView4(Context context) {
		super(context);
	}

	public WheelView4(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelView4(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
