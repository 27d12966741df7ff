/*
 * Plays an alarm or ringtone from a started service. Each start command re-registers a call-state
 * listener, replaces the player with one built from the intent's path, and falls back to a bundled
 * asset when that path cannot be prepared. It then either pauses or plays. For alarms (status 1)
 * playback starts muted and a shared countdown timer raises the volume once per tick. The call
 * listener pauses playback during calls and resumes it afterwards, and onDestroy releases the
 * player, cancels the timer and unregisters the listener.
 */
package com.garberia.cmdsbase.util.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.garberia.cmdsbase.util.alarm.SleepAlarm;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * 播放铃声所用服务
 */
public class MusicService extends Service {
	private static final String TAG = "MusicService";
	MediaPlayer mp;
	/**
	 * Static, so the value from the latest start command is visible to every instance.
	 */
	static int id;
	/**
	 * Static and shared, so a new start cancels the previous ramp timer before creating its own.
	 */
	public static MyCount mc;
	TelephonyManager manager;
	private MyMusicServicePhoneStateListener phoneListener;

	private int nowtime = 0;
	private boolean isgo = true;
	private int volumes = 0;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		manager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);

		// Unregisters the listener from an earlier start so repeated starts don't leave several
		// listeners pausing and resuming the same player.
		if (phoneListener != null) {
			manager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		}
		phoneListener = new MyMusicServicePhoneStateListener();
		manager.listen(phoneListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		boolean tor = intent.getBooleanExtra("tor", false);// 是否暂停
		final int status = intent.getIntExtra("status", 1);

		// status=1表示是闹钟

		System.out.println("status."+status);
		String path = intent.getStringExtra("path");
		id = intent.getIntExtra("id", 0);
		try {
			System.out.println( "SleepAlarm.status." + SleepAlarm.status);

			// 初始化音乐播放器mp
			if (mp != null) {
				mp.release();
			}
			if (status == 1) { // 是闹钟
				mp = new MediaPlayer();
				mp.setAudioStreamType(AudioManager.STREAM_ALARM);
				volumes = SharedPreferencesUtil.getAlarmVolume(this);

				AudioManager mAudioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
				mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, volumes, 0);
				
				System.out.println("进入闹钟播放");
			} else {

				mp = new MediaPlayer();

				System.out.println("进入铃声播放");
			}

			try {

				// prepare() is synchronous, and any failure here, such as a bad or missing path,
				// drops into the bundled-asset fallback.
				mp.setDataSource(path);
				mp.prepare();
			} catch (Exception e) {

				AssetManager am = getAssets();
				AssetFileDescriptor fileDescriptor = null;
				try {
					fileDescriptor = am.openFd("ajianyue.mp3");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				FileDescriptor fd = fileDescriptor.getFileDescriptor();

				// The failed player is discarded and the fallback always uses the alarm stream,
				// whatever the status.
				mp.release();
				mp = new MediaPlayer();
				mp.setAudioStreamType(AudioManager.STREAM_ALARM); // 设定播放的频道：这个是闹钟的频道；

				try {

					mp.setDataSource(fd, fileDescriptor.getStartOffset(),
							fileDescriptor.getLength());
					// The caller owns the asset descriptor, so it is closed once setDataSource has
					// returned.
					fileDescriptor.close();
					mp.prepare();
				} catch (IOException e1) {

					e1.printStackTrace();
				}

			}

		} catch (IllegalArgumentException e) {
			
			e.printStackTrace();
		} catch (SecurityException e) {
			
			e.printStackTrace();
		} catch (IllegalStateException e) {
		
			e.printStackTrace();
		}

		// 开始播放或暂停
		if (tor) {
			pause();
		} else {
			// 闹钟
			if (status == 1) {
				
				// Starts silent so that MyCount can raise the level step by step.
				mp.setVolume(0f, 0f);
				
				play();
				if (mc != null) {
					mc.cancel();
				}
				mc = new MyCount(SleepAlarm.playcurrentTime, 1000);
				mc.start();
			} else {
				play();
			}

		}
		System.out.println("status.."+status);	
		// Only alarms restart when a track completes, so alarms loop while ringtones play once.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				
				if (status == 1) {
					mp.start();
				}
			}
		});
		
		// Returning false lets the completion listener run after an error, so for alarms
		// mp.start() is then called on the freshly re-prepared player.
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				stop();
				manager.listen(phoneListener,
						PhoneStateListener.LISTEN_NONE);
				return false;
			}
		});
		// If the process is killed, the system restarts the service and delivers the last intent
		// again.
		return START_REDELIVER_INTENT;
	}

	public class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			// Resets the ramp step, so each new timer starts its fade-in from the first step.
			nowtime = 1;
		}

		@Override
		public void onFinish() {
		
		}

		@Override
		public void onTick(long l) {
			
			
			System.out.println("volumes.............................."+volumes);
			
			
			// Ticks 1 to 30 set nowtime/30, for example tick 1 gives about 0.033 and tick 30 gives
			// 1.0; a timer shorter than 30 ticks stops the ramp early.
			if (nowtime < 31) {
				 float v = (float) 1 / 30;				
					mp.setVolume(nowtime*v, nowtime*v);
					System.out.println("nowtime  * v::"+nowtime*v);
					
					
				nowtime = nowtime + 1;
				System.out.println("nowtime.." + nowtime);
			} else {
				// After the ramp, the stored alarm volume value is passed once; isgo stops it from
				// being set on every later tick.
				if (isgo) {
					
					mp.setVolume(volumes, volumes);
				
					isgo = false;
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mp.stop();
		mp.release();
		if (mc != null) {
			mc.cancel();
			mc = null;
		}

		if (manager != null) {
			manager.listen(phoneListener,
					PhoneStateListener.LISTEN_NONE);
		}
	}

	/**
	 * 播放模块
	 */
	private void play() {
		if (mp != null) {
			mp.start();
		}
	}

	/**
	 * 暂停
	 */
	private void pause() {
		if (mp != null) {
			mp.pause();
		}
	}

	/**
	 * 停止
	 */
	private void stop() {
		// prepare() after stop() puts the player back into a state where play() can start it
		// again, from position 0.
		if (mp != null) {
			mp.stop();
			try {
				mp.prepare();
				mp.seekTo(0);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 闹钟播放的 电话 状态监听器
	 * 
	 */
	public class MyMusicServicePhoneStateListener extends PhoneStateListener {
		boolean IsPhonePause = false;
		/**
		 * Marks that a call interrupted playback, so IDLE resumes only after RINGING or OFFHOOK;
		 * the IDLE state reported when the listener is registered does not start playback.
		 */
		boolean Flag = false;

		// 来去电时暂停播放，挂机后恢复播放
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
			
				Flag = true;
				try {
					MusicService.this.pause();
					System.out.println("MusicService来电暂停");
				} catch (Exception e) {
				
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
			
				Flag = true;
				try {
					MusicService.this.pause();
					System.out.println("MusicService去点暂停");

				} catch (Exception e) {
				
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				if (Flag) {
					Flag = false;
					try {
						MusicService.this.play();
						System.out.println("MusicService去挂机");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}
}
