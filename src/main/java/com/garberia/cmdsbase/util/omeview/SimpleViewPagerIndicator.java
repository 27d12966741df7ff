/*
 * A horizontal tab strip that builds one equal-width, centred TextView per title and draws a thick
 * line under the selected tab. Callers pass a pager position and page offset to scroll, which
 * slides the line and recolours the titles. Tapping a title does the same for its index, then sets
 * the ViewPager item, scrolls an optional second indicator and sends a POSTION_CHANGE message
 * holding the index to an optional Handler. setTitles must run before scroll, because only
 * generateTitleView creates the mtv array that scroll walks.
 */
package com.garberia.cmdsbase.util.omeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garberia.cmdsbase.R;

public class SimpleViewPagerIndicator extends LinearLayout {
	private static final int COLOR_TEXT_NORMAL = 0xFF000000;
	private static final int COLOR_INDICATOR_COLOR = 0xFF00FF00;

	private String[] mTitles = { "最精选", "涨知识", "心里话" };

	private int mTabCount = 3;

	private int mIndicatorColor = 0xFF00FF00;

	private float mTranslationX;

	private Paint mPaint = new Paint();

	private int mTabWidth;

	private ViewPager mViewPager;

	private TextView[] mtv;

	private SimpleViewPagerIndicator mIndicator2;
	public static final int POSTION_CHANGE = 20151120;
	private Handler handler;
	private int nowpostion = 0;
	private int forum_navigationColor,title_tv_comm_blackColor;
	public SimpleViewPagerIndicator(Context context) {
		this(context, null);
	}

	/**
	 * Two theme attributes are resolved to colour resources: forum_navigation colours the selected
	 * title and the line, and title_tv_comm_black colours the other titles. Each attribute must
	 * point to a colour resource for getColor to succeed.
	 */
	public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedValue typedValue=new TypedValue();
		context.getTheme().resolveAttribute(R.attr.forum_navigation, typedValue, true);
		forum_navigationColor = context.getResources().getColor(typedValue.resourceId);
		context.getTheme().resolveAttribute(R.attr.title_tv_comm_black, typedValue, true);
		title_tv_comm_blackColor = context.getResources().getColor(typedValue.resourceId);
		mPaint.setColor(forum_navigationColor);
		// The 9 px stroke is centred on y = height - 2, so part of it falls past the bottom edge
		// of the view.
		mPaint.setStrokeWidth(9);

	}

	public void setSimpleViewPagerIndicator(SimpleViewPagerIndicator mIndicator) {
		this.mIndicator2 = mIndicator;

	}

	public  void setHandler(Handler hanler) {
		this.handler = hanler;
	}

	public void setViewPager(ViewPager mViewPager) {
		this.mViewPager = mViewPager;

	}

	/**
	 * With width 1080 and 3 tabs, each tab and the line are 360 px wide.
	 */
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);
		mTabWidth = w / mTabCount;
	}

	public void setTitles(String[] titles) {
		if (titles != null && titles.length > 0) {
			this.mTitles = titles;
			this.mTabCount = titles.length;
			// Before the first layout getWidth() is 0, so mTabWidth stays 0 until onSizeChanged
			// runs.
			mTabWidth = getWidth() / mTabCount;
			generateTitleView();
		}
	}

	public String[] getTitles() {
		return mTitles;

	}

	public void setIndicatorColor(int indicatorColor) {
		this.mIndicatorColor = indicatorColor;
		mPaint.setColor(indicatorColor);
		invalidate();

	}

	/**
	 * The line is drawn after the children so it sits on top of them, starting mTranslationX px
	 * from the left.
	 */
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		canvas.save();
		canvas.translate(mTranslationX, getHeight() - 2);
		canvas.drawLine(0, 0, mTabWidth, 0, mPaint);
		canvas.restore();
	}

	public void scroll(int position, float offset) {
		nowpostion = position;
		// The width is divided as an int before the float multiply. For example, 1080 / 3 = 360,
		// and position 1 with offset 0.5 gives 540.
		mTranslationX = getWidth() / mTabCount * (position + offset);
		invalidate();

		// The highlight follows only the integer position, so a title changes colour when the
		// position changes, not partway through a swipe.
		for (int i = 0; i < mtv.length; i++) {
			if (i == position) {
				mtv[i].setTextColor(forum_navigationColor);
			} else {
				mtv[i].setTextColor(title_tv_comm_blackColor);
			}

		}

	}
	public  boolean dispatchTouchEvent(MotionEvent event) {

		
		return super.dispatchTouchEvent(event);

	}

	private void generateTitleView() {

		invalidate();
		if (getChildCount() > 0) {
			this.removeAllViews();
		}
		int tabCount = mTitles.length;
		/**
		 * <pre>
		 * 由于注册点击跳转时涉及到SimpleViewPagerIndicator，所以要在第二个中设置一个同种类型的
		 * 布局 mIndicator2，用以在单击时跳转。
		 * </pre>
		 */
		this.setWeightSum(tabCount);
		mtv = new TextView[tabCount];
		for (int i = 0; i < tabCount; i++) {
			TextView tv = new TextView(getContext());
			LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);

			lp.weight = 1;
			tv.setGravity(Gravity.CENTER);

			tv.setText(mTitles[i]);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setLayoutParams(lp);
			// The final copy lets each listener keep its own tab index.
			final int j = i;
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					scroll(j, 0);
					if (mViewPager != null) {
						mViewPager.setCurrentItem(j);

					}
					if (mIndicator2 != null) {
						mIndicator2.scroll(j, 0);

					}

					if (handler != null) {
						Message msg = Message.obtain();
						msg.what = POSTION_CHANGE;
						// obj holds the index as a boxed Integer.
						msg.obj = j;
						handler.sendMessage(msg);
					}

				}
			});

			this.addView(tv);
			mtv[i] = tv;
			// If a shorter title list leaves the stored position out of range, the highlight
			// resets to the first tab. For example, position 4 with 3 titles becomes 0.
			if (nowpostion > (tabCount - 1)) {
				nowpostion = 0;
			}
			if (i == nowpostion) {
				tv.setTextColor(forum_navigationColor);
			} else {
				tv.setTextColor(title_tv_comm_blackColor);
			}

		}
	}
}
