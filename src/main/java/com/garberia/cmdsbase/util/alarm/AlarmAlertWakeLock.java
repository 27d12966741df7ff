package com.garberia.cmdsbase.util.alarm;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

/**
 * 闹钟唤醒锁
 */
public class AlarmAlertWakeLock {

	private static PowerManager.WakeLock sCpuWakeLock;

	/**
	 * 获取 cpu 唤醒锁
	 * @param context
	 */
	public static void acquireCpuWakeLock(Context context) {
		Log.v("test", "Acquiring cpu wake lock");
		// Only the first call creates and acquires the lock; later calls return early until
		// releaseCpuLock, so this class never acquires it twice.
		if (sCpuWakeLock != null) {
			return;
		}

		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		sCpuWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | 
				PowerManager.ACQUIRE_CAUSES_WAKEUP, "AlarmClock");
		sCpuWakeLock.acquire();
	}

	/**
	 * 释放 cpu 唤醒锁
	 */
	public static void releaseCpuLock() {
		if (sCpuWakeLock != null) {
			sCpuWakeLock.release();
			sCpuWakeLock = null;
		}
	}

}
