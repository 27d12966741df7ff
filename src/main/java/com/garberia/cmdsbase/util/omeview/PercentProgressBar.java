/*
 * Shows a ProgressBar with its progress painted as a whole-number percentage centered over the
 * bar. setProgress recomputes the text before passing the value on, and onDraw draws that cached
 * text after the normal bar drawing.
 */
package com.garberia.cmdsbase.util.omeview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

@SuppressLint("DrawAllocation")
public class PercentProgressBar extends ProgressBar{
	/**
	 * White paint with 25 px text, set up by every constructor through initText.
	 */
	Paint mPaint;
	String text;

	public PercentProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initText();
	}

	public PercentProgressBar(Context context) {
		super(context);
		initText();
	}

	public PercentProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initText();
	}

	@Override
	public synchronized void setProgress(int progress) {
		// The text is computed first, so the redraw caused by super already shows the new
		// percentage.
		setText(progress);
		super.setProgress(progress);

	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		Rect rect = new Rect();
		this.mPaint.getTextBounds(this.text, 0, this.text.length(), rect);
		// Text bounds are relative to the baseline, so subtracting the rect's center centers the
		// glyphs; a 40 px wide box over a 200 px bar starts at x 80.
		int x = (getWidth() / 2) - rect.centerX();
		int y = (getHeight() / 2) - rect.centerY();
		canvas.drawText(this.text, x, y, this.mPaint);
	}

	// init the percent
	private void initText() {
		this.mPaint = new Paint();
		this.mPaint.setTextSize(25);
		this.mPaint.setColor(Color.WHITE);
	}

	private void setText(long progress) {
		// get the current progress
		if (this.getMax() != 0) {
			// Multiplying the long progress by 100 before dividing truncates the result: progress
			// 37 of max 80 gives 3700 / 80 = 46, shown as "46%".
			this.text = String.valueOf((progress * 100) / this.getMax()) + "%";
		}

	}
}
