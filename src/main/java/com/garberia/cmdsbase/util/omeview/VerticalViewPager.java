/*
 * Keeps the adapter's page objects by index and maps each child view to one through
 * isViewFromObject; measuring gives every child the pager's exact size, and layout stacks children
 * by that index. A drag changes scrollY directly, then release or setCurrentItem starts the
 * Scroller, which computeScroll steps frame by frame to the page's offset.
 */
package com.garberia.cmdsbase.util.omeview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pager whose pages lie one below the other, each the size of the pager. All pages are created
 * when the adapter is set (the pager needs an id, as fragment pages are added to it by id).
 * A vertical swipe moves to the nearest page.
 */
public class VerticalViewPager extends ViewGroup {

	/** Animates page changes; MonitorRemarkActivity replaces it by reflection to set the duration. */
	private Scroller mScroller;
	private PagerAdapter adapter;
	/**
	 * Empty until setAdapter, so a drag released before then snaps to page 0.
	 */
	private Object[] pages = new Object[0];
	private int curItem;
	private float lastY;
	private int touchSlop;

	public VerticalViewPager(Context context) {
		this(context, null);
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VerticalViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(PagerAdapter adapter) {
		this.adapter = adapter;
		pages = new Object[adapter.getCount()];
		adapter.startUpdate(this);
		for (int i = 0; i < pages.length; i++) {
			pages[i] = adapter.instantiateItem(this, i);
		}
		// For fragment adapters, finishUpdate commits the transaction that adds every instantiated
		// page.
		adapter.finishUpdate(this);
	}

	public void setCurrentItem(int item) {
		curItem = item;
		// Height 800, scrollY 400 and item 2 animate from 400 by 1200 to 1600.
		mScroller.startScroll(0, getScrollY(), 0, item * getHeight() - getScrollY());
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int pageWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int pageHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(pageWidth, pageHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Page 2 at height 800 is laid from 1600 to 2400; a child matching no page falls on
			// page 0.
			int page = pageOf(child);
			child.layout(0, page * height, r - l, (page + 1) * height);
		}
		// Snapping only when no animation runs keeps a layout pass from cutting one short.
		if (mScroller.isFinished()) {
			scrollTo(0, curItem * height);
		}
	}

	private int pageOf(View child) {
		for (int i = 0; i < pages.length; i++) {
			if (adapter.isViewFromObject(child, pages[i])) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = ev.getY();
		}
		// Claims the gesture only once the finger moves beyond touch slop from the down point;
		// taps go to the pages.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - lastY) > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving up makes lastY - y positive, scrolling toward later pages.
			scrollBy(0, (int) (lastY - ev.getY()));
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// ScrollY 1300 at height 800 gives 1.625, rounded to page 2, then clamped to the valid
			// range.
			int page = Math.round(getScrollY() / (float) getHeight());
			setCurrentItem(Math.max(0, Math.min(pages.length - 1, page)));
			break;
		}
		return true;
	}
}
