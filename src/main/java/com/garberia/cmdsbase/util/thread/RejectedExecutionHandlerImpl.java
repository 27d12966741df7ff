/*
 * Handles tasks a full pool refuses by logging the task and running it directly on the thread that
 * submitted it, so no task is dropped.
 */
package com.garberia.cmdsbase.util.thread;

import android.util.Log;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

class RejectedExecutionHandlerImpl implements RejectedExecutionHandler {
	

	@Override
	public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
		 Log.d("test",r.toString() + "任务队列已满：："+" 被拒绝加入队列：：");
		 r.run();
	}
}
