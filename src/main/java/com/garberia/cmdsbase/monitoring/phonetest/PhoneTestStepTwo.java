/*
 * Second phone-test screen. If MainFragment's music is playing it is paused, and a SensorTest is
 * started with this screen's handler. Three CircleTestView markers then move forward, one per
 * HANDLER_ACT message. Each of the first three messages restarts a looping tip sound whose volume
 * a worker thread ramps up. The third message also stops the sensor and shows the success view,
 * which stores the result in preferences and sends a statistics event. onCreate must call
 * initHandler before init, because init passes the handler to SensorTest. finish() stops the
 * sound, releases the player and sensor, and resumes the music only when this screen paused it.
 */
package com.garberia.cmdsbase.monitoring.phonetest;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garberia.audiolibrary.OMEPlayer;
import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.fragment.MainFragment;
import com.garberia.cmdsbase.monitoring.MonitorMainActivity_new;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.myactivity.ActivityStack;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;
import com.garberia.cmdsbase.util.omeview.CircleTestView;
import com.garberia.cmdsbase.util.other.OMEToast;
import com.garberia.cmdsbase.util.sensor.SensorTest;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class PhoneTestStepTwo extends BaseActivity {
	private final int HANDLER_ACT = 1;
	/**
	 * With TIPSOUND_PER_VOLUME each ramp step sleeps round(5000 × 0.0002) = 1 ms and adds 0.0002.
	 * The volume therefore passes 1.0 after about 5000 steps, which is roughly five seconds.
	 */
	private final int TIPSOUND_PLAYTIME = 5000;
	private final float TIPSOUND_PER_VOLUME = 0.0002f;
	
	private TextView title, content1, content2, content_success;
	private ImageView image, image2, image_success;
	private Button button;
	private CircleTestView sign1, sign2, sign3;
	/**
	 * Counts HANDLER_ACT messages and is never reset on this screen, so only the first three have
	 * an effect.
	 */
	private int actCount = 0;
	
	private OMEPlayer omePlayer;
	/**
	 * The ramp thread loops while this stays true, so clearing it in tipSoundStop ends the ramp.
	 */
	private boolean isPlay = false;
	/**
	 * True only when init paused MainFragment's music; finish reads it to decide whether to
	 * resume.
	 */
	private boolean isMixPause = false;	
	private SensorTest sensorTest;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_headpadtest_stepthree);
		initHandler();
		init();
		initTitlebar();
		initView();
		loadView();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Clears isPlay under the lock before the player is released below, so a running ramp
		// thread no longer writes a volume.
		tipSoundStop();
		if (omePlayer != null) {
			omePlayer.Stop();
			omePlayer.release();
			omePlayer = null;
		}
		if (sensorTest != null) {
			sensorTest.disableSensor();
			sensorTest = null;
		}
		// The markers are stopped too, since the back button can finish the screen while a marker
		// is still running.
		sign1.stop();
		sign2.stop();
		sign3.stop();
		
		// Music is resumed only when it is paused rather than stopped and this screen was the one
		// that paused it. If it is already playing, nothing is done.
		if (MainFragment.newInstance().isPause==false && MainFragment.newInstance().isStop==false) {
			//音乐已在播放
		} else {
			//音乐未在播放
			if (MainFragment.newInstance().isStop==false && isMixPause==true) {//仅外放暂停的状态下，才可以继续播放
				MainFragment.newInstance().play();
			}
		}		
	}

	@Override
	protected void onDestroy() {
		// Destroyed without finish, for example on a configuration change: the sensor test stops
		// here, and a new screen starts it again.
		if (!isFinishing() && sensorTest != null) {
			sensorTest.disableSensor();
			sensorTest = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void init() {
		super.init();
		// MainFragment counts as playing when it is neither paused nor stopped. Only in that case
		// is its music paused here, and isMixPause records that for finish.
		if (MainFragment.newInstance().isPause==false && MainFragment.newInstance().isStop==false) {
			//音乐已在播放
			MainFragment.newInstance().pauseMusic();
			isMixPause = true;
		} else {
			//音乐未在播放
		}
		
		// handler must already exist at this point, which is why onCreate calls initHandler before
		// init.
		sensorTest = new SensorTest(context, handler);

		try {
			// Any failure while setting up the engine or loading the looping sound leaves
			// omePlayer null and shows a toast. Every later use of omePlayer checks for null, so
			// the test continues without sound.
			OMEPlayer.initAudioEngine(context);			
			//初始化音频数据
			omePlayer = OMEPlayer.Create("testplacement.mp3");
			omePlayer.setLooping(true);
			omePlayer.setVolume(0.0001f);
		} catch (Exception e) {
			e.printStackTrace();
			omePlayer = null;
			OMEToast.show(context, "音频播放异常");
		}
	}
	
	@Override
	protected void initTitlebar() {
		super.initTitlebar();
		TitlebarUtil.setBackgroundTransparent(this);
		TitlebarUtil.showTitleName(this, "");
		TitlebarUtil.showIbLeft(this, R.drawable.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				anim = 2;
				finish();
			}
		});		
	}
	
	@Override
	protected void initView() {
		super.initView();
		
		title = (TextView) findViewById(R.id.headpadtest_stepthree_text_title);
		content1 = (TextView) findViewById(R.id.headpadtest_stepthree_text_content1);
		content2 = (TextView) findViewById(R.id.headpadtest_stepthree_text_content2);
		content_success =  (TextView) findViewById(R.id.headpadtest_stepthree_text_success);
		image = (ImageView) findViewById(R.id.headpadtest_stepthree_image);
		image2 = (ImageView) findViewById(R.id.headpadtest_stepthree_image_2);
		image_success = (ImageView) findViewById(R.id.headpadtest_stepthree_image_success);
		sign1 = (CircleTestView) findViewById(R.id.headpadtest_stepthree_image_sign1);
		sign2 = (CircleTestView) findViewById(R.id.headpadtest_stepthree_image_sign2);
		sign3 = (CircleTestView) findViewById(R.id.headpadtest_stepthree_image_sign3);
		button = (Button) findViewById(R.id.headpadtest_stepthree_button);
	}
	
	@Override
	protected void loadView() {
		super.loadView();
		
		title.setText(R.string.phonetest_steptwo_title);
		content1.setText(R.string.phonetest_steptwo_content1);
		content2.setText(R.string.phonetest_steptwo_content2);
		content_success.setText(R.string.phonetest_steptwo_content_success);
		
		image.setVisibility(View.GONE);
		image2.setVisibility(View.VISIBLE);
		content2.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ActivityStack.getScreenManager().popAllActivityExceptOne(MonitorMainActivity_new.class);
				finish();
			}
		});
		// Only the first marker runs at the start; each HANDLER_ACT message moves the running
		// marker one place on.
		sign1.start();
		sign2.turnOff();
		sign3.turnOff();
		
		//start to listen Acc sensor
		sensorTest.enableSensor();
	}
	
	@Override
	protected void initHandler() {
		super.initHandler();
		// Created on the thread running onCreate, so handleMessage and setSelected run on the UI
		// thread and can change views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_ACT:
					setSelected();
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * 播放提示音（异步线程中逐步增大音量）
	 */
	private synchronized void tipSoundPlay() {
		// Rewinds and plays from the start at the volume last set. The thread started below then
		// raises the volume from zero.
		if (omePlayer != null) {
			omePlayer.Pause();
			omePlayer.seekTo(0);
			omePlayer.Play();
			isPlay = true;

			new Thread() {
				public void run() {
					float vol = 0.0f;
					while (isPlay) {
						try {
							Thread.sleep(Math.round(TIPSOUND_PLAYTIME * TIPSOUND_PER_VOLUME));
						} catch (InterruptedException e) {
							break;
						}
						vol += TIPSOUND_PER_VOLUME;
						if (vol > 1.0f) {// 音乐播放结束
							isPlay = false;
							tipSoundStop();
							break;
						} else {
							// The volume is written under the activity lock and only while isPlay
							// holds and the player exists. Once tipSoundStop has cleared isPlay,
							// no later write reaches the player.
							synchronized (PhoneTestStepTwo.this) {
								if (isPlay && omePlayer != null) {
									omePlayer.setVolume(vol);
								}
							}
						}
					}
				};
			}.start();
		}
	}
	
	/**
	 * 停止播放提示音
	 */
	private synchronized void tipSoundStop() {
		isPlay = false;
		// Pauses rather than stops, so tipSoundPlay can rewind the same player with seekTo(0) and
		// play it again.
		if (omePlayer != null) {
			omePlayer.Pause();
		}
	}
	
	private void setSelected() {
		// Example: the first message makes actCount 1, which starts the sound and moves from sign1
		// to sign2. The third message ends the test. A fourth or later message falls to default
		// and does nothing.
		actCount++;
		switch (actCount) {
		case 1:
			tipSoundPlay();
			
			sign1.stop();
			sign2.start();
			break;
		case 2:
			tipSoundStop();
			tipSoundPlay();
			
			sign2.stop();
			sign3.start();
			break;
		case 3:
			tipSoundStop();
			tipSoundPlay();
			
			sign3.stop();
			
			//stop listen acc sensor
			if (sensorTest != null) {
				sensorTest.disableSensor();
				sensorTest = null;
			}
			change2Success();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 成功
	 */
	private void change2Success() {
		title.setVisibility(View.INVISIBLE);
		content1.setVisibility(View.INVISIBLE);
		content2.setVisibility(View.INVISIBLE);
		image_success.setVisibility(View.VISIBLE);
		content_success.setVisibility(View.VISIBLE);
		button.setVisibility(View.VISIBLE);
		
		// Stores the outcome: monitor type 1, first-open flag cleared and phone test finished. The
		// pillow test stores type 3 in the same way.
		SharedPreferencesUtil.setSleepMonitorType(context, 1);
		SharedPreferencesUtil.setFirstOpenSleepMode(context, false);
		SharedPreferencesUtil.setPhoneTestFinish(context, true);
		//统计事件m_test+1
		umengStatisticSend();
	}
	
	private void umengStatisticSend(){
		HashMap<String, String> map = new HashMap<String,String>();
        // Sends the Umeng MNT_TEST event with value 1 to mark the phone test.
        map.put("MNT_TEST", String.valueOf(1));
        MobclickAgent.onEvent(context, "MNT_TEST", map);
	}
}
