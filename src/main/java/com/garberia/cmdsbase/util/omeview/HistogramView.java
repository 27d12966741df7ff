/*
 * Draws one filled rectangle sized from progress and orientation; each setter stores its value and
 * invalidates, so the next onDraw uses it.
 */
package com.garberia.cmdsbase.util.omeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * One bar of a bar chart: fills the progress share (0..1) of its height from the bottom
 * (LinearLayout.VERTICAL) or of its width from the left (LinearLayout.HORIZONTAL).
 */
public class HistogramView extends View {

	/**
	 * The paint starts black, Android's default, until setRateBackgroundColor is called.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private double progress;
	/**
	 * Any value other than LinearLayout.VERTICAL draws the horizontal bar.
	 */
	private int orientation = LinearLayout.HORIZONTAL;

	public HistogramView(Context context) {
		this(context, null);
	}

	public HistogramView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HistogramView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setProgress(double progress) {
		this.progress = progress;
		invalidate();
	}

	/** color: "#RRGGBB". */
	public void setRateBackgroundColor(String color) {
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse.
		paint.setColor(Color.parseColor(color));
		invalidate();
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (orientation == LinearLayout.VERTICAL) {
			// Height 200 and progress 0.25 give a top of 150, filling the bottom 50 px.
			canvas.drawRect(0, (float) (getHeight() * (1 - progress)), getWidth(), getHeight(), paint);
		} else {
			// Width 300 and progress 0.5 give a right edge of 150.
			canvas.drawRect(0, 0, (float) (getWidth() * progress), getHeight(), paint);
		}
	}
}
