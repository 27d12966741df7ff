/*
 * Adds pull-to-refresh and load-more to a ListView by wrapping one header row and one footer row
 * around the adapter's rows. Touch moves grow or shrink the header's inner layout, and releasing
 * past refreshHeight calls onRefresh and locks the header open until stopRefresh. A footer tap, or
 * an upward swipe longer than refreshHeight with the last row visible, calls onLoadMore once until
 * stopLoadMore. The refreshing and loading flags guard against duplicate calls, and the listener
 * must be set before any gesture or tap reaches these calls.
 */
package com.garberia.cmdsbase.util.omeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garberia.cmdsbase.R;

/**
 * ListView with pull-to-refresh and load-more. Pulling down at the top past the refresh height
 * calls onRefresh; tapping the footer, or pulling up at the bottom, calls onLoadMore. The header
 * row is position 0, so adapter rows start at 1.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** Header content; its height follows the pull. */
	protected LinearLayout headerContent;
	private TextView headerText;
	private TextView footerText;
	private IXListViewListener listener;
	private boolean pullLoadEnable;
	private boolean refreshing;
	private boolean loading;
	private float downY;
	private float lastY;
	private int refreshHeight;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 60 dp in pixels: density 2 gives 120 px, the height a pull must pass and the height the
		// header holds while refreshing.
		refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);

		// A ListView header is measured at its full height, so the pull is applied to a child.
		LinearLayout header = new LinearLayout(context);
		headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		headerText = new TextView(context);
		headerContent.addView(headerText);
		// Starting at height 0 keeps the header out of sight until a pull.
		header.addView(headerContent, LinearLayout.LayoutParams.MATCH_PARENT, 0);
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		// A quarter of refreshHeight above and below the text, e.g. 30 px at density 2.
		footerText.setPadding(0, refreshHeight / 4, 0, refreshHeight / 4);
		footerText.setText(R.string.xlistview_more);
		// Stays hidden until setPullLoadEnable(true).
		footerText.setVisibility(View.GONE);
		footerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(footerText, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/** Shows or hides the load-more footer. */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerText.setText(R.string.xlistview_more);
	}

	private void startLoadMore() {
		// A second tap or swipe during a load does nothing until stopLoadMore clears loading.
		if (pullLoadEnable && !loading) {
			loading = true;
			footerText.setText(R.string.xlistview_loading);
			listener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		// Clamped at 0 so pushing back up past the top collapses the header instead of giving a
		// negative height.
		headerContent.getLayoutParams().height = Math.max(0, height);
		headerContent.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Read before this event is applied, so the label set on a move reflects the height before
		// that move.
		int height = headerContent.getLayoutParams().height;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			lastY = downY;
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen Y is used, so the delta is not affected by the list's own scrolling.
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header changes only while no refresh runs and the first row is on screen, and it
			// can only start growing on a downward move.
			if (!refreshing && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
				// Half the finger distance, so a 40 px drag adds 20 px.
				setHeaderHeight(height + (int) (dy / 2));
				headerText.setText(height > refreshHeight ? R.string.xlistview_release
						: R.string.xlistview_pull);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// While a refresh runs, release leaves the header at refreshHeight.
			if (!refreshing && height > refreshHeight) {
				refreshing = true;
				setHeaderHeight(refreshHeight);
				headerText.setText(R.string.xlistview_loading);
				listener.onRefresh();
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			// The finger ended more than refreshHeight above where it went down, and the last
			// position (the footer, since getCount includes header and footer) is visible.
			if (downY - ev.getRawY() > refreshHeight
					&& getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			break;
		}
		// Always passed on, so the list still scrolls and taps still work.
		return super.onTouchEvent(ev);
	}
}
