package com.garberia.cmdsbase.util.omeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A device-test step sign: a filled circle that is dim when off, pulses while its step runs
 * (start) and stays lit once the step is done (stop).
 */
public class CircleTestView extends View {

	private static final int ALPHA_OFF = 60;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean running;
	private boolean lit;

	public CircleTestView(Context context) {
		this(context, null);
	}

	public CircleTestView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleTestView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setColor(Color.WHITE);
	}

	public void start() {
		running = true;
		invalidate();
	}

	public void stop() {
		running = false;
		lit = true;
		invalidate();
	}

	public void turnOff() {
		running = false;
		lit = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int alpha = lit ? 255 : ALPHA_OFF;
		if (running) {
			// One pulse per second, from dim to full and back.
			float phase = Math.abs(SystemClock.uptimeMillis() % 1000 - 500) / 500f;
			alpha = (int) (ALPHA_OFF + (255 - ALPHA_OFF) * phase);
			postInvalidateDelayed(40);
		}
		paint.setAlpha(alpha);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
	}
}
