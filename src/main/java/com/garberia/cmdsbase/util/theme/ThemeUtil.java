/*
 * Applies the app theme to an activity from the integer stored under MYTHEME in shared
 * preferences; every branch, for 1, 2 or any other value, applies DayTheme, and it must run before
 * the activity sets its content view.
 */
package com.garberia.cmdsbase.util.theme;

import android.app.Activity;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;

/**
 * 更换主题
 */
public class ThemeUtil {
	private static final String MYTHEME = "MY_THENE";

	public static void setTheme(Activity activity) {
		if (SharedPreferencesUtil.getIntByName(activity, MYTHEME) == 1) {
			activity.setTheme(R.style.DayTheme);// 设置主题
		} else if (SharedPreferencesUtil.getIntByName(activity, MYTHEME) == 2) {
			activity.setTheme(R.style.DayTheme);// 设置主题
		} else {
			activity.setTheme(R.style.DayTheme);// 设置主题
		}
	}

}
