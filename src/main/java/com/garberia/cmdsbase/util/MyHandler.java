/*
 * Keeps one shared set of Android Handlers that screens register through setters, so other code
 * can fetch them or post fixed-code messages to them. newInstance builds the single instance on
 * its first call and returns that same instance afterwards. The send methods build a Message whose
 * what field carries a code and post it only to handlers that are set. A call made before a
 * handler is registered does nothing.
 */
package com.garberia.cmdsbase.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * Handler 工具类
 */
public class MyHandler {

	/**
	 * Message codes carried in the what field; a receiving handler compares against these values
	 * to tell requests apart.
	 */
	public static final int CHANGE_CLOCK_BG = 1011;	
	public static final int WAKE_UP_TO_STATISTICS = 2013;	
	public static final int WAKE_UP_START_STATISTICS = 2014;
	
	private Handler ToStatisiceHandle; // 去统计页面的handle
	private Handler StartStatisicehandler;
	private Handler changeBgHandler;//更改背景
	private Handler DeleteAllhandler;// 删除今日数据

	
	private Handler radioFragHandler;

	private Handler playFragHandler;
	private Handler historyDataChangeHandler;
	private Handler PillowTestHandler; // 枕头测试
	private Handler calHandler; // 校准测试
	private Handler serviceHandler; // service 的handle
	private Handler radioResetPosition;

	private static Context context;
	private static MyHandler instance;

	/**
	 * Every call stores ctx in the static context, even when the existing instance is returned, so
	 * the last caller's Context is the one kept.
	 */
	public static MyHandler newInstance(Context ctx) {
		context = ctx;
		if (instance == null) {
			instance = new MyHandler();
		}
		return instance;
	}

	public void setStartStatisicehandler(Handler startStatisicehandler) {
		StartStatisicehandler = startStatisicehandler;
	}

	public void setToStatisiceHandler(Handler ToStatisiceHandle) {
		this.ToStatisiceHandle = ToStatisiceHandle;
	}
	public void setchangeBgHandler(Handler changeBgHandler) {
		this.changeBgHandler = changeBgHandler;
	}
	public void ChangeClockBg(){
		if (changeBgHandler != null) {		
			Message msg = new Message();
			msg.what = CHANGE_CLOCK_BG;
			changeBgHandler.sendMessage(msg);
		}		
		
	}
	
	public void setDeleteAllhandler(Handler deleteAllhandler) {
		DeleteAllhandler = deleteAllhandler;
	}

	/**
	 * Posts to each statistics handler on its own: if one is unset, the other still receives its
	 * code, 2013 or 2014.
	 */
	public void GoToStatisice() {
		if (ToStatisiceHandle != null) {		
			Message msg = new Message();
			msg.what = WAKE_UP_TO_STATISTICS;
			ToStatisiceHandle.sendMessage(msg);
		}
		if (StartStatisicehandler != null) {
			Message msg = new Message();
			msg.what = WAKE_UP_START_STATISTICS;
			StartStatisicehandler.sendMessage(msg);
		}

	}

	
	public Handler getHistoryDataChangeHandler() {
		return historyDataChangeHandler;
	}

	public void setHistoryDataChangeHandler(Handler historyDataChangeHandler) {
		this.historyDataChangeHandler = historyDataChangeHandler;
	}

	/**
	 * The id is passed through unchanged as the what code, so the receiving handler alone decides
	 * what each id means.
	 */
	public void sendHistoryDataChangeHandler(int id) {
		if (historyDataChangeHandler != null) {
			Message msg = new Message();
			msg.what = id;
			historyDataChangeHandler.sendMessage(msg);
		}
	}

	public Handler getPillowTestHandler() {
		return PillowTestHandler;
	}

	public void setPillowTestHandler(Handler pillowTestHandler) {
		PillowTestHandler = pillowTestHandler;
	}

	public Handler getPlayFragHandler() {
		return playFragHandler;
	}

	public void setPlayFragHandler(Handler playFragHandler) {
		this.playFragHandler = playFragHandler;
	}

	public Handler getRadioFragHandler() {
		return radioFragHandler;
	}

	public void setRadioFragHandler(Handler radioFragHandler) {
		this.radioFragHandler = radioFragHandler;
	}

	public Handler getCalHandler() {
		return calHandler;
	}

	public void setCalHandler(Handler calHandler) {
		this.calHandler = calHandler;
	}

	public Handler getServiceHandler() {
		return serviceHandler;
	}

	public void setServiceHandler(Handler serviceHandler) {
		this.serviceHandler = serviceHandler;
	}

}
