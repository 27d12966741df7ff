/*
 * Shows the monitoring settings: three on/off toggles (sleep remark, wake-up mood, breathing
 * feedback) and three rows that open other screens for the smart alarm, alarm ringtone and
 * vibration. init reads the toggle states from SharedPreferencesUtil, and loadView draws them and
 * writes them back. Each tap flips a flag and stores it at once, so there is no separate save
 * step. onResume reloads the three row texts, so changes made on the opened screens show on
 * return.
 */
package com.garberia.cmdsbase.monitoring;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;

/**
 * 说明：监测设置界面
 */
public class MonitorSettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 控件
	 */
	/**
	 * 睡眠备注开关
	 */
	private ImageView switch_remark;

	/**
	 * 清醒情绪开关
	 */
	private ImageView switch_feeling;

	/**
	 * 睡眠呼吸开关
	 */
	private ImageView switch_biofeedback;

	/**
	 * 智能闹钟
	 */
	private RelativeLayout smartAlarm;
	private TextView smartAlarmText;

	/**
	 * 本地铃声
	 */
	private RelativeLayout alarmRing;
	private TextView alarmRingText;

	/**
	 * 震动
	 */
	private RelativeLayout vibrate;
	private TextView vibrateText;

	/**
	 * 变量
	 */
	private boolean isRemarkOpen = true;
	private boolean isWakeUpMoodOpen = true;
	private boolean isBiofeedbackOpen = true;
	private String[] localAlarmName;
	private SparseArray<String> alarmTimeArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monitor_setting);

		// 初始化变量
		init();
		// 初始化标题栏
		initTitlebar();
		// 初始化监听
		initHandler();
		// 初始化控件
		initView();
		// 加载控件
		loadView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 加载智能闹钟内容
		if (SharedPreferencesUtil.getAlarmClock(context)) {
			// 智能闹钟开启
			smartAlarmText.setText(alarmTimeArray.get(SharedPreferencesUtil.getAlarmScore(context)));
		} else {
			// 智能闹钟关闭
			smartAlarmText.setText(getString(R.string.alarm_switch_off));
		}
		// 加载铃声
		loadAlarmRing();
		// 加载震动
		loadVibrateText();
	}

	@Override
	public void finish() {
		super.finish();
		// Passing 0 as the enter animation means the returning screen has no entry animation.
		overridePendingTransition(0, R.anim.popup_remark_out);
	}

	/**
	 * 初始化变量
	 */
	@Override
	protected void init() {
		super.init();
		// These stored values override the true defaults on the fields, so the first draw shows
		// the saved states.
		isRemarkOpen = SharedPreferencesUtil.getRemark(context);
		isWakeUpMoodOpen = SharedPreferencesUtil.getWakeUp(context);
		isBiofeedbackOpen = SharedPreferencesUtil.getBioSwitch(context);
		localAlarmName = getResources().getStringArray(R.array.alarm_music);

		alarmTimeArray = new SparseArray<String>();
		// The keys are the score values returned by getAlarmScore. They are appended in ascending
		// order, as SparseArray.append expects.
		alarmTimeArray.append(10, getString(R.string.alarm_wakeup_a));
		alarmTimeArray.append(15, getString(R.string.alarm_wakeup_b));
		alarmTimeArray.append(20, getString(R.string.alarm_wakeup_c));
		alarmTimeArray.append(30, getString(R.string.alarm_wakeup_d));
		alarmTimeArray.append(45, getString(R.string.alarm_wakeup_f));
		alarmTimeArray.append(60, getString(R.string.alarm_wakeup_g));
	}

	/**
	 * 初始化标题栏
	 */
	@Override
	protected void initTitlebar() {
		super.initTitlebar();
		TitlebarUtil.setBackgroundTransparent(this);
		TitlebarUtil.showTitleName(this, R.string.monitor_setting);
		TitlebarUtil.showIbLeft(this, R.drawable.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void initView() {
		super.initView();
		smartAlarm = (RelativeLayout) findViewById(R.id.monitor_setting_smartalarm);
		alarmRing = (RelativeLayout) findViewById(R.id.monitor_setting_alarmring);
		vibrate = (RelativeLayout) findViewById(R.id.monitor_setting_vibrate);

		smartAlarmText = (TextView) findViewById(R.id.monitor_setting_text_smartalarm);
		alarmRingText = (TextView) findViewById(R.id.monitor_setting_text_alarmring);
		vibrateText = (TextView) findViewById(R.id.monitor_setting_text_vibrate);

		switch_remark = (ImageView) findViewById(R.id.monitor_setting_remark_switch);
		switch_feeling = (ImageView) findViewById(R.id.monitor_setting_feeling_switch);
		switch_biofeedback = (ImageView) findViewById(R.id.monitor_setting_biofeedback_switch);
	}

	/**
	 * 加载控件
	 */
	@Override
	protected void loadView() {
		super.loadView();
		smartAlarm.setOnClickListener(this);
		alarmRing.setOnClickListener(this);
		vibrate.setOnClickListener(this);
		switch_remark.setOnClickListener(this);
		switch_feeling.setOnClickListener(this);
		switch_biofeedback.setOnClickListener(this);

		// Besides drawing each icon, these setters write the current value back to the
		// preferences, so opening the screen re-stores the values unchanged.
		setRemarkSwitch();
		setWakeUpMoodSwitch();
		setBiofeedbackSwitch();
	}

	/**
	 * 初始化监听
	 */
	@Override
	protected void initHandler() {
		super.initHandler();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.monitor_setting_smartalarm:
				startSmartAlarm();
				break;
			case R.id.monitor_setting_alarmring:
				startAlarmRing();
				break;
			case R.id.monitor_setting_vibrate:
				startVibrate();
				break;
			case R.id.monitor_setting_remark_switch:
				// Each toggle click flips its flag, and the matching setter updates the icon and
				// saves the value immediately.
				isRemarkOpen = !isRemarkOpen;
				setRemarkSwitch();
				break;
			case R.id.monitor_setting_feeling_switch:
				isWakeUpMoodOpen = !isWakeUpMoodOpen;
				setWakeUpMoodSwitch();
				break;
			case R.id.monitor_setting_biofeedback_switch:
				isBiofeedbackOpen = !isBiofeedbackOpen;
				setBiofeedbackSwitch();
				break;
			default:
				break;
		}
	}

	/**
	 * 加载闹钟铃声文字
	 */
	private void loadAlarmRing() {
		int soundType = SharedPreferencesUtil.getAlarmSoundType(context);
		int soundID = SharedPreferencesUtil.getAlarmSoundID(context);
		// A stored -1 is treated as unset, so the type defaults to 5 and the ID to 1.
		if (soundType == -1) {
			soundType = 5;
		}
		if (soundID == -1) {
			soundID = 1;
		}
		if (soundType == 5) {
			// 本地音乐
			if (soundID > 0) {
				soundID--;
			}
			alarmRingText.setText(localAlarmName[soundID]);
		}
	}

	/**
	 * 加载震动文字
	 */
	private void loadVibrateText() {
		int vibrateID = SharedPreferencesUtil.getSleepVibrate(context);
		// Only the values 1 to 3 change the text. Any other value keeps whatever the text already
		// shows.
		switch (vibrateID) {
			case 1:
				vibrateText.setText(R.string.monitor_setting_vibrate_text1);
				break;
			case 2:
				vibrateText.setText(R.string.monitor_setting_vibrate_text2);
				break;
			case 3:
				vibrateText.setText(R.string.monitor_setting_vibrate_text3);
				break;
			default:
				break;
		}
	}

	/**
	 * 打开智能闹钟
	 */
	private void startSmartAlarm() {
		Intent in = new Intent();
		in.setClass(context, SleepModeActivity.class);
		// 传入选择
		in.putExtra("mode", 1);
		startActivity(in);
		overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
	}

	/**
	 * 打开闹钟铃声
	 */
	private void startAlarmRing() {
		Intent in = new Intent();
		in.setClass(context, SleepModeActivity.class);
		// 传入选择
		in.putExtra("mode", 2);
		startActivity(in);
		overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
	}

	/**
	 * 打开震动力度
	 */
	private void startVibrate() {
		Intent intent = new Intent();
		intent.setClass(context, MonitorSettingVibrateActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
	}

	/**
	 * 设置睡眠备注开关
	 */
	private void setRemarkSwitch() {
		if (isRemarkOpen) {
			switch_remark.setImageResource(R.drawable.toggle_sleepmode_on);
		} else {
			switch_remark.setImageResource(R.drawable.toggle_sleepmode_off);
		}
		SharedPreferencesUtil.setRemark(context, isRemarkOpen);
		// The log reads the value back from storage, so it shows what was actually saved.
		Log.v("MonitorSetting", "isRemarkOpen::" + SharedPreferencesUtil.getRemark(context));
	}

	/**
	 * 设置清醒情绪开关
	 */
	private void setWakeUpMoodSwitch() {
		if (isWakeUpMoodOpen) {
			switch_feeling.setImageResource(R.drawable.toggle_sleepmode_on);
		} else {
			switch_feeling.setImageResource(R.drawable.toggle_sleepmode_off);
		}
		SharedPreferencesUtil.setWakeUp(context, isWakeUpMoodOpen);
	}

	/**
	 * 设置呼吸反馈开关
	 */
	private void setBiofeedbackSwitch() {
		if (isBiofeedbackOpen) {
			switch_biofeedback.setImageResource(R.drawable.toggle_sleepmode_on);
		} else {
			switch_biofeedback.setImageResource(R.drawable.toggle_sleepmode_off);
		}
		SharedPreferencesUtil.setBioSwitch(context, isBiofeedbackOpen);
	}
}
