/*
 * Holds one shared thread pool and a monitor thread in static fields. Establish must run before
 * SubmitJob. Calling it again shuts down the previous pool, letting its queued jobs finish, and
 * interrupts the previous monitor thread.
 */
package com.garberia.cmdsbase.util.thread;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WorkerPool {
	private static MyMonitorThread monitor = null;
	/**
	 * The pool sizes and the keep-alive time in seconds are read only by Establish, so the
	 * instance setters below take effect on the next Establish call.
	 */
	private static int corePoolSize = 2;
	private static int maximumPoolSize = 10;
	private static long keepAliveTime = 10;
	private static ThreadPoolExecutor executorPool = null;
	private static Thread monitorThread = null;

	/**
	 * Thread Executor Pool Establishment
	 * 
	 * @throws InterruptedException
	 */
	public static void Establish() throws InterruptedException {

		if (executorPool != null) {
			executorPool.shutdown();
		}
		if (monitorThread != null) {
			monitorThread.interrupt();
		}
		RejectedExecutionHandlerImpl rejectionHandler = new RejectedExecutionHandlerImpl();
		ThreadFactory threadFactory = Executors.defaultThreadFactory();
		// With the defaults, 2 core threads run jobs, 6 jobs wait in the queue, and then up to 8
		// more threads start. The 17th concurrent job goes to the rejection handler and runs on
		// the submitter's thread.
		executorPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS,
				new ArrayBlockingQueue<Runnable>(6), threadFactory, rejectionHandler);
		// start the monitoring thread

		monitor = new MyMonitorThread(executorPool, 3);
		monitorThread = new Thread(monitor);
		monitorThread.start();
	}

	public void setCorePoolSize(int corePoolSize) {
		WorkerPool.corePoolSize = corePoolSize;
	}

	public void setMaximumPoolSize(int maximumPoolSize) {
		WorkerPool.maximumPoolSize = maximumPoolSize;
	}

	public void setKeepAliveTime(long keepAliveTime) {
		WorkerPool.keepAliveTime = keepAliveTime;
	}

	public void SubmitJob(WorkerThread r) {
		executorPool.execute(r);
	}
}
