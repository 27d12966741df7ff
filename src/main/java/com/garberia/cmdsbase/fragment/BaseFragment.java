/*
 * Reports page starts and ends to Umeng analytics. On each resume it starts a background data sync
 * if more than ten minutes have passed since the last recorded sync. onCreate must run first: it
 * sets context, activity and config, and builds syncHandler, which saves the sync time once the
 * sync reports completion. The resume time is kept in nowTime and saved only on completion, so a
 * sync that does not complete is tried again on a later resume. The empty init methods are hooks
 * for subclasses, and subclasses must set handler before calling sendMsg.
 */
package com.garberia.cmdsbase.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garberia.cmdsbase.util.constant.Constant;
import com.garberia.cmdsbase.util.config.Config;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.json.SyncUtil;
import com.garberia.cmdsbase.util.web.CheckNetwork;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment {

	protected Config config;
	protected Context context;
	protected Activity activity;

	protected Handler handler;

	private Handler syncHandler;

	/** 当前时间 毫秒 */
	private long nowTime = 0;
	private long sycnLastTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		activity = getActivity();
		// The application object is cast to Config, so the app's Application class must be Config.
		config = (Config) getActivity().getApplicationContext();
		syncHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				// 同步成功后记录同步时间
				if (what == Constant.SYNC_COMPLETE) {
					// Saves the time of the resume that started this sync, not the time the sync
					// finished.
					SharedPreferencesUtil.setSyncLastTime(context, nowTime);
				}

			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns no view, so subclasses override this to supply their layout.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("test", "BaseFragment::onPause");
		// The page name is the runtime subclass's simple name, so each subclass is reported as its
		// own page.
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this.context);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("test", "BaseFragment::onResume");
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this.context);

		nowTime = System.currentTimeMillis();
		sycnLastTime = SharedPreferencesUtil.getSyncLastTime(context);

		if (CompareTime(nowTime, sycnLastTime)) {
			// 如果登陆 且 联网 则做数据同步
			Sync();
		}
	}

	/**
	 * 初始化控件
	 */
	protected void init() {

	}

	/**
	 * 加载handler
	 */
	protected void initHandler() {

	}

	/**
	 * 加载所有控件和初始化布局
	 */
	protected void loadView() {

	}

	/**
	 * 赋值所有的控件和默认数据
	 */
	protected void initView() {

	}

	protected void sendMsg(int action, String arg) {
		Message msg = Message.obtain();
		msg.what = action;
		msg.obj = arg;
		handler.sendMessage(msg);
	}

	/**
	 * 时间差是否超过10分钟
	 */
	private boolean CompareTime(long nowTime, long sycnLastTime) {
		// Ten minutes is 600000 ms. For example, with the last sync at 0, a resume at 600001
		// starts a sync but a resume at 600000 does not.
		if ((nowTime - sycnLastTime) > (1000 * 60 * 10)) {
			Log.v("CompareTime", "CompareTime is true ");
			return true;
		}
		Log.v("CompareTime", "CompareTime is false ");
		return false;
	}

	// 同步后台数据
	private void Sync() {
		// 如果登陆 且 联网 则做数据同步
		if (SharedPreferencesUtil.isLoginIn(context)
				&& CheckNetwork.checkNetwork3(context)) {
			// Runs only when the user is logged in and the network check passes. syncHandler
			// receives the completion message.
			SyncUtil.SyncSleepThread(context, syncHandler);
		}
	}

}
