package com.garberia.cmdsbase.util.omeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * XListView whose header also shows the time of the last refresh.
 */
public class Chat_ListView extends XListView {

	public interface IXListViewListener extends XListView.IXListViewListener {
	}

	/** Set by HaveToBuyActivity only (reset when it closes); the footer is added in XListView's constructor. */
	public static boolean mIsFooterReady;

	private TextView timeText;

	public Chat_ListView(Context context) {
		this(context, null);
	}

	public Chat_ListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public Chat_ListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		timeText = new TextView(context);
		timeText.setGravity(Gravity.CENTER);
		headerContent.addView(timeText);
	}

	public void setRefreshTime(String time) {
		timeText.setText(time);
	}

	/** Hides the load-more footer when there are no more pages. */
	public void hidepLoadMore() {
		setPullLoadEnable(false);
	}
}
