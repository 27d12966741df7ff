/*
 * Draws a night's sleep stages as coloured arcs on a 12-hour clock ring, with a tick line and an
 * icon-plus-time label at the start and end times. Call setData first to store the stage codes,
 * sample times and start/end strings. Then loadData folds consecutive equal stage codes into
 * DataBean segments, each holding the angle where its arc ends, and invalidates. onDraw then walks
 * those segments, and each arc runs from the previous segment's end angle (or the start time) to
 * its own. Times become angles at half a degree per minute, with 12 o'clock at 0.
 */
package com.garberia.cmdsbase.util.omeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.data.DensityUtil;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 睡眠分期view
 */
public class DayReportRingView extends View {
	private String TAG = DayReportRingView.class.getSimpleName();
	private Context context;
	// 用来描绘圆环图形
	private Paint ringPaint;
	// 圆环区域
	private RectF rectF;
	// 圆环宽度
	private int ringWidth;
	// 椭圆宽度
	private int oralWidth;
	private Paint linePaint;

	private Paint textPaint;
	private int textSize;

	/**
	 * Icons decoded once in init and recycled by destroy; drawTimeText also uses their pixel sizes
	 * to offset the labels.
	 */
	private Bitmap bitmap_sleep, bitmap_wakeup;

	/**
	 * Segments built by loadData in time order; each entry's angle is where its arc ends, and the
	 * next arc starts there.
	 */
	private LinkedList<DataBean> beanList;

	private final String COLOR_WAKEUP = "#E05E24";
	private final String COLOR_SHALLOW = "#1890B5";
	private final String COLOR_DEEP = "#084278";
	/**
	 * Stage code per sample, index-aligned with RecordDateAdd, which holds that sample's time
	 * string.
	 */
	private int[] SleepBarCharDate;
	private String[] RecordDateAdd;
	private int AddNum;
	private int Surplus;
	/**
	 * Characters 11 to 15 of StartTime and EndTime must be an HH:mm time, as in a "yyyy-MM-dd
	 * HH:mm" layout; they are parsed on every draw, not in loadData.
	 */
	private String StartTime;
	private String EndTime;

	private boolean isDraw = false;

	public DayReportRingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void destroy() {
		isDraw = false;
		if (beanList != null) {
			beanList.clear();
			beanList = null;
		}
		if (bitmap_sleep != null && !bitmap_sleep.isRecycled()) {
			bitmap_sleep.recycle();
			bitmap_sleep = null;
		}
		if (bitmap_wakeup != null && !bitmap_wakeup.isRecycled()) {
			bitmap_wakeup.recycle();
			bitmap_wakeup = null;
		}
	}

	private void init() {
		// BlurMaskFilter is not supported under hardware acceleration, so the view renders in
		// software to keep the blurred ring edges.
		if (Build.VERSION.SDK_INT >= 11) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		context = getContext();
		beanList = new LinkedList<DataBean>();
		ringWidth = DensityUtil.dip2px(context, 43);
		oralWidth = DensityUtil.dip2px(context, 235);
		textSize = DensityUtil.dip2px(context, 14);
		ringPaint = getPaint(ringWidth);
		rectF = new RectF();

		linePaint = getLinePaint();
		textPaint = getTextPaint();

		bitmap_sleep = BitmapFactory.decodeResource(getResources(),
				R.drawable.image_dayresultreport_sleep);
		bitmap_wakeup = BitmapFactory.decodeResource(getResources(),
				R.drawable.image_dayresultreport_wakeup);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.drawColor(Color.TRANSPARENT);

		rectF = new RectF(ringWidth, ringWidth, getWidth() - ringWidth,
				getWidth() - ringWidth);
		// The stroke is centred on the oval path, so each side is inset by half the ring width to
		// keep the outer edge inside the oralWidth box; vertically the box is centred in a fixed
		// 300dp band, not in the view's height.
		rectF.left = (getWidth() - oralWidth) / 2 + ringWidth / 2;
		rectF.top = (DensityUtil.dip2px(context, 300) - oralWidth) / 2
				+ ringWidth / 2;
		rectF.right = getWidth() - rectF.left;
		rectF.bottom = DensityUtil.dip2px(context, 300) - rectF.top;
		// With LIGHTEN, where the blurred ends of neighbouring arcs overlap, each pixel keeps the
		// lighter of the two colours instead of the later arc covering the earlier.
		ringPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));

		// The ring is drawn on every frame after a successful loadData, until a failed loadData or
		// destroy clears the flag.
		if (isDraw) {
			// Clock angles with 0 at 12 o'clock; Canvas angles put 0 at 3 o'clock, hence the "-
			// 90" shifts below.
			float startA = getAngleByDate(StartTime.substring(11, 16)), endA = getAngleByDate(EndTime
					.substring(11, 16));

			// newValue carries the previous arc's end angle, so the first arc starts at the start
			// time rather than at the first sample.
			float tempValue = startA, newValue = tempValue;
			Iterator<DataBean> iter = beanList.iterator();
			float sweepAngle;
			DataBean bean;
			while (iter.hasNext()) {
				bean = iter.next();
				// A type other than 0, 1 or 2 keeps whatever shader was set last.
				switch (bean.type) {
				case 0: // 深睡
					setPaint(Color.parseColor(COLOR_DEEP));
					break;
				case 1: // 浅睡
					setPaint(Color.parseColor(COLOR_SHALLOW));
					break;
				case 2: // 醒
					setPaint(Color.parseColor(COLOR_WAKEUP));
					break;
				}
				tempValue = newValue - 90;
				// A segment crossing 12 o'clock gives a negative sweep that is wrapped: start 345
				// (23:30) to end 30 (01:00) gives -315, then 45.
				sweepAngle = bean.angle - newValue;
				if (sweepAngle < 0) {
					sweepAngle = sweepAngle + 360;
				}
				canvas.drawArc(rectF, tempValue, sweepAngle, false, ringPaint);
				newValue = bean.angle;
			}

			// startA lies in 0..359.5, so after the shift and wrap the angle is in 0..360;
			// drawTimeText's quadrant tests rely on that range.
			float angle = startA - 90;
			if (angle < 0)
				angle = angle + 360;
			// start lies outside the ring at the default radius; end lies 10dp inside the ring's
			// centre line, so the tick crosses the ring.
			Point start = getPointByAngle(angle, -1), end = getPointByAngle(
					angle,
					rectF.width() / 2 - DensityUtil.dip2px(getContext(), 10));

			// The gradient runs from the inner end (gray) to the outer end (transparent), so the
			// tick fades outward.
			setLinePaint(end.x, end.y, start.x, start.y);
			canvas.drawLine(start.x, start.y, end.x, end.y, linePaint);
			// The label anchors at the ring's outer edge, closer in than the tick's outer end.
			start = getPointByAngle2(angle, -1);
			drawTimeText(start, canvas, angle,
					StartTime.substring(11, 16), true);

			angle = endA - 90;
			if (angle < 0)
				angle = angle + 360;
			start = getPointByAngle(angle, -1);
			end = getPointByAngle(angle,
					rectF.width() / 2 - DensityUtil.dip2px(getContext(), 10));
			setLinePaint(end.x, end.y, start.x, start.y);
			canvas.drawLine(start.x, start.y, end.x, end.y, linePaint);
			start = getPointByAngle2(angle, -1);
			drawTimeText(start, canvas, angle, EndTime.substring(11, 16), false);
		}
	}

	/**
	 * The blur mask softens both edges of every arc drawn with this paint.
	 */
	private Paint getPaint(int width) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStrokeWidth(width);
		paint.setStyle(Paint.Style.STROKE);

		paint.setMaskFilter(new BlurMaskFilter(DensityUtil.dip2px(getContext(),
				4), BlurMaskFilter.Blur.NORMAL));

		return paint;
	}

	/**
	 * With REPEAT, the ramp from color to transparent recurs every ringWidth pixels out from the
	 * centre, so the shade seen on the ring depends on where its radius falls in that period.
	 */
	private void setPaint(int color) {
		RadialGradient cr = new RadialGradient(rectF.centerX(),
				rectF.centerY(), ringWidth, new int[] { color, 0 },
				null, Shader.TileMode.REPEAT);
		ringPaint.setShader(cr);
	}

	private Paint getLinePaint() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStrokeWidth(4);
		paint.setStyle(Paint.Style.FILL);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));

		return paint;
	}

	private void setLinePaint(float startx, float starty, float endx, float endy) {
		LinearGradient lg = new LinearGradient(startx, starty, endx, endy,
				new int[] { Color.GRAY, 0 }, null,
				Shader.TileMode.CLAMP);
		linePaint.setShader(lg);
	}

	private Paint getTextPaint() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(getResources().getColor(R.color.white30));
		paint.setTextSize(textSize);

		return paint;
	}

	/**
	 * Returns the point len pixels from the ring centre at a Canvas angle (0 = right, 90 = down);
	 * coordinates are truncated to int. The -1 default places it beyond the ring's outer edge.
	 */
	private Point getPointByAngle(float angle, float len) {
		if (len == -1)
			len = rectF.width() / 1.6f + ringWidth / 2;

		float x = (float) Math.cos(angle / 180.0 * Math.PI) * len
				+ rectF.centerX(), y = (float) Math.sin(angle / 180.0 * Math.PI)
				* len + rectF.centerY();

		return new Point((int) x, (int) y);
	}

	/**
	 * Same as getPointByAngle, but the -1 default is the stroke's outer edge: radius plus half the
	 * ring width.
	 */
	private Point getPointByAngle2(float angle, float len) {
		if (len == -1)
			len = rectF.width() * 1.0f / 2 + ringWidth / 2;

		float x = (float) Math.cos(angle / 180.0 * Math.PI) * len
				+ rectF.centerX(), y = (float) Math.sin(angle / 180.0 * Math.PI)
				* len + rectF.centerY();

		return new Point((int) x, (int) y);
	}

	/**
	 * Only stores the values; nothing is drawn until loadData is called.
	 */
	public void setData(int[] SleepBarCharDate, String[] RecordDateAdd,
			int AddNum, int Surplus, String StartTime, String EndTime) {
		this.SleepBarCharDate = SleepBarCharDate;
		this.RecordDateAdd = RecordDateAdd;
		this.AddNum = AddNum;
		this.Surplus = Surplus;
		this.StartTime = StartTime;
		this.EndTime = EndTime;
	}

	public void loadData() {
		if (beanList != null)
			beanList.clear();

		try {
			// An empty or null array throws here and lands in the catch, which turns drawing off.
			int num = SleepBarCharDate[0];
			DataBean bean;

			for (int i = 1; i < SleepBarCharDate.length; i++) {
				// A run ends at the last sample before the code changes. Codes [0,0,1,1,2] with
				// times t0..t4 give (0,t1) and (1,t3) here, then (2,t4) from the last-index block.
				if (num != SleepBarCharDate[i]) {
					bean = new DataBean();
					bean.type = num;
					bean.angle = getAngleByDate(RecordDateAdd[i - 1].substring(
							11, 16));
					beanList.add(bean);

					num = SleepBarCharDate[i];
				}
				
				// The final run has no change after it, so its segment is closed at the last
				// sample's time; a one-element array adds nothing and draws only the ticks and
				// labels.
				if(i == SleepBarCharDate.length - 1)
				{
					bean = new DataBean();
					bean.type = num;
					bean.angle = getAngleByDate(RecordDateAdd[i].substring(
							11, 16));
					beanList.add(bean);
				}
			}

			isDraw = true;
		} catch (Exception e) {
			e.printStackTrace();
			isDraw = false;
			SleepBarCharDate = null;
			RecordDateAdd = null;
			AddNum = 0;
			Surplus = 0;
			StartTime = null;
			EndTime = null;
		}
		invalidate();
	}

	/**
	 * 画角度文字
	 * 
	 * @param point
	 *            坐标
	 * @param canvas
	 * @param a
	 *            角度
	 * @param time
	 *            显示 的文字
	 * @param isSleep
	 *            是否是睡觉
	 */
	private void drawTimeText(Point point, Canvas canvas, float a, String time,
			boolean isSleep) {
		// Every branch below halves the size after drawing, so it is restored on each call.
		textPaint.setTextSize(textSize);
		int p = DensityUtil.dip2px(getContext(), 3);
		// Full label width (icon plus text); in left-hand placements the label is shifted left by
		// this much so it ends near the anchor point.
		float length = bitmap_sleep.getWidth() + textPaint.measureText(time);// 正常文字和图标的长度
		float x = point.x, y = point.y;

		if (isSleep) {
			// Canvas angles: 270 is 12 o'clock, 0 is 3 o'clock, 90 is 6, 180 is 9. An angle of
			// exactly 270 fails this test and uses the last branch. Sleep at 23:30 gives 255,
			// which also uses the last branch.
			if (a > 270 && a <= 360) { // 起始点在第四象限
				canvas.drawBitmap(bitmap_sleep, x - length - p, y
						- bitmap_wakeup.getHeight() * 2, textPaint);
				canvas.drawText(time, x + bitmap_sleep.getWidth() + p / 2
						- length - p, y - bitmap_wakeup.getHeight(), textPaint);
				textPaint.setTextSize(textSize / 2f);
			} else if (a >= 0 && a < 90) {
				canvas.drawBitmap(bitmap_sleep, x - p, y
						- bitmap_wakeup.getHeight() + p * 2, textPaint);
				canvas.drawText(time, x + bitmap_sleep.getWidth() + p / 2 - p,
						y + p * 2,
						textPaint);
				textPaint.setTextSize(textSize / 2f);
			} else if (a >= 90 && a < 180) {
				canvas.drawBitmap(bitmap_sleep, x - p, y + p, textPaint);
				canvas.drawText(time, x + bitmap_sleep.getWidth() + p / 2 - p, y
						+ bitmap_sleep.getHeight(), textPaint);
				textPaint.setTextSize(textSize / 2f);
			} else {
				canvas.drawBitmap(bitmap_sleep, x - length - p, y + p,
						textPaint);
				canvas.drawText(time, x + bitmap_sleep.getWidth() + p / 2
						- length - p, y + bitmap_sleep.getHeight(), textPaint);// 第三象限
				textPaint.setTextSize(textSize / 2f);
			}
		} else {
			// Unlike the sleep case, 270 is included here. Wake at 07:00 gives 210 - 90 = 120,
			// which is the third branch: icon and text to the left of the point and above it.
			if (a >= 270 && a <= 360) { // 起始点在第四象限
				canvas.drawBitmap(bitmap_wakeup, x, y, textPaint);
				canvas.drawText(time,
						x + bitmap_wakeup.getWidth() + p / 2,
						y + bitmap_wakeup.getHeight(), textPaint);
				textPaint.setTextSize(textSize / 2f);
			} else if (a >= 0 && a < 90) {
				canvas.drawBitmap(bitmap_wakeup, x - bitmap_wakeup.getHeight(), y,
						textPaint);
				canvas.drawText(time, x + p / 2, y + bitmap_wakeup.getHeight(),
						textPaint);
				textPaint.setTextSize(textSize / 2f);
			} else if (a >= 90 && a <= 180) {
				canvas.drawBitmap(bitmap_wakeup, x - length - p, y - p
						- bitmap_wakeup.getHeight(), textPaint);
				canvas.drawText(time, x + bitmap_wakeup.getWidth() + p / 2
						- length - p, y - p * 2, textPaint);
				textPaint.setTextSize(textSize / 2f);
			} else {
				canvas.drawBitmap(bitmap_wakeup, x - length - p
						+ bitmap_wakeup.getWidth(), y - p
						- bitmap_wakeup.getHeight(), textPaint);
				canvas.drawText(time, x + bitmap_wakeup.getWidth() * 2 + p / 2
						- length - p, y - p * 2, textPaint);
				textPaint.setTextSize(textSize / 2f);
			}
		}
	}

	/**
	 * 通过时间 返回对应的角度，1点 - 30度
	 * 
	 * @param date
	 *            格式为06:03
	 * @return
	 */
	private float getAngleByDate(String date) {
		// Hours are taken modulo 12 and each minute is half a degree: "06:03" gives 363 minutes,
		// which is 181.5; "23:30" gives 690, which is 345.
		String[] tempDate = date.split(":");
		int hourT = Integer.parseInt(tempDate[0]);
		int hour = hourT >= 12 ? hourT - 12 : hourT;// 转换下 如果大于12点那就换算下.
		double minutes = hour * 60 + Integer.parseInt(tempDate[1]);
		return (float) (minutes * 0.5);

	}

	/**
	 * One arc of the ring. type selects the colour (0 deep, 1 shallow, 2 wake), and angle is the
	 * clock angle where the arc ends.
	 */
	private class DataBean {
		// number 0:deep sleep 1:shallow sleep 2:wake
		public int type;
		public float angle;

		@Override
		public String toString() {
			return "DataBean [type=" + type + ", angle=" + angle + "]";
		}
	}
}
