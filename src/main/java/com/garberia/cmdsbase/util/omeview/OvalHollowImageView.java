package com.garberia.cmdsbase.util.omeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image cut to the oval of its bounds (a round avatar in a square view).
 */
public class OvalHollowImageView extends ImageView {

	private Path clip = new Path();

	public OvalHollowImageView(Context context) {
		this(context, null);
	}

	public OvalHollowImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OvalHollowImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		clip.reset();
		clip.addOval(new RectF(0, 0, w, h), Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.clipPath(clip);
		super.onDraw(canvas);
	}
}
