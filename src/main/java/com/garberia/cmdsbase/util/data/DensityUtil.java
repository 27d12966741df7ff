/*
 * Converts dp values to pixels by delegating to PixelConvertUtil.dip2px.
 */
package com.garberia.cmdsbase.util.data;

import android.content.Context;

public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		return PixelConvertUtil.dip2px(context, dpValue);
	}
}
