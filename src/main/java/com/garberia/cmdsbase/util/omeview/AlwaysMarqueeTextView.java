/*
 * Sets single-line marquee mode in the constructor and overrides the focus check that drives it.
 */
package com.garberia.cmdsbase.util.omeview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Single-line TextView whose too-long text scrolls (marquee) even when it does not have focus.
 */
public class AlwaysMarqueeTextView extends TextView {

	public AlwaysMarqueeTextView(Context context) {
		this(context, null);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats the scroll without end.
		setMarqueeRepeatLimit(-1);
	}

	/**
	 * TextView runs its marquee only when the view reports focus, so always answering true keeps
	 * it running.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
