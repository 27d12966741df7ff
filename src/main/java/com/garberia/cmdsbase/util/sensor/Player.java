/*
 * Loops the raw resource "testplacement" on the alarm stream, starting almost silent so that
 * callers can raise the volume through setVolue. The constructor sets the data source and prepares
 * the player asynchronously. onPrepared then takes audio focus and starts playback. onError,
 * onCompletion and onDestroy share the prepared/pending flags and free the MediaPlayer. After it
 * is freed, each method that checks for null does nothing.
 */
package com.garberia.cmdsbase.util.sensor;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

public class Player
		implements
			AudioManager.OnAudioFocusChangeListener,
			MediaPlayer.OnCompletionListener,
			MediaPlayer.OnErrorListener,
			MediaPlayer.OnPreparedListener {

	private Context context;// 上下文对象
	private Handler handler;
	public MediaPlayer mediaPlayer;
	private boolean prepared; // 准备完成标志位
	private boolean started;// 启动标志位
	private boolean pending;// 等待标志位
	/**
	 * When true, onCompletion keeps the player and the audio focus instead of releasing them.
	 */
	private boolean retain;// 保持标志位

	public Player(Context context) {

		this.context = context;

		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			// With looping on, playback runs until paused, released or failed, not to a natural
			// end.
			mediaPlayer.setLooping(true);
		}

		int Volueres = context.getResources().getIdentifier("testplacement",
				"raw", context.getPackageName());
		Log.v("Player", "Volueres:::" + Volueres);
		// getIdentifier returns 0 when no raw resource of that name exists; the player then gets
		// no data source and is never prepared.
		if (Volueres == 0) {
			Log.v("Player", "testplacement不是一个资源文件：：");
		} else {
			AssetFileDescriptor afd = context.getResources().openRawResourceFd(
					Volueres);

			try {
				// The resource descriptor may be closed in the finally block once setDataSource
				// has returned.
				mediaPlayer
						.setDataSource(afd.getFileDescriptor(),
								afd.getStartOffset(), afd.getDeclaredLength());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					afd.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Set before prepareAsync so that onPrepared sees true; if onError clears it first,
			// onPrepared releases the player instead of playing.
			prepared = true;
			mediaPlayer.prepareAsync();// 准备
		}

	}

	public void setVolue(float l, float r) {
		if (mediaPlayer != null) {
			Log.v("Player", "setVolue:::" + l);
			mediaPlayer.setVolume(l, r);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.v("Player", "onPrepared");

		if (!prepared) {
			onCompletion(mp);
			return;
		}

		// 软件调音频
		AudioManager manager = ((AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE));// 获取管理器

		// Playback starts only if focus is granted at once; a delayed or failed request leaves the
		// player prepared but silent.
		int result = manager.requestAudioFocus(this,
				AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN);// 申请焦点
		if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {// 请求失败

			Log.v("Player", "无法获得音频焦点::");
			return;

		} else {

			Log.v("Player", "开始播放音乐");
			mediaPlayer.start();
			// Starts at 0.0001 rather than 0, so playback is running but inaudible until setVolue
			// raises it.
			mediaPlayer.setVolume(0.0001f, 0.0001f);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		Log.d("Player", "onError: what = " + what + ", extra = " + extra);
		// After reset the player is idle. Returning false makes MediaPlayer also call
		// onCompletion, which then releases it and gives up focus unless retain is set.
		prepared = false;
		started = false;
		pending = false;
		mediaPlayer.reset();
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

		Log.d("Player", "onCompletion");
		prepared = false;// 一循环完成
		pending = false;

		if (retain) { // 如果保持
			return;
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

		AudioManager manager = ((AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE));// 获取管理器
		manager.abandonAudioFocus(this);// 释放焦点
	}

	@Override
	public void onAudioFocusChange(int focusChange) {

		// A permanent loss only logs, so playback continues; a duck drops to near silence.
		// Regaining focus restarts playback, even if stop() had paused it.
		if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
			// 间断短暂的失去了焦点
			Log.v("Player", "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT");
			if (mediaPlayer != null) {
				mediaPlayer.pause();
			}

		} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
			// 失去焦点的完全失去

			Log.v("Player", "AudioManager.AUDIOFOCUS_LOSS");

		} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {

			// 暂时去音
			Log.v("Player", "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
			if (mediaPlayer != null) {
				mediaPlayer.setVolume(0.0001f, 0.0001f);
			}

		} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {

			Log.v("Player", "AudioManager.AUDIOFOCUS_GAIN");

			if (mediaPlayer != null) {
				mediaPlayer.start();
			}
		}
	}

	/* 释放播放器 */
	public void onDestroy() {
		// Safe to call more than once, because the null check skips an already-freed player.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		AudioManager manager = ((AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE));// 获取管理器
		manager.abandonAudioFocus(this);// 释放焦点
	}

	public void stop() { // 停止播放方法
		// Pauses instead of stopping, so play() can resume from the prepared state without
		// preparing again.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public void play() { // 开始播放方法
		if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		}
	}

}
