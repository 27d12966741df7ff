/*
 * Draws a sleep-state record as a row of bars, with one HistogramView per run of equal consecutive
 * states. Touching the row shows a popup with the state and time span of the run under the finger.
 * The constructor scales a 640-by-1600 design grid to the screen, then runs four steps in order,
 * each reading the lists the previous one fills. CalculatingWidth gives each record a pixel width,
 * Continuous merges equal neighbours into runs, Calculate derives run edges and boundary times,
 * and Draw adds the views. BarToastView then reads DottedLineDraw, getlineLeft and getrightMargin,
 * and calls setView before any touch.
 */
package com.garberia.cmdsbase.util.omeview.barcharview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.constant.Constant;
import com.garberia.cmdsbase.util.omeview.HistogramView;

import java.util.ArrayList;

public class DaySleepCharView extends LinearLayout {

	/** 总刻度 */
	public static int HEIGHT_SCALE = 1600;

	/** 总刻宽度 */
	private int WITH_SCALE = 640;

	/** 总宽度 */
	private int AllWith;

	/** 左面留的边际 */
	private int MARGIN = 23;

	/** 跟屏幕的比例 */
	private float RatioHeight;

	/** 跟屏幕的比例 */
	private float RatioWidth;

	/** 平均数 */
	private int AddNum;

	/** 余数 */
	private int Surplus;

	/** 开始 */
	private String StartTime;

	/** 结束时间 */
	private String EndTime;

	/** 记录大小 */
	private int size = 0;

	/** 画笔 */
	private Paint paint, paint1;

	/** 居中 */
	private int center = 0;

	/** 上边际 */
	private float topMargin = 0;

	/** 弹出框高度 */
	private float barchaheight = 0;

	/** 条形图数据 */
	private int[] DataBarChar;

	/** 时间数据 */
	private String[] RecordDateAdd;

	/** 时间叠加数据 */
	private String[] postionTime;

	/** 深睡浅醒叠加数据 */
	private ArrayList<Integer> sleepDetial;

	/** 时间数据 */
	private ArrayList<String> sleepTime;

	/** 记录每个条形的宽度 */
	private float[] BarWith;

	/** 记录相同宽度的宽度 */
	private ArrayList<Float> with;

	private TextView sleep_depth;
	private TextView sleep_depth_time;

	private Context context;

	private LinearLayout mytoast;

	private View inverted_triangle;

	/** ture，需要画虚线，反之不需要 */
	private boolean isDottedLin = true;

	/** 虚线的开始的位置 */
	private float lineLeft = 0;

	/** 结束的位置 */
	private float rightMargin = 0;

	/** 每个条形终点位置 */
	private float[] postion;

	/**
	 * These are live references to the popup's and the triangle's layout params. onTouchEvent
	 * edits them and reapplies them with setLayoutParams.
	 */
	private LayoutParams params;
	private LayoutParams viewparams;

	private boolean isSnore = false;
	private int[] snoreCount;
	/**
	 * Holds one summed snore count per run. It is filled only in snore mode with a non-null
	 * snoreCount, and findTime reads it by run index.
	 */
	private ArrayList<Integer> snoreCountByAdd;

	/**
	 * 每日睡眠图
	 * 
	 * @param context
	 * @param DataBarChar
	 *            数据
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
	 */
	public DaySleepCharView(Context context, int[] DataBarChar, String[] RecordDateAdd, int AddNum, int Surplus, String StartTime, String EndTime, boolean isSnore, int[] snoreCount) {
		super(context);
		this.context = context;
		this.AddNum = AddNum;
		this.Surplus = Surplus;
		this.RecordDateAdd = RecordDateAdd;
		this.StartTime = StartTime;
		this.EndTime = EndTime;
		this.isSnore = isSnore;
		if (snoreCount != null) {
			this.snoreCount = snoreCount;
		} else {
			this.snoreCount = null;
		}
		this.size = DataBarChar.length;
		Log.v(TAG, "AddNum::" + AddNum);
		Log.v(TAG, "Surplus::" + Surplus);
		Log.v(TAG, "RecordDateAdd::" + RecordDateAdd.length);
		for (int i = 0; i < RecordDateAdd.length; i++) {
			Log.v(TAG, "RecordDateAdd::" + i + "::" + RecordDateAdd[i]);
		}
		Log.v(TAG, "StartTime::" + StartTime);
		Log.v(TAG, "EndTime::" + EndTime);
		Log.v(TAG, "DataBarChar::" + DataBarChar);
		// The chart width is the screen width less 30 dp. RatioWidth maps 640 design units onto
		// that width, and RatioHeight maps 1600 units onto the screen height.
		AllWith = Constant.WIDTH_PIXELS - dip2px(context, 30);

		this.RatioHeight = (float) Constant.HEIGHTS_PIXELS / HEIGHT_SCALE;
		this.RatioWidth = (float) AllWith / WITH_SCALE;
		this.DataBarChar = DataBarChar;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint1 = new Paint();
		paint1.setAntiAlias(true);
		// An exception from these steps, such as one caused by empty data, is only printed, which
		// leaves the chart partly built.
		try {
			CalculatingWidth(); // 计算每个条形的宽度
			Calculate(); // 计算值
			Draw(); // 画
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * TAG
	 */
	private static final String TAG = "DaySleepCharView";

	/**
	 * 计算每个条形的宽度
	 */
	private void CalculatingWidth() {
		BarWith = new float[size];
		int AllNum = 0;
		if (Surplus == 0) { // 余数为0
			AllNum = (size) * AddNum;
		} else {
			AllNum = (size - 1) * AddNum + Surplus;
		}
		// Each full record counts AddNum units, and when Surplus is nonzero the last record counts
		// Surplus units instead. mAdd is the number of pixels per unit across the 594 units left
		// between the two 23-unit margins. Example with RatioWidth 1, three records, AddNum 10 and
		// Surplus 4: AllNum is 24, mAdd is 24.75, and the widths are 247.5, 247.5 and 99.
		float mAdd = (float) (WITH_SCALE - MARGIN * 2) * RatioWidth / AllNum;
		if (Surplus == 0) { // 余数为0
			for (int i = 0; i < size; i++) {
				BarWith[i] = mAdd * AddNum;
				Log.v(TAG, "BarWith::" + BarWith[i]);
			}
		} else { // 余数不为0，最后一个条形按余数计算
			for (int i = 0; i < size - 1; i++) {
				BarWith[i] = mAdd * AddNum;
				Log.v(TAG, "BarWith::" + BarWith[i]);
			}
			BarWith[size - 1] = mAdd * Surplus;
		}

		// center is 50 dp in pixels. onTouchEvent subtracts it from the touch x to place the
		// popup.
		center = dip2px(context, 25 * 2);

	}

	/**
	 * 计算条形图的高度
	 */
	private void Calculate() {
		Continuous();// 得到与前一个同值的宽度叠加

		/** 离左面的边距 确定虚线从哪开始 */
		float mMargin = RatioWidth * MARGIN;

		// topMargin is 355 grid units scaled, and barchaheight is 118/288 of that. onTouchEvent
		// lifts the popup above topMargin by barchaheight plus its own height.
		topMargin = RatioHeight * 355;
		barchaheight = topMargin * 118 / 288;
		int Entityhigh = with.size();
		postion = new float[Entityhigh];
		/** 添加叠加宽度 确定点击监听位置 */
		for (int i = 0; i < Entityhigh; i++) {
			if (i == 0) {
				postion[i] = with.get(i) + mMargin;
			} else {
				postion[i] = postion[i - 1] + with.get(i);
			}
			mMargin = mMargin + with.get(i);
		}

		// Slot 0 holds StartTime, and slot k+1 holds the time of the last record in run k, so run
		// h spans postionTime[h] to postionTime[h+1]. Because sleepTime has one entry per run, the
		// loop also writes the final slot.
		postionTime = new String[with.size() + 1];

		postionTime[0] = StartTime;
		postionTime[with.size()] = EndTime;

		for (int i = 0; i < sleepTime.size(); i++) {
			postionTime[i + 1] = sleepTime.get(i);
		}
	}

	/**
	 * 得到与前一个同值的宽度叠加
	 */
	private void Continuous() {
		with = new ArrayList<Float>();
		sleepDetial = new ArrayList<Integer>();
		sleepTime = new ArrayList<String>();
		snoreCountByAdd = new ArrayList<Integer>();
		float sum = 0 + 0;
		/** 0深睡，1浅睡，2清醒 */
		int oldState = DataBarChar[0]; // 前一个状态
		String oldTime = RecordDateAdd[0]; // 前一个时间
		int count = 0;
		// Equal adjacent states merge into one run. States 0,0,1,1,1,2, each of width w, give runs
		// of 2w, 3w and w with states 0, 1 and 2.
		for (int i = 0; i < size; i++) {
			Log.v(TAG, "Continuous::RecordDateAdd::" + RecordDateAdd[i]);
			if (DataBarChar[i] == oldState) {
				sum += BarWith[i];
				oldTime = RecordDateAdd[i];
				if (snoreCount != null && isSnore) {
					count += snoreCount[i];
				}
			} else {
				sleepDetial.add(oldState);
				sleepTime.add(oldTime);
				oldState = DataBarChar[i];
				oldTime = RecordDateAdd[i];

				with.add(sum);
				sum = 0 + BarWith[i];
				if (snoreCount != null && isSnore) {
					snoreCountByAdd.add(count);
					count = snoreCount[i];
				}

			}

		}

		// Closes the final run, which the loop leaves open.
		if (sum != 0) {
			with.add(sum);
			sleepDetial.add(oldState);
			sleepTime.add(oldTime);
			if (snoreCount != null && isSnore) {
				snoreCountByAdd.add(count);
			}
		}

		Log.v(TAG, "with::" + with.toString());
		Log.v(TAG, "sleepDetial::" + sleepDetial.toString());
		Log.v(TAG, "sleepTime::" + sleepTime.toString());
		Log.v(TAG, "startTime::" + StartTime);
		Log.v(TAG, "endtTime::" + EndTime);

	}

	/**
	 * 画
	 */
	private void Draw() {
		/** 离左面的边距 确定虚线从哪开始 */
		int mMargin = (int) (RatioWidth * MARGIN);

		/** 虚线的开始的位置 确定虚线开始的位置 */
		lineLeft = RatioWidth * MARGIN;

		int count = with.size();
		/** 上一个条形取整后剩下的小数部分 */
		float sum = 0;
		// A run with a state other than 0, 1 or 2 adds no view and leaves the fractional carry
		// unchanged.
		for (int i = 0; i < count; i++) {
			float s = 0;
			HistogramView mView = new HistogramView(context);
			if (sleepDetial.get(i) == 0) {
				Log.v(TAG, "深睡::" + i);
				mView.setProgress(0.4097);
				if (isSnore) {
					mView.setRateBackgroundColor("#1D62AC");
				} else {
					mView.setRateBackgroundColor("#0084ff");
				}
				mView.setOrientation(VERTICAL);
				// Fractional pixels are carried into the next bar rather than dropped. Widths 10.6
				// and 10.6 become 10 px and then 11 px (from 11.2).
				s = with.get(i) + sum;
				sum = s - (int) s;
				Log.v(TAG, "s::" + s);
				LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams((int) (s), LinearLayout.LayoutParams.MATCH_PARENT);
				// Only the first bar gets the left margin, because mMargin is zeroed after each
				// pass.
				mParams.leftMargin = mMargin;
				addView(mView, mParams);

				// rightMargin sums the widths of every run except the first and last, whatever
				// their state.
				if (i > 0 && i < count - 1) {
					rightMargin = rightMargin + with.get(i);
				}

			} else if (sleepDetial.get(i) == 1) {
				Log.v(TAG, "浅睡::" + i);
				mView.setProgress(0.6944);
				if (isSnore) {
					mView.setRateBackgroundColor("#9797F3");
				} else {
					mView.setRateBackgroundColor("#00c7ff");
				}
				mView.setOrientation(VERTICAL);
				s = with.get(i) + sum;
				sum = s - (int) s;
				Log.v(TAG, "s::" + s);
				LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams((int) (s), LinearLayout.LayoutParams.MATCH_PARENT);
				mParams.leftMargin = mMargin;
				addView(mView, mParams);

				if (i > 0 && i < count - 1) {
					rightMargin = rightMargin + with.get(i);
				}
			} else if (sleepDetial.get(i) == 2) {
				Log.v(TAG, "清醒::" + i);
				mView.setProgress(100 * 1.0 / 100);
				if (isSnore) {
					mView.setRateBackgroundColor("#BDE80A");
				} else {
					mView.setRateBackgroundColor("#ff5100");
					mView.setRateBackgroundColor("#FF6000");
				}
				mView.setOrientation(VERTICAL);

				s = with.get(i) + sum;
				sum = s - (int) s;

				// Only the first awake run is counted here, so lineLeft becomes the left margin
				// plus that run's width.
				if (isDottedLin) {
					lineLeft = lineLeft + with.get(i);
					isDottedLin = false;
				}

				if (i > 0 && i < count - 1) {
					rightMargin = rightMargin + with.get(i);
				}
				Log.v(TAG, "s::" + s);
				LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams((int) (s), LinearLayout.LayoutParams.MATCH_PARENT);
				mParams.leftMargin = mMargin;
				addView(mView, mParams);

			}
			mMargin = 0;
		}
	}

	// dp转px
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	// 监听手指点击
	@SuppressLint("NewApi")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = 0;
		// Stops the parent from intercepting later events, so drags stay with the chart.
		this.getParent().requestDisallowInterceptTouchEvent(true);
		float rawX = ev.getRawX();
		x = (int) rawX;
		// The popup sits at the raw x minus center, clamped to 0..AllWith-2*center. Once it is
		// clamped, the triangle shifts instead, within a limit set by the left margin. Example
		// with center 100, AllWith 1000 and margin 23: at x 500 the popup is at 400 and the
		// triangle at 0. At x 50 the popup is at 0 and the triangle at -50. At x 10 the triangle
		// is capped at -77.
		if (x - center >= 0 && (x - center) <= AllWith - center * 2) {
			params.leftMargin = x - center;
			viewparams.leftMargin = 0;
		} else if (x - center < 0) {
			params.leftMargin = 0;
			if (x - center > (int) (RatioWidth * MARGIN - center)) {
				viewparams.leftMargin = x - center;
			} else {
				viewparams.leftMargin = (int) ((RatioWidth * MARGIN) - center);
			}

		} else if (x - (AllWith - center) > 0) {
			if (center - (x - (AllWith - center)) > RatioWidth * MARGIN) {
				viewparams.leftMargin = (x - (AllWith - center));
			} else {
				viewparams.leftMargin = (int) ((center) - RatioWidth * MARGIN);
			}

			params.leftMargin = (int) (AllWith - center * 2);
		}
		inverted_triangle.setLayoutParams(viewparams);
		params.topMargin = (int) (topMargin - mytoast.getHeight() - barchaheight);
		mytoast.setLayoutParams(params);
		mytoast.setVisibility(View.VISIBLE);
		int h = -1;
		// h is the first run whose right edge lies past the touch point. A touch beyond the last
		// edge leaves h at -1, so the popup text is not updated.
		for (int i = 0; i < (int) sleepDetial.size(); i++) {
			if (postion[i] > rawX) {
				h = i;
				break;

			}
		}
		if (h >= 0) {
			findTime(h);
		}
		// Consuming every event lets the popup follow the finger, and nothing here hides it again.
		return true;
	}

	private void findTime(int h) {
		Log.v(TAG, "RecordDateAdd[" + h + "]" + RecordDateAdd[h]);
		// The shown text is the label with the run's snore total in brackets, replacing the
		// resource-id text set inside the switch. This needs snoreCountByAdd to have an entry for
		// run h.
		if (isSnore) {
			StringBuilder builder = new StringBuilder();
			switch (sleepDetial.get(h)) {
				case 0:
					builder.append(context.getString(R.string.quiet_snore));
					builder.append("(");
					builder.append(snoreCountByAdd.get(h));
					builder.append(")");
					sleep_depth.setText(R.string.quiet_snore);
					break;
				case 1:
					builder.append(context.getString(R.string.mid_snore));
					builder.append("(");
					builder.append(snoreCountByAdd.get(h));
					builder.append(")");
					sleep_depth.setText(R.string.mid_snore);
					break;
				case 2:
					builder.append(context.getString(R.string.noise_snore));
					builder.append("(");
					builder.append(snoreCountByAdd.get(h));
					builder.append(")");
					sleep_depth.setText(R.string.noise_snore);
					break;

			}
			sleep_depth.setText(builder.toString());
		} else {
			switch (sleepDetial.get(h)) {
				case 0:
					sleep_depth.setText(R.string.deep_sleep);
					break;
				case 1:
					sleep_depth.setText(R.string.shallow_sleep);
					break;
				case 2:
					sleep_depth.setText(R.string.wake_up);
					break;
			}
		}

		// Joins characters 11 through 15 of the run's two boundary times with a dash. A string
		// shorter than 16 characters throws.
		sleep_depth_time.setText(postionTime[h].substring(11, 16) + "-" + postionTime[h + 1].substring(11, 16));

	}

	/**
	 * 弹出框的View
	 * 
	 * @param venter
	 */
	public void setView(View venter) {
		// The casts require the popup and the triangle to have LinearLayout parents in the
		// inflated layout.
		mytoast = (LinearLayout) venter.findViewById(R.id.mytoast);
		params = (LayoutParams) mytoast.getLayoutParams();
		mytoast = (LinearLayout) venter.findViewById(R.id.mytoast);
		sleep_depth = (TextView) venter.findViewById(R.id.sleep_depth);
		sleep_depth_time = (TextView) venter.findViewById(R.id.sleep_depth_time);
		inverted_triangle = venter.findViewById(R.id.inverted_triangle);
		viewparams = (LayoutParams) inverted_triangle.getLayoutParams();
	}

	/**
	 * 返回虚线的开始位置
	 * 
	 * @return
	 */
	public float getlineLeft() {
		return lineLeft;
	}

	/**
	 * 返回总的宽度
	 * 
	 * @return
	 */
	public float getAllWith() {
		return AllWith;
	}

	/**
	 * 返回末尾需的位置
	 * 
	 * @return
	 */
	public float getrightMargin() {
		return rightMargin - dip2px(context, 2);
	}

	/**
	 * 是否画虚线
	 * 
	 * @return
	 */
	public boolean DottedLineDraw() {
		// Returns true only when there are more than two runs.
		return with.size() > 2 ? true : false;
	}

}
