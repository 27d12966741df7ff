/*
 * Builds a sleep bar chart from the caller's data, with optional dotted boundary lines and a tap
 * popup stacked on top, all inside one FrameLayout. The full constructor stores its arguments and
 * runs init. init adds the chart first, then places the caller's start and end markers using the
 * chart's computed offsets, and last adds the popup layout and hands it to the chart. Children
 * added later draw above earlier ones, so the popup sits over the bars.
 */
package com.garberia.cmdsbase.util.omeview.barcharview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garberia.cmdsbase.R;

/**
 * 条状图点击弹出框View
 */
public class BarToastView extends FrameLayout {

	/** 平均数 */
	private int AddNum;
	/** 余数 */
	private int Surplus;
	/** 条状图数据 */
	private int[] SleepBarCharDate;
	/** 时间 */
	private String[] RecordDateAdd;

	/** 开始时间 */
	private String StartTime;
	/** 结束时间 */
	private String EndTime;

	/** 弹出框 */
	private LinearLayout mLinearLayout;

	/** 弹出框开始时间 */
	private View mStartView;
	/** 弹出框结束时间 */
	private View mEndView;

	/**
	 * In snore mode the dotted lines and markers are never shown, and the chart sums snoreCount
	 * over each merged run.
	 */
	private boolean isSnore = false;
	private int[] snoreCount;

	/**
	 * These constructors set no chart data and never call init, so the view stays empty.
	 */
	public BarToastView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BarToastView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 
	 * @param context
	 * @param SleepBarCharDate
	 *            条状图数据
	 * @param RecordDateAdd
	 *            时间
	 * @param AddNum
	 *            平均数
	 * @param Surplus
	 *            余数
	 * @param StartTime
	 *            开始时间
	 * @param EndTime
	 *            结束时间
	 * @param mLinearLayout
	 *            弹出框
	 * @param mStartView
	 *            开始
	 * @param mEndView
	 *            结束
	 */
	public BarToastView(Context context, int[] SleepBarCharDate, String[] RecordDateAdd, int AddNum, int Surplus, String StartTime, String EndTime, LinearLayout mLinearLayout, View mStartView, View mEndView, boolean isSnore, int[] snoreCount) {
		super(context);
		this.AddNum = AddNum;
		this.Surplus = Surplus;
		this.SleepBarCharDate = SleepBarCharDate;
		this.RecordDateAdd = RecordDateAdd;
		this.StartTime = StartTime;
		this.EndTime = EndTime;
		this.mLinearLayout = mLinearLayout;
		this.mStartView = mStartView;
		this.mEndView = mEndView;
		this.isSnore = isSnore;
		if (snoreCount != null) {
			this.snoreCount = snoreCount;
		} else {
			this.snoreCount = null;
		}
		init(context);
	}

	/**
	 * Converts dp to pixels using the screen density and adds 0.5 before truncating: at density
	 * 3.0, 7.5 dp gives 22.5 + 0.5 = 23 px.
	 */
	private static int dip2px(Context mContext, float dpValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@SuppressLint("NewApi")
	private void init(Context mContext) {
		/** 当型状图 */
		DaySleepCharView sleepCharView = new DaySleepCharView(mContext, SleepBarCharDate, RecordDateAdd, AddNum, Surplus, StartTime, EndTime, isSnore, snoreCount);
		addView(sleepCharView);

		// Dotted lines need more than two merged runs. mLinearLayout is made visible only here;
		// otherwise it keeps whatever visibility the caller gave it.
		if (sleepCharView.DottedLineDraw() && !isSnore) { // ture，画虚线
			mLinearLayout.setVisibility(View.VISIBLE);
			View view = LayoutInflater.from(mContext).inflate(R.layout.dotted_line, this, false);
			View mLine = view.findViewById(R.id.left_line);
			LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) mLine.getLayoutParams();
			Log.v("BarToastView", "sleepCharView.getlineLeft()::" + sleepCharView.getlineLeft());
			// lineLeft is the chart's left margin plus the width of its first awake run, in
			// pixels.
			mParams.leftMargin = (int) sleepCharView.getlineLeft();
			mLine.setLayoutParams(mParams);

			LinearLayout.LayoutParams mParams_Start = (LinearLayout.LayoutParams) mStartView.getLayoutParams();
			// The start marker sits 7.5 dp left of the left line, and the end marker below sits
			// 9.5 dp left of the right line.
			mParams_Start.leftMargin = (int) (sleepCharView.getlineLeft() - dip2px(mContext, 7.5f));
			mStartView.setLayoutParams(mParams_Start);

			View mMarginLine = view.findViewById(R.id.right_line);
			LinearLayout.LayoutParams mParams2 = (LinearLayout.LayoutParams) mMarginLine.getLayoutParams();
			// getrightMargin is the summed width of every run except the first and last, minus 2
			// dp.
			mParams2.leftMargin = (int) sleepCharView.getrightMargin();
			Log.v("BarToastView", "sleepCharView.getrightMargin()::" + sleepCharView.getrightMargin());
			mMarginLine.setLayoutParams(mParams2);

			LinearLayout.LayoutParams mParams_End = (LinearLayout.LayoutParams) mEndView.getLayoutParams();
			mParams_End.leftMargin = (int) (sleepCharView.getrightMargin() - dip2px(mContext, 9.5f));
			mEndView.setLayoutParams(mParams_End);

			addView(view);

		}

		View venter = LayoutInflater.from(mContext).inflate(R.layout.point_out, this, false);
		addView(venter);
		// This must run before the first touch, because the chart's onTouchEvent edits the popup
		// layout params that setView captures.
		sleepCharView.setView(venter);
	}
}
