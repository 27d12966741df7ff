/*
 * Wraps a ShakeDetector: Start builds a fresh detector from the context and config, registers this
 * object as its shake listener and starts it. The other public methods forward to that detector.
 * They must be called between Start and Stop, because Stop nulls the detector and any later call
 * then throws NullPointerException.
 */
package com.garberia.cmdsbase.util.sensor;

import android.content.Context;
import android.util.Log;

import com.garberia.cmdsbase.util.config.Config;

public class MovementMonitor implements ShakeDetector.OnShakeListener {
	private static final String TAG = "MovementMonitor";

	private ShakeDetector mShakeDetector = null;
	private int size = 0;

	public String getSleepID() {
		return mShakeDetector.getSleepID();
	}

	public void Start(Context context, Config cfg) {
		Log.v(TAG, "Start：：");
		mShakeDetector = new ShakeDetector(context, cfg);
		mShakeDetector.registerOnShakeListener(this);
		mShakeDetector.start();
	}

	@Override
	public void onShake(float v) {
		// Stop does not reset size, so the count runs on across restarts.
		size++;
		Log.v(TAG, "第" + size + "摇晃：：摇晃的峰值是：：" + v);
	}

	public void Stop() {
		Log.v(TAG, "Stop：：");
		if (mShakeDetector != null) {
			mShakeDetector.stop();
			mShakeDetector = null;
		}
	}

	/**
	 * 2min入库通知监听
	 */
	public void notifyInsertBy2minData() {
		mShakeDetector.notifyInsertBy2minData();
	}

	/**
	 * 停止监听时入库
	 */
	public void notifyInsertByStop() {
		mShakeDetector.notifyInsertByStop();
	}

	public void SameMin() {
		mShakeDetector.SameMin();
	}

}
