/*
 * Builds a PickerView data list from a WheelAdapter, exposes the selection as the current item,
 * and replaces PickerView's scroll hooks with calls to its scrolling listeners.
 */
package com.garberia.cmdsbase.util.omeview;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker over a WheelAdapter. Scrolling listeners hear when a drag starts and when it ends
 * on the new current item.
 */
public class WheelView extends PickerView {

	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		invalidate();
	}

	public void setAdapter(WheelAdapter adapter) {
		List<String> items = new ArrayList<String>();
		// Items are copied once as strings, so later adapter changes show only after another
		// setAdapter; setData also resets the selection to 0.
		for (int i = 0; i < adapter.getItemsCount(); i++) {
			items.add(adapter.getItem(i));
		}
		setData(items);
	}

	public void setCurrentItem(int index) {
		selected = index;
		invalidate();
	}

	public int getCurrentItem() {
		return selected;
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected void onScrollStarted() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingStarted(this);
		}
	}

	@Override
	protected void onScrollFinished() {
		// Overriding without super means PickerView's onSelect listener is never told of a
		// selection.
		for (OnWheelScrollListener listener : scrollingListeners) {
			try {
				// A failing listener is logged and skipped so the rest still run; the start hook
				// has no such guard.
				listener.onScrollingFinished(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
