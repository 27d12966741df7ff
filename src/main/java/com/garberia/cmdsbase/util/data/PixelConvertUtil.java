/*
 * Reads screen size and status bar height from an Activity and converts dp to pixels with the
 * display density. The two screen-size methods share one static DisplayMetrics that each call
 * refills before reading it.
 */
package com.garberia.cmdsbase.util.data;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;

/**
 * 手机屏幕的像素换算以及获取屏幕信息
 * 
 * 
 */
public class PixelConvertUtil {
	/**
	 * Shared buffer that getScreenWidth and getScreenHeight overwrite on every call, so it holds
	 * only the latest call's values.
	 */
	private static DisplayMetrics dm = new DisplayMetrics();

	/**
	 * 获取手机屏幕的宽度
	 * 
	 * @param activity
	 * @return
	 */
	static int getScreenWidth(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 获取手机屏幕的高度
	 * 
	 * @param activity
	 * @return
	 */
	static float getScreenHeight(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * 获取状态栏高度
	 * 
	 * @param activity
	 * @return
	 */
	public static int getBarHeight(Activity activity) {
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int x = 0, statusBarHeight = 0;
		try {
			// Looks up the status_bar_height resource id by reflection; any exception is printed
			// and 0 is returned.
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = activity.getResources().getDimensionPixelSize(x); // 状态栏高度
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	/**
	 * dp to px, rounded away from zero.
	 */
	public static int dip2px(Context context, float dpValue) {
		float px = dpValue * context.getResources().getDisplayMetrics().density;
		// Adds or subtracts 0.5 before truncating, so halves round away from zero: 1.5 dp at
		// density 2 gives 3.0, then 3.5, then 3; -0.3 dp at density 2.5 gives -0.75, then -1.25,
		// then -1.
		return (int) (px >= 0 ? px + 0.5f : px - 0.5f);
	}
}
