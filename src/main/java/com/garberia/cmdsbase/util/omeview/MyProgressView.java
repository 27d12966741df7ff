/*
 * Draws a horizontal progress bar on a canvas: a gray filled rounded bar from the left edge up to
 * the current fraction, and a thin white rounded strip along the bottom for the remainder.
 * onMeasure stores the chosen size in mWidth and mHeight, which onDraw reads, so drawing depends
 * on a measure pass having run. setCurrentCount triggers a redraw, while setMaxCount only stores
 * the new maximum until the next invalidate.
 */
package com.garberia.cmdsbase.util.omeview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.garberia.cmdsbase.R;

public class MyProgressView extends View {
	// 最大值
	private float maxCount = 100;

	// 当前值
	private float currentCount;

	// 画笔
	private Paint mPaint;
	private static final String TAG = "MyProgressView";

	// 宽高
	private int mWidth;
	private int mHeight;

	// 各区域颜色
	private int SECTION_COLORS;

	public MyProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public MyProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MyProgressView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		// Single fill color for the progressed part, read once from resources at construction.
		SECTION_COLORS = context.getResources().getColor(
				R.color.progress_gray);

	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);// 设置抗锯齿
		// The corner radius is a fifth of the height; a 15 px bar gives 3 px.
		int radio = mHeight / 5;
		// Current 40 of max 100 gives 0.4; with mWidth 300 the white strip spans x 120 to 300 and
		// the gray bar spans 0 to 120.
		float percent=currentCount/maxCount;
		mPaint.setColor(Color.WHITE);
		// 绘制后段位
		RectF rectF2 = new RectF(percent * mWidth, mHeight - 4, mWidth, mHeight);		canvas.drawRoundRect(rectF2, radio, radio, mPaint);
		mPaint.setColor(SECTION_COLORS);
		// 绘制前段位
		if (percent <= 1) {
			RectF rectF1 = new RectF(0, 0, percent * mWidth, mHeight);
			canvas.drawRoundRect(rectF1, radio, radio, mPaint);
		} else {
			// Past the maximum the gray bar is clamped to the full width. This also applies when
			// maxCount is 0, because percent then becomes infinite or NaN and fails the check
			// above.
			RectF rectF1 = new RectF(0, 0, 1.0f * mWidth, mHeight);
			canvas.drawRoundRect(rectF1, radio, radio, mPaint);
		}

	}

	/**
	 * DIP转换为PX
	 * 
	 * @param dip
	 * @return
	 */
	private int dipToPx(int dip) {
		float density = getContext().getResources().getDisplayMetrics().density;
		// Rounds half away from zero: 15 dip at density 1.5 is 22.5, and adding 0.5 truncates to
		// 23; negative values subtract 0.5 instead.
		int scale = (int) (dip * density + (dip >= 0 ? 1 : -1) * 0.5f);
		return scale;
	}

	/**
	 * 设置最大值
	 * 
	 * @param maxCount
	 */
	public void setMaxCount(float maxCount) {
		this.maxCount = maxCount;
	}

	/**
	 * 设置当前进度
	 * 
	 * @param currentCount
	 */
	public void setCurrentCount(float currentCount) {
		this.currentCount = currentCount;
		// Redraws with the new value; values above maxCount draw a full bar.
		invalidate();
	}

	/**
	 * 获取最大值
	 */
	public float getMaxCount() {
		return maxCount;
	}

	/**
	 * 获取当前值
	 */
	public float getCurrentCount() {
		return currentCount;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
		// EXACTLY or AT_MOST take the offered width; UNSPECIFIED gives 0, so nothing visible is
		// drawn.
		if (modeWidth == MeasureSpec.EXACTLY
				|| modeWidth == MeasureSpec.AT_MOST) {
			mWidth = sizeWidth;
		} else {
			mWidth = 0;
		}
		// Mode 0 is UNSPECIFIED; in that case and for AT_MOST, such as wrap_content, the height
		// falls back to 15 dip.
		if (modeHeight == MeasureSpec.AT_MOST || modeHeight == 0) {
			mHeight = this.dipToPx(15);
		} else {
			mHeight = sizeHeight;
		}
		setMeasuredDimension(mWidth, mHeight);
	}
}
