package com.garberia.cmdsbase.util.omeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear mark ("x") at its right end while it is focused and not empty; tapping
 * the mark empties the field.
 */
public class ClearEditText extends EditText {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Width of the mark's touch area at the right end, in px. */
	private int clearWidth;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		clearWidth = (int) (32 * density);
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(2 * density);
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + clearWidth, getPaddingBottom());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isFocused() && length() > 0) {
			float r = clearWidth / 6f;
			float cx = getScrollX() + getWidth() - clearWidth / 2f;
			float cy = getScrollY() + getHeight() / 2f;
			canvas.drawLine(cx - r, cy - r, cx + r, cy + r, paint);
			canvas.drawLine(cx - r, cy + r, cx + r, cy - r, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && isFocused() && length() > 0
				&& event.getX() > getWidth() - clearWidth) {
			setText("");
		}
		return super.onTouchEvent(event);
	}
}
