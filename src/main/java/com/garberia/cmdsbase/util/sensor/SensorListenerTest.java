/*
 * Takes the movement level computed by the base class for each accelerometer sample and turns it
 * into a Player volume and a five-bar indicator. Samples at or above the threshold defLv add to a
 * running magnitude average. Every sample sets the volume from the time since the current burst of
 * movement began. The constructor's View array needs at least five entries.
 */
package com.garberia.cmdsbase.util.sensor;

import android.content.Context;
import android.hardware.SensorEvent;
import android.util.Log;
import android.view.View;

import com.garberia.cmdsbase.R;

public class SensorListenerTest extends SensorSleep {

	private Player player;
	private float VOLUME = 0;// 音量
	private float volumeRatio = 0;// 音量显示的比率
	private float max = 0;// 峰值
	private float targetVolume = 0;// 目标音量
	private long perTime = 2000;// 音量显示不能只小于2000
	private View[] SView;

	public SensorListenerTest(Context con, Player p, View[] v) {

		super(con);
		context = con;
		SView = v;
		player = p;

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		super.onSensorChanged(event);
		// 当前有动作
		if (lv >= defLv) {
			sumAct(lv);
		}
		// Runs on every sample, so the volume and bars keep decaying after movement stops.
		testSound(lv);
	}

	public void sumAct(int lv) {

		// 当点动作的幅度累加
		sSum += cCompare * lv;
		sSize++;
		// Running mean of cCompare weighted by level, e.g. samples 0.4 at level 3 and 0.5 at level
		// 4 give (1.2 + 2.0) / 2 = 1.6.
		sAvg = sSum / Float.valueOf(sSize);

		Log.d("test", "累计::次数::" + sSize + "::累计::" + sSum + "::平均值::" + sAvg);

	}

	public void testSound(int lv) {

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
			}

		} else {
			VOLUME = 0;
			max = 0;
		}
		newDataTime = System.currentTimeMillis();
		long interval = newDataTime - newActStartTime;

		Log.v("testSound", "interval：：" + interval + "::perTime::" + perTime
				+ "::比值::" + interval / perTime);

		targetVolume = ChangeVolue(max, interval);

		// 刷新view
		setSeclect(targetVolume);

		// inTime is set when the object is built, so during the first 2 s the bars update but the
		// player volume does not.
		if (newDataTime - inTime > 2000) {// 给2s的时间来手动改变声量
			Log.v("testSound", "改变声音：：" + Math.abs(interval - perTime / 2f)
					+ "::当前声音是::" + targetVolume);
			player.setVolue(targetVolume, targetVolume);
		}
	}

	/**
	 * Triangle over 0..perTime: ratio = 1 - |t - 1000| / 1000 for t up to 2000 ms, else 0. For
	 * example, t = 500 gives 0.5, t = 1000 gives 1 and t = 2500 gives 0.
	 */
	private float ChangeVolue(float max, long lastActStartTime) {

		volumeRatio = 0;

		if (lastActStartTime <= perTime) {

			volumeRatio = 1 - Math.abs(lastActStartTime - perTime / 2f)
					/ (perTime / 2f);

		}

		return volumeRatio;
	}



	private void setSeclect(float v) {

		// Maps the ratio to a bar count, e.g. 0.5 falls in (0.4, 0.6] and lights two bars. A ratio
		// of exactly 1.0 lights four bars; five bars need a value above 1.0.
		if (v <= 0.2f) {
			set(0);
		} else if (v > 0.2f && v <= 0.4f) {
			set(1);
		} else if (v > 0.4f && v <= 0.6f) {
			set(2);
		} else if (v > 0.6f && v <= 0.8f) {
			set(3);
		} else if (v > 0.8f && v <= 1.0f) {
			set(4);
		} else if (v > 1.0f) {
			set(5);
		}
	}

	private void set(int d1) {

		// Views with an index below d1 get the signal image and the rest get the no-signal image;
		// d1 = 5 lights all five.
		for (int i = 0; i < 5; i++) {

			if (d1 > i)
				SView[i]
						.setBackgroundResource(R.drawable.image_sleep_explain_test_signal);
			else
				SView[i]
						.setBackgroundResource(R.drawable.image_sleep_explain_test_nosignal);

		}

	}


}
