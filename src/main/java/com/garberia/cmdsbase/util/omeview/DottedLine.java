/*
 * Draws a white dashed vertical line at x = 0 that grows upward from the bottom edge. Each onDraw
 * posts the view as a Runnable 1 ms later. run adds another rate-pixel piece above the last,
 * lowers MaxY and invalidates. This repeats until MaxY reaches 0, and then run stops invalidating,
 * so the loop ends. onSizeChanged sets MaxY to the view height so the growth starts at the bottom.
 */
package com.garberia.cmdsbase.util.omeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class DottedLine extends View implements Runnable {
	private static final float X = 0;
	private float MaxY = 500;
	private Paint paint;
	private Path path;
	private PathEffect effects;
	private boolean isAnim = true;
	/**
	 * Created at construction, so it posts to the looper of the thread that built the view.
	 */
	private Handler handler = new Handler();
	private int animTime = 1;
	private float animRate = 1;
	/**
	 * Pixels added per step; a 1000px-tall view takes 100 steps.
	 */
	private float rate = 10;

	public DottedLine(Context context) {
		super(context);
		init();
	}

	public DottedLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		effects = new DashPathEffect(new float[] { 5, 5, 5, 5, 5 }, 1);
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);

		paint.setColor(Color.WHITE);

		path = new Path();
		if (isAnim) {

			// MaxY is still the 500 default here, so this first piece is placed before the real
			// height is known.
			path.moveTo(X, MaxY - rate);
			path.lineTo(X, MaxY);
			MaxY -= rate;
		} else {
			path.moveTo(X, 0);
			path.lineTo(X, MaxY);
		}
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isAnim) {
			// Scheduling here ties each growth step to a completed frame.
			handler.postDelayed(this, animTime);
			paint.setPathEffect(effects);
			canvas.drawPath(path, paint);
		} else {
			paint.setPathEffect(effects);
			canvas.drawPath(path, paint);
		}
	}

	protected void onSizeChanged(final int w, final int h, final int oldw,
			final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Later steps start from the bottom edge.
		MaxY = h;
	}

	@Override
	public void run() {

		// Once MaxY is 0 or below, no new piece is added and no redraw is requested.
		if (MaxY > 0) {
			path.moveTo(X, MaxY - rate);
			path.lineTo(X, MaxY);
			MaxY -= rate;
			invalidate();
		} else {
			handler.removeCallbacks(this);
		}
	}
}
