/*
 * Runs the wireless test step and its success screen. On creation it pauses main music that is
 * playing, starts a SnoreTest monitor that reports to this screen's handler, and prepares a
 * looping OMEPlayer at near-silent volume. Each HANDLER_ACT message advances a counter: the first
 * three move the active marker across the three CircleTestViews and replay the tip sound with a
 * background volume ramp. The third also stops the monitor and shows success. finish releases
 * player and monitor and resumes music only if this screen paused it.
 */
package com.garberia.cmdsbase.monitoring.wirelesstest;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.garberia.cmdsbase.util.snore.SnoreTest;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class WirelessTestStepThreeActivity extends BaseActivity {
	private TextView title;
	private TextView content1;
	private TextView content2;
	private TextView content_success;
	private ImageView image;
	private ImageView image2;
	private ImageView image_success;
	private CircleTestView sign1, sign2, sign3;
	private Button button;
	/**
	 * The only message code the handler acts on; messages with any other what value are ignored.
	 */
	private final int HANDLER_ACT = 0x01;
	private final int TIPSOUND_PLAYTIME = 5000;// 提示音样播放时间毫秒
	private final float TIPSOUND_PER_VOLUME = (float) 0.0002;// 提示音音量每次增加值

	private int actCount = 0;// 检测脚步操作次数
	private boolean isPlay = false;// 提示音样是否播放
	private boolean isMixPause = false;// 是否使得音乐暂停

	private SnoreTest snoreTest;
	private OMEPlayer omePlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_headpadtest_stepthree);
		// initHandler has to run before init, because init passes the handler to the monitor;
		// reversed, the monitor would receive whatever handler was set before this one replaced
		// it.
		initHandler();
		init();
		initTitlebar();
		initView();
		loadView();
	}

	@Override
	public void finish() {
		super.finish();
		// Stopping the tip sound clears isPlay, so a running volume-ramp thread leaves its loop at
		// its next check.
		tipSoundStop();
		if (omePlayer != null) {
			omePlayer.Stop();
			omePlayer.release();
			omePlayer = null;
		}
		if (snoreTest != null) {
			snoreTest.monitorStop();
			snoreTest.monitorDestory();
			snoreTest = null;
		}
		sign1.stop();
		sign2.stop();
		sign3.stop();
		// Music resumes only if the main fragment is paused but not stopped and this screen was
		// the one that paused it, so music paused elsewhere stays paused.
		if (MainFragment.newInstance().isPause
				&& !MainFragment.newInstance().isStop && isMixPause) {
			MainFragment.newInstance().play();
		}
	}

	@Override
	protected void onDestroy() {
		// Destroyed without finish, for example on a configuration change: the test stops here,
		// and a new screen starts it again.
		if (!isFinishing() && snoreTest != null) {
			snoreTest.monitorStop();
			snoreTest.monitorDestory();
			snoreTest = null;
		}
		super.onDestroy();
	}

	@Override
	protected void init() {
		super.init();
		// Music is paused only when it is actually playing, and isMixPause records that so finish
		// knows to resume it.
		if (!MainFragment.newInstance().isPause
				&& !MainFragment.newInstance().isStop) {
			MainFragment.newInstance().pauseMusic();
			isMixPause = true;
		}
		snoreTest = SnoreTest.getInstance(context);
		snoreTest.setHandler(handler);
		snoreTest.start();

		try {
			OMEPlayer.initAudioEngine(context);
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
		ImageButton imbt_left = TitlebarUtil.showIbLeft(this, R.drawable.title_back);
		imbt_left.setOnClickListener(new View.OnClickListener() {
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
		content_success = (TextView) findViewById(R.id.headpadtest_stepthree_text_success);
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
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityStack.getScreenManager().popAllActivityExceptOne(
						MonitorMainActivity_new.class);
				finish();
			}
		});
		sign1.start();
		sign2.turnOff();
		sign3.turnOff();
	}

	@Override
	protected void initHandler() {
		super.initHandler();
		// Created with no Looper argument, so it binds to the looper of the thread running
		// initHandler, which inside onCreate is the main thread; setSelected therefore runs where
		// it can change views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == HANDLER_ACT) {
					setSelected();
				}
			}
		};
	}

	/**
	 * Rewinds the looping sound to its start and plays it, then starts a thread that raises the
	 * volume one TIPSOUND_PER_VOLUME step at a time.
	 */
	private synchronized void tipSoundPlay() {
		if (omePlayer != null) {
			omePlayer.Pause();
			omePlayer.seekTo(0);
			omePlayer.Play();
			isPlay = true;
			// Ramp the volume up step by step and stop once it passes full volume
			new Thread() {
				public void run() {
					float n = 0;
					while (isPlay) {
						// With a step of 0.0002 and a sleep of round(5000 × 0.0002) = 1 ms, full
						// volume is passed after about 5000 steps, roughly the five-second play
						// time plus sleep overhead; the sound is then paused.
						if ((n += TIPSOUND_PER_VOLUME) > 1) {
							isPlay = false;
							tipSoundStop();
							break;
						}
						// Checked again under the same lock that tipSoundPlay and tipSoundStop
						// hold, so a stop or a released player ends the loop before the next
						// volume change.
						synchronized (WirelessTestStepThreeActivity.this) {
							if (!isPlay || omePlayer == null) {
								break;
							}
							omePlayer.setVolume(n);
						}
						try {
							Thread.sleep(Math.round(TIPSOUND_PLAYTIME * TIPSOUND_PER_VOLUME));
						} catch (InterruptedException e) {
							break;
						}
					}
				};
			}.start();
		}
	}

	private synchronized void tipSoundStop() {
		isPlay = false;
		if (omePlayer != null) {
			omePlayer.Pause();
		}
	}

	private void setSelected() {
		// Pre-increment makes the first message case 1; after the third, further messages fall to
		// default and change nothing.
		switch (++actCount) {
		case 1:
			tipSoundPlay();
			sign1.stop();
			sign2.start();
			break;
		case 2:
			// Stopping first clears isPlay so the previous ramp thread is told to end before the
			// sound restarts at low volume.
			tipSoundStop();
			tipSoundPlay();
			sign2.stop();
			sign3.start();
			break;
		case 3:
			tipSoundStop();
			tipSoundPlay();
			sign3.stop();
			if (snoreTest != null) {
				snoreTest.monitorStop();
				snoreTest.monitorDestory();
			}
			change2Success();
			break;
		default:
			break;
		}
	}


	private void change2Success() {
		title.setVisibility(View.INVISIBLE);
		content1.setVisibility(View.INVISIBLE);
		content2.setVisibility(View.INVISIBLE);

		image_success.setVisibility(View.VISIBLE);
		content_success.setVisibility(View.VISIBLE);
		button.setVisibility(View.VISIBLE);
		// Records the finished wireless test in shared preferences and clears the first-open
		// sleep-mode flag, then sends one analytics event.
		SharedPreferencesUtil.setSleepMonitorType(context, 6);
		SharedPreferencesUtil.setFirstOpenSleepMode(context, false);
		SharedPreferencesUtil.setWirelessTestFinish(context, true);
		umengStatisticSend();
	}

	private void umengStatisticSend() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("MNT_TEST", String.valueOf(1));
		MobclickAgent.onEvent(context, "MNT_TEST", map);
	}
}
