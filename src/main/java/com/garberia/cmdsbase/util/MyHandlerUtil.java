package com.garberia.cmdsbase.util;

import android.os.Handler;
import android.os.Message;

import java.util.List;

public class MyHandlerUtil {

	public static void sendMsg(int what, Handler handler, Object obj) {
		if (handler != null) {
			handler.sendMessage(Message.obtain(handler, what, obj));
		}
	}

	/** Sends message 129 with the first bytes of a device packet as obj and arg in arg1. */
	public static void sendMsg129(int arg, Handler handler, List<Integer> data) {
		if (handler != null) {
			handler.sendMessage(Message.obtain(handler, 129, arg, 0, data));
		}
	}
}
