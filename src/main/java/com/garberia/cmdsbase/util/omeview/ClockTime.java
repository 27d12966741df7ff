/*
 * Runs one ticker on attach that sets the text and reposts itself until the view is detached.
 */
package com.garberia.cmdsbase.util.omeview;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView showing the current time as "HH:mm", refreshed at every minute while attached.
 */
public class ClockTime extends TextView {

	private Runnable ticker = new Runnable() {
		@Override
		public void run() {
			long now = System.currentTimeMillis();
			setText(DateFormat.format("HH:mm", now));
			// The delay aligns the next tick with the minute boundary: if now % 60000 is 45200
			// (45.2 s into the minute), it waits 14800 ms.
			postDelayed(this, 60000 - now % 60000);
		}
	};

	public ClockTime(Context context) {
		this(context, null);
	}

	public ClockTime(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public ClockTime(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Runs at once so the time shows without waiting for the next minute.
		ticker.run();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes the pending tick so the chain ends with the attachment.
		removeCallbacks(ticker);
		super.onDetachedFromWindow();
	}
}
