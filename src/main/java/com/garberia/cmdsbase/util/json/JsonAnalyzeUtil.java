/*
 * Forwards to MyHandlerUtil.sendMsg, moving the message code ahead of the handler in the argument
 * order.
 */
package com.garberia.cmdsbase.util.json;

import android.os.Handler;

import com.garberia.cmdsbase.util.MyHandlerUtil;

public class JsonAnalyzeUtil {

	public static void sendMsg(Handler handler, int what, Object obj) {
		MyHandlerUtil.sendMsg(what, handler, obj);
	}
}
