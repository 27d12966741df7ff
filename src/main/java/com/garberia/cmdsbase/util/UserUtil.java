package com.garberia.cmdsbase.util;

import android.content.Context;

import com.garberia.cmdsbase.util.constant.Constant;

public class UserUtil {

	/** Set when the BLE device drops its connection. */
	public static boolean isDisConnected = false;

	/** Whether the UI language is Chinese. */
	public static boolean isZh(Context context) {
		return Constant.getLanguage(context) != Constant.LANGUAGE_EN;
	}
}
