/*
 * An ImageView that the user drags upward by changing its top margin, which requires a
 * LinearLayout parent. Once it has been dragged more than half of the height given to Create, a
 * remove listener is told. Release or cancel puts it back at the margin recorded on the first
 * touch. Clicks and long presses are handled by hand: a runnable posted on down fires
 * performLongClick after the system timeout unless movement past TOUCH_SLOP cancels it, and up
 * clicks unless the long press already fired. Only the one-argument constructor creates that
 * runnable, and only Create sets layoutHeight.
 */
package com.garberia.cmdsbase.util.omeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 能够拖动删除的ImageView
 */
public class SlideDeleteImage extends ImageView {
	private LinearLayout.LayoutParams params;
	private int yDelta;
	private int old_y;
	private int layoutHeight;
	private Context context;
	private onRemoveListener listener;

	private int TOUCH_SLOP = 1;

	private int lastY;
	private int lastX;

	private boolean isFirst = true;
	private boolean isDelete = false;
	private boolean isMove = false;
	private boolean isLongPress = false;

	private Runnable longPressRunnable;

	/**
	 * 创建
	 * @param c
	 * @param height height 图片高度(重要)
	 */
	public static SlideDeleteImage Create(Context c, int height) {
		SlideDeleteImage view = new SlideDeleteImage(c);
		view.context = c;
		view.layoutHeight = height;

		return view;
	}

	public SlideDeleteImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SlideDeleteImage(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public SlideDeleteImage(Context context) {
		super(context);
		// A newly built view normally has no layout params yet, so onTouchEvent reads them again
		// on every event.
		params = (LinearLayout.LayoutParams) getLayoutParams();
		longPressRunnable = new Runnable() {

			@Override
			public void run() {
				isLongPress = true;
				performLongClick();

			}
		};
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Raw screen y is used for dragging because getY moves with the view as its margin
		// changes.
		final int Y = (int) event.getRawY();
		final int y = (int) event.getY();
		final int x = (int) event.getX();
		boolean remove = false;

		params = (LinearLayout.LayoutParams) getLayoutParams();
		switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				// 注意params.topMargin
				yDelta = Y - params.topMargin;

				// Only the first touch records the resting margin that up and cancel go back to.
				if (isFirst) {
					old_y = params.topMargin;
				}
				isFirst = false;
				lastY = y;
				lastX = x;
				isMove = false;
				isLongPress = false;
				isDelete = false;

				postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());

				break;

			case MotionEvent.ACTION_UP:
				params.topMargin = old_y;
				this.setLayoutParams(params);

				removeCallbacks(longPressRunnable);

				if (!isLongPress) {
					performClick();
				}
				break;

			case MotionEvent.ACTION_MOVE:
				// Once movement passes the 1 px slop, the pending long press is cancelled, and it
				// stays cancelled until the next down.
				if (!isMove && (Math.abs(lastY - y) > TOUCH_SLOP || Math.abs(lastX - x) > TOUCH_SLOP)) {
					isMove = true;
					removeCallbacks(longPressRunnable);
				}

				int topMargin = Y - yDelta;
				// A positive margin would move the view down. Those moves are skipped and the
				// margin is left as it was.
				if (topMargin > 0) {
					break;
				}
				params.topMargin = topMargin;
				this.setLayoutParams(params);

				// With layoutHeight 200, dragging more than 100 px up flags deletion. isDelete is
				// cleared on the next down, so onRemove runs once per gesture.
				if (!isDelete && Math.abs(topMargin) > layoutHeight / 2) {
					isDelete = true;
					remove = true;
				}
				break;

			// This branch covers ACTION_CANCEL and any other action, putting the view back without
			// a click.
			default:
				params.topMargin = old_y;
				this.setLayoutParams(params);

				removeCallbacks(longPressRunnable);

				break;
		}
		postInvalidate();

		// The listener is called after the layout change and invalidate, at most once per gesture.
		if (remove && listener != null) {
			listener.onRemove();
		}

		// Every event is consumed, so the view keeps receiving move and up events.
		return true;
	}

	public void setOnRemoveListener(onRemoveListener listener) {
		this.listener = listener;
	}

	public interface onRemoveListener {
		public void onRemove();
	}
}
