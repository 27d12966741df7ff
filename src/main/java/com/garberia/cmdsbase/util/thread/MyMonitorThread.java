/*
 * Logs the pool size, active, completed and total task counts of a ThreadPoolExecutor at a fixed
 * interval, until the executor reports terminated or the thread is interrupted.
 */
package com.garberia.cmdsbase.util.thread;

import android.util.Log;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Logs the state of the worker pool every few seconds until the pool has terminated.
 */
class MyMonitorThread implements Runnable {

	private ThreadPoolExecutor executor;
	private int seconds;

	MyMonitorThread(ThreadPoolExecutor executor, int delay) {
		this.executor = executor;
		this.seconds = delay;
	}

	@Override
	public void run() {
		while (!executor.isTerminated()) {
			Log.d("MyMonitorThread", String.format(
					"[monitor] [%d/%d] Active: %d, Completed: %d, Task: %d, isShutdown: %s, isTerminated: %s",
					executor.getPoolSize(), executor.getCorePoolSize(), executor.getActiveCount(),
					executor.getCompletedTaskCount(), executor.getTaskCount(), executor.isShutdown(),
					executor.isTerminated()));
			try {
				// The delay is in seconds; an interrupt during the sleep ends run at once.
				Thread.sleep(seconds * 1000L);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
