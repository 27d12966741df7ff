package com.garberia.cmdsbase.util.thread;

/**
 * A named job for WorkerPool; subclasses put the work in run().
 */
public class WorkerThread implements Runnable {

	private String name;

	public WorkerThread(String name) {
		this.name = name;
	}

	@Override
	public void run() {
	}

	@Override
	public String toString() {
		return name;
	}
}
