/*
 * Wraps a runnable in a new thread, starts it while holding that thread's monitor, and returns it.
 */
package com.garberia.cmdsbase.util.thread;

public class MyThread {
	
	 public static Thread startNewThread(Runnable myRunnable){
		  Thread thread = new Thread(myRunnable);
		  synchronized (thread) {
			   thread.start();
		  }
		  return thread;
		}
}
