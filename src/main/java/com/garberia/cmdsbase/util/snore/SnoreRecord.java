/*
 * Wraps one Android AudioRecord that captures 8000 Hz mono 16-bit microphone audio, shared through
 * a lazily created static instance. Create returns the existing recorder if there is one. clean
 * stops and releases it and clears the singleton. start and stop act only when the record is
 * initialized and in the opposite recording state; otherwise they log.
 */
package com.garberia.cmdsbase.util.snore;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * 录音辅助类
 * <br/>单例模式
 * **/
public class SnoreRecord {
	/** 录音默认的取样频率 8000 */
	private static final int SAMPLE_RATE_IN_HZ = 8000;
	/** 单声道录制 */
	private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
	/** 录制音频格式 */
	private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	/** 根据采样率 录制模式和音频格式来计算的值 */
	private static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, CHANNEL_CONFIG,
			AUDIO_FORMAT);
	/** android录音音频的类 */
	private AudioRecord record;
	/**  SnoreRecord类实例化变量 */
	private static SnoreRecord RECORDER;

	//================= TAG ====================
	private static final String TAG = "SnoreRecord";
	
	/***
	 * 单例获取SnoreRecord变量，一个程序只允许有一个录音变量
	 * 
	 * @return
	 */
	public static SnoreRecord Create() {
		// SnoreMonitor and SnoreRecordThread both get this same object, so cleaning it through one
		// affects the other.
		if (RECORDER == null)
			RECORDER = new SnoreRecord();
		return RECORDER;
	}
	
	public static int GetBufferSize()
	{
		// Minimum buffer size for this format as reported by getMinBufferSize, computed once when
		// the class loads.
		return BUFFER_SIZE;
	}
	
	/***
	 * 初始化该录音的基本配制，录音源为麦克
	 */
	private SnoreRecord() {
		// 根据定义好的几个配置创建录音对象
		record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ, CHANNEL_CONFIG, AUDIO_FORMAT,
				BUFFER_SIZE);
		
		if (record == null) {
			Log.e(TAG, "INITIALIZE ERROR");
			throw new ExceptionInInitializerError("INITIALIZE ERROR");
		}

	}

	/***
	 * 开始录音
	 */
	public void start() {
		// A failed AudioRecord setup shows up here as a state other than STATE_INITIALIZED, and
		// recording is not started.
		if (record != null && record.getState() == AudioRecord.STATE_INITIALIZED) {
			if (record.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
				record.startRecording();
			} else
				Log.w(TAG, "alreadly Recording");
		} else {
			Log.e(TAG, "UNINITIALIZE");
		}
	}

	/***
	 * 停止录音
	 */
	public void stop() {
		if (record != null && record.getState() == AudioRecord.STATE_INITIALIZED) {
			if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				record.stop();
			} else
				Log.w(TAG, "alreadly Stop");
		} else {
			Log.e(TAG, "UNINITIALIZE");
		}
	}

	/***
	 * 读取录音的数据
	 * 
	 * @param audioData	录音的数据
	 * @param offsetInShorts 录音数据的偏移量
	 * @param sizeInShorts	一次读取的容量
	 * @return 实际读取的数据个数
	 */
	public int read(short[] audioData, int offsetInShorts, int sizeInShorts) {
		// Blocks until data arrives and returns the number of shorts read or a negative
		// AudioRecord error code.
		return record.read(audioData, offsetInShorts, sizeInShorts);
	}

	/***
	 * 停止并释放录音对象
	 */
	private void release() {
		// Stops before releasing; after this, record is null and this object cannot record again.
		stop();
		record.release();
		record = null;
	}
	/**
	 * 释放录音对象并清空单例
	 */
	public void clean() {
		try {
			release();
			// Clearing RECORDER makes the next Create build a fresh AudioRecord.
			RECORDER = null;
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
