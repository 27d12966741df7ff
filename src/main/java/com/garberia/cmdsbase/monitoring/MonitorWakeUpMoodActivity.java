/*
 * Translucent popup asking how the user felt on waking. It has five mood rows, a close button and
 * a switch that flips a stored wake-up flag. A mood row stores its code in recordWakeUp, from 0
 * for very good to 4 for very bad, then finishes; close leaves -1. The overridden finish plays the
 * popup animation and sends the code as an analytics event. If Constant.SLEEP_ID is set, it also
 * writes the code with the opening date and member id into the sleep record and calls
 * config.GoToStatisice.
 */
package com.garberia.cmdsbase.monitoring;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.constant.Constant;
import com.garberia.cmdsbase.util.dao.ifcImpl.MendaleSleepAllIfcImpl;
import com.garberia.cmdsbase.util.data.MyDateUtil;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class MonitorWakeUpMoodActivity extends BaseActivity implements View.OnClickListener {

	private boolean isWakUpOpen = true;

	private ImageView close, switchImage;
	private LinearLayout veryGood, good, soso, bad, veryBad;

	/**
	 * -1 means no mood was chosen. It stays so when the popup is closed with the close button.
	 */
	private int recordWakeUp = -1;
	private String recordDate = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so the inflated layout takes the translucent
		// style.
		setTheme(R.style.activity_theme_translucent);
		setContentView(R.layout.activity_monitor_wakeup);
		init();
		initHandler();
		initView();
		loadView();
	}

	@Override
	protected void init() {
		super.init();
		isWakUpOpen = SharedPreferencesUtil.getWakeUp(context);
		// The date is captured once, when the popup opens, and that value is what the sleep record
		// receives however long the popup stays up.
		recordDate = MyDateUtil.getDateFormatToString(null);
		// No other result is set in this class, so a caller waiting for a result gets
		// RESULT_CANCELED whichever row is tapped.
		setResult(RESULT_CANCELED);
	}

	@Override
	protected void initView() {
		super.initView();
		close = (ImageView) findViewById(R.id.activity_monitor_wakeup_close);
		switchImage = (ImageView) findViewById(R.id.activity_monitor_wakeup_switch);
		veryGood = (LinearLayout) findViewById(R.id.activity_monitor_wakeup_linear_verygood);
		good = (LinearLayout) findViewById(R.id.activity_monitor_wakeup_linear_good);
		soso = (LinearLayout) findViewById(R.id.activity_monitor_wakeup_linear_soso);
		bad = (LinearLayout) findViewById(R.id.activity_monitor_wakeup_linear_bad);
		veryBad = (LinearLayout) findViewById(R.id.activity_monitor_wakeup_linear_verybad);
	}

	@Override
	protected void loadView() {
		super.loadView();
		close.setOnClickListener(this);
		switchImage.setOnClickListener(this);
		veryGood.setOnClickListener(this);
		good.setOnClickListener(this);
		soso.setOnClickListener(this);
		bad.setOnClickListener(this);
		veryBad.setOnClickListener(this);
		if (isWakUpOpen) {
			switchImage.setImageResource(R.drawable.toggle_sleepmode_off);
		} else {
			switchImage.setImageResource(R.drawable.toggle_sleepmode_on);
		}
	}

	@Override
	protected void initHandler() {
		super.initHandler();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_monitor_wakeup_close:
			recordWakeUp = -1;
			finish();
			break;
		case R.id.activity_monitor_wakeup_linear_bad:
			recordWakeUp = 3;
			finish();
			break;
		case R.id.activity_monitor_wakeup_linear_good:
			recordWakeUp = 1;
			finish();
			break;
		case R.id.activity_monitor_wakeup_linear_soso:
			recordWakeUp = 2;
			finish();
			break;
		case R.id.activity_monitor_wakeup_linear_verybad:
			recordWakeUp = 4;
			finish();
			break;
		case R.id.activity_monitor_wakeup_linear_verygood:
			recordWakeUp = 0;
			finish();
			break;
		case R.id.activity_monitor_wakeup_switch:
			// The switch does not finish the popup. It only flips and saves the flag, so the user
			// can still pick a mood afterwards.
			setSwitchImage();
			break;
		default:
			break;
		}
	}

	/**
	 * Every path that calls finish reports and records the mood, including close with -1. The
	 * animation override follows super.finish, as the platform expects.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.popup_remark_in, R.anim.popup_remark_out);
		umengStatisticSend(recordWakeUp);
		startStatisticActivity();
	}

	/**
	 * The new value is written to preferences on every tap, not when the popup closes.
	 */
	private void setSwitchImage() {
		isWakUpOpen = !isWakUpOpen;
		if (isWakUpOpen) {
			switchImage.setImageResource(R.drawable.toggle_sleepmode_off);
		} else {
			switchImage.setImageResource(R.drawable.toggle_sleepmode_on);
		}
		SharedPreferencesUtil.setWakeUp(context, isWakUpOpen);
	}

	private void startStatisticActivity() {
		// With no SLEEP_ID, nothing is written and no navigation happens, though the analytics
		// event was already sent.
		if (Constant.SLEEP_ID != null) {
			// This receives the raw code, so a closed popup passes -1 here even though analytics
			// reports it as 1.
			new MendaleSleepAllIfcImpl(context).update(recordWakeUp, Constant.SLEEP_ID, recordDate, config.getMemberId());
			config.GoToStatisice();
		}
	}

	private void umengStatisticSend(int wakeUpFeel) {
		// Only the analytics copy is changed. For example, closing the popup sends "1", the same
		// value as the good row.
		if (wakeUpFeel == -1) {
			wakeUpFeel = 1;
		}
		HashMap<String, String> wakeUpMap = new HashMap<String, String>();
		wakeUpMap.put("MNT_WAKEUP_FEEL", wakeUpFeel + "");
		MobclickAgent.onEvent(context, "MNT_WAKEUP_FEEL", wakeUpMap);
	}
}
