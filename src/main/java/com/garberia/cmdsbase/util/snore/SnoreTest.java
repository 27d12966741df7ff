/*
 * Runs one background thread that reads microphone buffers from SnoreRecord, turns each buffer
 * into a decibel level and counts loud deviations from a running baseline. For the first four
 * seconds it only trains the baseline. After that, each reading more than 1.5 dB away from the
 * baseline is passed to SnoreAlgorithm, and the new count is posted to the handler given by
 * setHandler. The thread is shared through a single static instance. monitorStop ends the loop,
 * and monitorDestory also drops the instance so getInstance builds a fresh one.
 */
package com.garberia.cmdsbase.util.snore;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garberia.cmdsbase.util.data.StringUtill;

public class SnoreTest extends Thread {
	private static SnoreTest instance;
	private Handler mainHandler;
	private SnoreRecord recorder;
	private String TAG = "SnoreTest";

	/**
	 * Sleep in milliseconds after each reading.
	 */
	private int WAIT = 100;
	/**
	 * Warm-up length in milliseconds, measured from the start of run.
	 */
	private long WAIT_INSERT = 4000;
	private short[] buffer;
	private Context context;
	private int bufferSize;
	private SnoreAlgorithm algorithm;
	private String startTime;
	private long waitTime = System.currentTimeMillis();
	private boolean isLoop =false;
	private boolean isFirst = true;
	/**
	 * Starting baseline in decibels, before any reading adjusts it.
	 */
	private double simpleAvg = 40;

	private SnoreTest() {
	}

	private SnoreTest(Context context) {
		this.context = context;
		bufferSize = SnoreRecord.GetBufferSize();
		buffer = new short[bufferSize];

		algorithm = new SnoreAlgorithm();
		startTime = StringUtill.getRecordTime();
	}

	public static SnoreTest getInstance(Context context) {
		if (instance == null) {
			synchronized (SnoreMonitor.class) {
				if (instance == null)
					instance = new SnoreTest(context);
			}
		}
		return instance;
	}
	public void setHandler(Handler mainHandler){
		this.mainHandler = mainHandler;
	}

	@Override
	public void run() {
		waitTime = System.currentTimeMillis();
		isLoop =true;
			recorder = SnoreRecord.Create();
			recorder.start();
			// Any exception inside the loop, including an interrupt during sleep, is caught and
			// printed, so only monitorStop clearing isLoop ends the loop.
			while (isLoop) {
				try {
					if (recorder != null) {
					if(System.currentTimeMillis()-waitTime>=WAIT_INSERT){
						isFirst = false;
					}
						Log.d(TAG,"isFirst::"+isFirst);
						Log.d(TAG,"waitTime::"+waitTime);
						Log.d(TAG,"WAIT_INSERT::"+WAIT_INSERT);
						long ddd = System.currentTimeMillis()-waitTime;
						Log.d(TAG,"ddd::"+ddd);


							int readCount = recorder.read(buffer, 0, bufferSize);
							double db = DecibelUtil.getDecibel(buffer, readCount);
							if (db <= 0 || db >= 200) {
								// 超出有效范围的分贝值忽略

							} else {
								double tmp = 0;
								if(isFirst){
									// Warm-up average: from a baseline of 40, a reading of 50
									// gives 40*0.9+50*0.1 = 41.
									simpleAvg = simpleAvg*0.9+db*0.1;
								}else {
									tmp = Math.abs(db - simpleAvg);
									Log.d("db", "compareTmp::" + tmp);
									// Deviations of 1.5 dB or less count as zero, so quiet drift
									// only retrains the baseline.
									tmp = tmp > 1.5 ? tmp : 0;
									if (tmp > 0) {
										algorithm.handleActCount(System.currentTimeMillis());

										// During an event the baseline moves slowly: from 40 with
										// a reading of 45 it becomes 39.6+0.45 = 40.05, so a long
										// loud stretch keeps counting.
										simpleAvg = simpleAvg * 0.99 + db * 0.01;
										Message message = Message.obtain();
										message.what = 1;
										message.arg1 = algorithm.getActCount();
										// mainHandler must be set before the warm-up ends, since
										// it is used here without a check.
										mainHandler.sendMessage(message);
									}else {
										simpleAvg = simpleAvg*0.9+db*0.1;
									}
								}


							}

							sleep(WAIT);

					} else {
						recorder = SnoreRecord.Create();
						recorder.start();
						buffer = new short[bufferSize];
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (recorder != null) {
				recorder.clean();
				recorder = null;
			}
			Log.e(TAG, "Thread End");

	}

	public boolean isRunning() {
		return isLoop;
	}

	public void monitorStop() {
		if (isLoop) {
			isLoop = false;
		}
	}

	public void monitorDestory() {
		monitorStop();
		if (recorder != null) {
			recorder.clean();
			recorder = null;
		}
		buffer = null;
		// A Thread can be started only once, so clearing the instance lets the next getInstance
		// build a new one.
		instance = null;
	}
}
