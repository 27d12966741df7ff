/*
 * Runs the same level pipeline as SensorListenerTest but produces no sound or bars. When a sample
 * reaches the threshold and more than 2000 ms have passed since the last burst start, it begins a
 * new burst and sends message 1 to the main Handler. The Handler must be set before sensor events
 * arrive, or that send throws NullPointerException.
 */
package com.garberia.cmdsbase.util.sensor;

import android.content.Context;
import android.hardware.SensorEvent;
import android.os.Handler;
import android.util.Log;

public class SensorTest extends SensorSleep {

	private final String TAG = "SensorListenerTest";
	private float VOLUME = 0;// 音量
	private float volumeRatio = 0;// 音量显示的比率
	private float max = 0;// 峰值
	private float targetVolume = 0;// 目标音量
	private long perTime = 2000;// 音量显示不能只小于2000
	private Handler mainHandler;

	public SensorTest(Context con, Handler h) {
		super(con);
		context = con;
		setHandler(h);
	}

	public void setHandler(Handler mainHandler) {
		this.mainHandler = mainHandler;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		super.onSensorChanged(event);
		// 当前有动作
		if (lv >= defLv) {
			// sSum weights each cCompare by its level and sAvg divides by the number of such
			// samples, as in SensorListenerTest.
			sumAct(lv);
		}
		testSound(lv);
	}

	public void sumAct(int lv) {

		// 当点动作的幅度累加
		sSum += cCompare * lv;
		sSize++;
		sAvg = sSum / Float.valueOf(sSize);

		Log.d("test", "累计::次数::" + sSize + "::累计::" + sSum + "::平均值::" + sAvg);

	}

	public void testSound(int lv) {

		Log.d(TAG, "lv::" + lv + "  deflv::" + defLv);

		if (lv >= defLv) {
			VOLUME = cCompare;

			// 有动作
			Log.d("tests", "有动作::" + atcCount7 + "波动值：：" + cCompare + "\t平均值：："
					+ cAvg);
			max = VOLUME > max ? VOLUME : max;

			// 控制声音播放不间断
			lastActStartTime = System.currentTimeMillis() - newActStartTime;
			if (lastActStartTime > perTime) {
				// 新动作间隔超过额定时间间隔才开始新的音量提示
				Log.d("test", "新动作间隔超过额定时间间隔才开始新的音量提示");
				newActStartTime = System.currentTimeMillis();

				// 有效动作
				mainHandler.sendEmptyMessage(1);
			}

		} else {
			VOLUME = 0;
			max = 0;
		}
		newDataTime = System.currentTimeMillis();
	}

	private float ChangeVolue(float max, long lastActStartTime) {

		volumeRatio = 0;

		// Nonzero only when t is within 100 ms of 2000. For example, t = 1950 gives 1 - 950 / 1000
		// = 0.05 and t = 2050 gives -0.05.
		if (Math.abs(lastActStartTime - perTime) < 100) {

			volumeRatio = 1 - Math.abs(lastActStartTime - perTime / 2f)
					/ (perTime / 2f);

		}

		return volumeRatio;
	}

	private void setSeclect(float v) {
		Log.d(TAG, "setSeclect:;v::" + v);

		// Sends the same message 1 only for values in (0.6, 0.8].
		if (v > 0.6f && v <= 0.8f) {
			// 有效动作
			mainHandler.sendEmptyMessage(1);
		}

	}

}
