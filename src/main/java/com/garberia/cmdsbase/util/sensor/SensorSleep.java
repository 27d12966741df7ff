/*
 * Turns accelerometer samples into an integer movement level lv. Each sample's smoothed magnitude
 * is compared with its block average, and that deviation with its own block average. The threshold
 * defLv is loaded from SharedPreferences when the object is built and can be lowered by
 * calcDevieLv. Subclasses override onSensorChanged, call super first, then read lv, cCompare and
 * cAvg. In this class only enableSensor assigns mSensorManager, so it has to run before start.
 */
package com.garberia.cmdsbase.util.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.telephony.PhoneStateListener;
import android.util.Log;

import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;

class SensorSleep implements SensorEventListener {

	private Sensor sensor;
	protected SensorManager mSensorManager;
	private final String TAG = "SensorSleep";
	protected Context context;
	private int mInitialCallState;// 电话状态
	/**
	 * These timestamps are all set when the object is built; subclasses measure burst timing and
	 * the start-up delay from them.
	 */
	protected long inTime = System.currentTimeMillis();// 进入时间
	protected long newDataTime = System.currentTimeMillis();// 新动作时的刷新时间
	protected long newActStartTime = System.currentTimeMillis();// 新动作的开始时间
	// 上次重新计算动作临界点的时间
	protected long devCalcTime = System.currentTimeMillis();
	protected PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state != 0) {
				int callState = mInitialCallState;
			}
		}
	};
	int atcCount1 = 0;// 动作的次数
	int atcCount2 = 0;// 动作的次数
	int atcCount3 = 0;// 动作的次数
	int atcCount4 = 0;// 动作的次数
	int atcCount5 = 0;// 动作的次数
	int atcCount6 = 0;// 动作的次数
	int atcCount7 = 0;// 动作的次数
	long lastActStartTime = 0;// 上次动作的开始时间
	// 上个数据值
	float oCompare = 0.0f;
	float oSum = 0.0f;
	int oSize = 0;
	float oAvg = 0.0f;
	// 当前数据值
	float cCompare = 0.0f;
	float cSum = 0.0f;
	int cSize = 0;
	float cAvg = 0.0f;
	// 估算范围
	int points = 70;
	// 平均值的分析
	float sSum = 0f;
	int sSize = 0;
	float sAvg = 0f;
	// 等级
	int lv = 0;
	// 默认的等级 任务的动作临界点
	float defLv = 3f;

	public SensorSleep(Context con) {
		context = con;
		defLv = getDevieLv();
	}

	/**
	 * 启动传感器监听
	 */
	public void start() {

		if (mSensorManager == null) {
			Log.v(TAG, "锟斤拷取mSensorManager锟斤拷锟斤拷失锟斤拷");
		}
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor == null) {
			Log.v(TAG, "锟斤拷取sensor锟斤拷锟斤拷失锟斤拷");
		}
		boolean success = mSensorManager.registerListener(this, sensor,
				SensorManager.SENSOR_DELAY_NORMAL);
		if (!success) {
			Log.v(TAG, "锟斤拷锟斤拷sensor频锟斤拷失锟斤拷");
		}
	}

	/**
	 * 取消传感器监听
	 */
	void stop() {

		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}

	public void enableSensor() {
		// Registers the listener straight away, so calling start as well registers it a second
		// time.
		mSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (mSensorManager == null) {
			Log.v(TAG, "sensor not supported");
		}
		mSensorManager.registerListener(this, sensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void disableSensor() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
			mSensorManager = null;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Updated before the null check, so even ignored events count as fresh data for
		// calcDevieLv.
		newDataTime = System.currentTimeMillis();
		if (event.sensor == null) {
			return;
		}
		calcSample(event);
		lv = calcAct();
	}

	protected void calcSample(SensorEvent event) {
		// Magnitude is sqrt(x² + y² + z²), smoothed with lawpass. For example, old 9.8 and new
		// 10.8 give 1.47 + 9.18 = 10.65.
		oCompare = lawpass(
				oCompare,
				(float) Math.sqrt(event.values[0] * event.values[0]
						+ event.values[1] * event.values[1] + event.values[2]
						* event.values[2]));
		oSum += oCompare;
		oSize++;
		// When a block passes 70 samples, the sum restarts from the current value with size 1, so
		// the average covers blocks rather than a sliding window.
		if (oSize > points) {
			oSum = oCompare;
			oSize = 1;
		}

		oAvg = lawpass(oAvg, oSum / Float.valueOf(oSize));

		// Deviation of the current smoothed magnitude from the smoothed average magnitude.
		cCompare = Math.abs(oCompare - oAvg);
		cSum += cCompare;
		cSize++;
		if (cSize > points) {
			cSum = cCompare;
			cSize = 1;
		}

		cAvg = lawpass(cAvg, cSum / Float.valueOf(cSize));
	}

	protected int calcAct() {
		// Checks from the highest multiple down, so the first match wins. For example, cAvg 0.1
		// and cCompare 0.45 give level 4. Level 1 is never returned; below twice the average gives
		// 0. Levels 7 and 8 share atcCount7.
		if (cCompare > cAvg * 8) {
			atcCount7++;
			return 8;
		} else if (cCompare > cAvg * 7) {
			atcCount7++;
			return 7;
		} else if (cCompare > cAvg * 6) {
			atcCount6++;
			return 6;
		} else if (cCompare > cAvg * 5) {
			atcCount5++;
			return 5;
		} else if (cCompare > cAvg * 4) {
			atcCount4++;
			return 4;
		} else if (cCompare > cAvg * 3) {
			atcCount3++;
			return 3;
		} else if (cCompare > cAvg * 2) {
			atcCount2++;
			return 2;
		}
		return 0;
	}

	public int getDevieLvCount(float defLv2) {

		int lvCount = 0;

		// Threshold 1 or an unknown value gives 0; threshold 8 reads atcCount7 because calcAct
		// counts level 8 there.
		switch ((int) defLv2) {
			case 1 :
				break;
			case 2 :
				lvCount = atcCount2;

				break;
			case 3 :
				lvCount = atcCount3;
				break;

			case 4 :
				lvCount = atcCount4;
				break;

			case 5 :
				lvCount = atcCount5;
				break;

			case 6 :
				lvCount = atcCount6;
				break;
			case 7 :
				lvCount = atcCount7;
				break;
			case 8 :
				lvCount = atcCount7;
				break;
			default :
				break;

		}

		return lvCount;
	}

	public float calcDevieLv() {

		// Runs at most once per hour. If the last sample also came more than an hour after the
		// previous check, and no sample ever reached the current threshold level, the threshold
		// drops by one and is saved. For example, 4 becomes 3, and it never goes below 2.
		if (System.currentTimeMillis() - devCalcTime > 3600000) {

			if (newDataTime - devCalcTime > 3600000) {

				// The atcCount counters are kept for the object's whole life, so once a level has
				// been counted this test is false for it.
				if (getDevieLvCount(defLv) <= 0 && defLv > 2)
					setDevieLv(defLv - 1);
			}

			devCalcTime = System.currentTimeMillis();
		}

		return defLv;

	}

	public float getDevieLv() {

		// Overwrites the in-memory threshold with the stored one as well as returning it.
		defLv = SharedPreferencesUtil.getDevieSensorLv(context);
		return defLv;

	}

	public void setDevieLv(float f) {

		SharedPreferencesUtil.setDevieSensorLv(context, f);
		defLv = f;
	}

	protected float lawpass(float oldv, float newv) {
		// Exponential smoothing that gives the new value 85% weight and the old one 15%.
		return oldv * 0.15f + newv * 0.85f;
	}

}
