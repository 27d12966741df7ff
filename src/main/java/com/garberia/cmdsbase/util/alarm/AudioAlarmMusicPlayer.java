/*
 * Plays a looping audio asset as an alarm sound through one MediaPlayer held in a static field
 * that all instances share. Each play method releases any earlier player, starts the new one
 * almost silent, and submits a background job that changes the volume once a second. These jobs
 * and releasePlayer all lock the class object. Each job remembers the player it started with and
 * stops when the static field no longer holds that player. Background music is handled separately
 * by starting or stopping a music service with an intent.
 */
package com.garberia.cmdsbase.util.alarm;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import com.garberia.cmdsbase.util.config.Config;
import com.garberia.cmdsbase.util.dao.SleepAlarmAudioIfc;
import com.garberia.cmdsbase.util.dao.ifcImpl.SleepAlarmAudioIfcImpl;
import com.garberia.cmdsbase.util.thread.WorkerThread;

/**
 * 音频播放器
 */
public class AudioAlarmMusicPlayer {
	private String TAG = "AudioAlarmMusicPlayer";
	/**
	 * Static, so stopping or pausing from any instance reaches a player started by another.
	 */
	private static MediaPlayer mediaPlayer;
	private SleepAlarmAudioIfc	sleepAlarmAudioIfc;

	public AudioAlarmMusicPlayer() {
		if (mediaPlayer != null ) {
			mediaPlayer.setLooping(true);
		}

	}

	/**
	 * A static synchronized method locks the class object, the same lock the ramp jobs take, so a
	 * job never sets the volume on a player while it is being released.
	 */
	private static synchronized void releasePlayer() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public boolean isPlaying() {
		if(mediaPlayer!=null){
			return 	mediaPlayer.isPlaying();
		}else{
			return  false;
		}

	}

	public void LargerPlay(final Context contextl, String choice,Config config) {
		Log.v(TAG, "choice::" + choice);

		try {

			releasePlayer();
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setLooping(true);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			AudioManager audioManager = (AudioManager) contextl
					.getSystemService(Context.AUDIO_SERVICE);
			// Sets the alarm stream's device volume index to 7 with no flags, so no volume UI
			// appears; the per-player volume below scales within that level.
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 7, 0);
			AssetFileDescriptor afd = contextl.getAssets().openFd(choice);
			mediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			mediaPlayer.prepare();
			// Starts near silence so the ramp job can raise the volume step by step.
			mediaPlayer.setVolume(0.01F, 0.01F);
			mediaPlayer.start();

			afd.close();

			// The job is built after mediaPlayer is assigned, so the player it captures is the one
			// just started.
			config.getWorkerPool().SubmitJob(new ChangeVoiceThread("s"));
		} catch (Exception e) {
			e.printStackTrace();

		}
		

	}

	/**
	 * 添加闹钟 后 闹钟所用的声音
	 */
	public void LargerPlay2(final Context contextl, String choice,Config config) {
		Log.v(TAG, "choice::" + choice);
		releasePlayer();
		try {

			mediaPlayer = new MediaPlayer();
			mediaPlayer.setLooping(true);
			AudioManager audioManager = (AudioManager) contextl
					.getSystemService(Context.AUDIO_SERVICE);
			// Unlike LargerPlay, this player keeps its default stream type, and the music stream
			// index is set to 1.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
			AssetFileDescriptor afd = contextl.getAssets().openFd(choice);
			mediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			mediaPlayer.prepare();
			mediaPlayer.setVolume(0.01F, 0.01F);
			mediaPlayer.start();

			afd.close();

			ChangeVoiceThread2 s = new ChangeVoiceThread2("s");
			config.getWorkerPool().SubmitJob(s);
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	public void pusemc() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}

	}

	public void start() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}
	
	public void stopMusic(Context context) {
		// The player is released whether playing or paused, and the music service is stopped in
		// every case.
		releasePlayer();
		Intent intent = new Intent();
		intent.setAction("com.garberia.cmdsbase.media.MUSIC_SERVICE");
		intent.setPackage(context.getPackageName());
		intent.putExtra("tor", true);
		context.stopService(intent);
	}
	
	public  void playSDMusic2(String musicPath, Context context) {
		   
	        System.out.println("playSDMusic");
	        sleepAlarmAudioIfc= new SleepAlarmAudioIfcImpl(context);
	        sleepAlarmAudioIfc.findByAllUserMusic();
	        
			Intent intent = new Intent();
			intent.setAction("com.garberia.cmdsbase.media.MUSIC_SERVICE");
			intent.setPackage(context.getPackageName());
			intent.putExtra("id", 1 );
			intent.putExtra("status", 1);
			intent.putExtra("path", musicPath);
			intent.putExtra("tor", false);
			// From API 26, services are started with startForegroundService, and the service must
			// then call startForeground.
			if (Build.VERSION.SDK_INT>=26){
				context.startForegroundService(intent);
			}else {
				context.startService(intent);
			}
			
	    }

	/**
	 * 60 秒内音量逐渐增大
	 */
	private class ChangeVoiceThread extends WorkerThread {

		private final MediaPlayer player = mediaPlayer;

		public ChangeVoiceThread(String name) {
			super(name);
		}

		@Override
        public void run() {
			Log.v(TAG, "开始任务：：");
			int i = 1;
			// Roughly 1/60, so second i sets the volume to i/60: 0.5 at i = 30 and 1.0 at i = 60.
			// The loop then ends and the sound keeps playing.
			float v = 0.016666668F;
			while (i <= 60) {
				Log.v(TAG, "time：：" + i);
				Log.v(TAG,"v：："+v);
				try {
					Thread.sleep(1 *1000);
					// A null or replaced player means playback was stopped elsewhere, so the ramp ends early.
					synchronized (AudioAlarmMusicPlayer.class) {
						if (player != null && mediaPlayer == player) {
							mediaPlayer.setVolume(v*i, v*i);
						} else {
							break;
						}
					}
					i++;
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
	

			}
			Log.v(TAG, "完成任务：：");

		}
	}

	/**
	 * 前 60 秒音量逐渐增大，后 60 秒逐渐减小，结束后停止播放
	 */
	private class ChangeVoiceThread2 extends WorkerThread {

		private final MediaPlayer player = mediaPlayer;

		public ChangeVoiceThread2(String name) {
			super(name);
		}

		@Override
        public void run() {
			Log.v(TAG, "开始任务：：");
			int i = 1;
			int s = 120;
			// Roughly 1/150: seconds 1 to 60 rise to 60/150 = 0.4, then seconds 61 to 120 use (120
			// - i)/150, so 61 gives about 0.39 and 120 gives 0.
			float v = 0.006666667F;
			while (i <= 120) {
				Log.v(TAG, "time：：" + i);
				Log.v(TAG,"v：："+v);
				try {
					Thread.sleep(1 *1000);
					synchronized (AudioAlarmMusicPlayer.class) {
						if (player != null && mediaPlayer == player) {
							if(i<=60){
								mediaPlayer.setVolume(v*i, v*i);
							}else{
								mediaPlayer.setVolume(v*(s-i), v*(s-i));
							}
							i++;
						} else {
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}

			}
			// Runs after the full ramp or an early break; the player is released only if it is
			// still the one this job started and still playing.
			synchronized (AudioAlarmMusicPlayer.class) {
				if (player != null && mediaPlayer == player && mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				}
			}
			Log.v(TAG, "完成任务：：");

		}
	}

}
