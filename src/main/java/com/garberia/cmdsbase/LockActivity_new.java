/*
 * Runs the full-screen sleep screen shown while monitoring: a clock view, the alarm time or
 * smart-wake window, the selected mix with play/pause and a duration picker, and an unlock button
 * that must be held down to leave. onCreate wires the handler, reads intent extras and preferences
 * in init, builds the views and then starts the monitoring service if needed; message 1011 reveals
 * a nap button while the alarm rings. Holding the unlock button runs UnlockCountDown, which sets
 * the static isLongPressClose flag and posts handleFinish, and the finish() override then stops
 * the monitoring service. handleFinish and onActivityResult chain the follow-up screens (charge
 * tips, remark, wake-up mood, result report) through request codes 0 to 2. A proximity listener
 * registered in onResume holds a screen-off wake lock while something is near, and a bound BLE
 * service is stopped on destroy.
 */
package com.garberia.cmdsbase;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garberia.cmdsbase.fragment.MainFragment;
import com.garberia.cmdsbase.monitoring.MonitorChargeTips;
import com.garberia.cmdsbase.monitoring.MonitorRemarkActivity;
import com.garberia.cmdsbase.monitoring.MonitorResultReportActivity;
import com.garberia.cmdsbase.monitoring.MonitorWakeUpMoodActivity;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.alarm.AlarmAlertWakeLock;
import com.garberia.cmdsbase.util.alarm.SleepAlarm;
import com.garberia.cmdsbase.util.ble.WPQBleService;
import com.garberia.cmdsbase.util.constant.Constant;
import com.garberia.cmdsbase.util.dao.ifcImpl.MendaleSleepAllIfcImpl;
import com.garberia.cmdsbase.util.data.MyDateUtil;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.data.StringUtill;
import com.garberia.cmdsbase.util.dbhelp.DBHelper;
import com.garberia.cmdsbase.util.dialog.TimeSettingDialog;
import com.garberia.cmdsbase.util.myactivity.ActivityStack;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;
import com.garberia.cmdsbase.util.omeview.ClockTime;
import com.garberia.cmdsbase.util.other.OMEToast;
import com.garberia.cmdsbase.util.photo.SettingUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LockActivity_new extends BaseActivity implements SensorEventListener,
		OnClickListener {
	private final String TAG = "LockActivity_new";

	/**
	 * Message codes handled by the handler below; the matching message carries its text in obj.
	 */
	public static final int HANDLE_MIX_TIME = 0x701;
	public static final int HANDLE_SNAP_COUNTDOWN = 0x702;
	private View alarm_img;
	private TextView alarm_time;
	private ClockTime my_clock;
	private TextView mixTimeText, mixTitle;
	private Button mixPlayButton, unlockButton;
	private Button snapButton;

	private LinearLayout equiementLinear, mixTimeLinear;;
	private RelativeLayout unlockRelative, maskRelative;
	private ImageView mixIcon, equiementIcon, equiement_alarmIcon;
	private TextView countDownText;
	private UnlockCountDown unlockCountDown;
	private TextView ble_state;

	private TranslateAnimation translateAnimation_bottom2Up,
			translateAnimation_up2Bototm;
	private AlphaAnimation alphaAnimation_up2Bottom, alphaAnimation_bottom2Up;
	private AnimationSet animationSet_bottom2Up, animationSet_up2Bottom;

	// 传感器相关
	private SensorManager sensorManager;

	// 电源锁相关
	private PowerManager localPowerManager = null;
	private WakeLock localWakeLock = null;

	/**
	 * True when the intent reports the monitoring service as already running, which makes
	 * startService skip starting it again.
	 */
	private boolean isServiceRunning = false;
	/**
	 * Set from the StartAlarm extra; when true, message 1011 reveals the nap button.
	 */
	private boolean isStartAlarm = false;

	private SharedPreferences setting;
	/**
	 * Copied from preferences in init; nap mode forces isAlarmOpen to true and alarmclock to
	 * false.
	 */
	private boolean isAlarmOpen = false;
	private boolean alarmclock;

	private boolean isFromMonitor = false;
	private boolean isBatteryCharged = false;
	/**
	 * Holds the value StringUtill.getTimeNameSql() returned when this activity was constructed;
	 * init stores it only when no sleep ID is saved yet.
	 */
	private String SleepID = StringUtill.getTimeNameSql();//记录睡眠id
	private Timer timer;
	private TimerTask task;

	/**
	 * Static, so it is shared by every instance of this activity; closeAlarmRing cancels and
	 * clears it.
	 */
	private static MyCount1 alarmCountDown;

	/**
	 * Read by MyCount1.onFinish to show the time once the nap countdown ends.
	 */
	private int minuite_sn = 0;
	private int hour_sn = 0;

	/**  初始化界面布局*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
//      一次完成所有后台Activity的finish
		ActivityStack.getScreenManager().popAllActivityExceptOne(null);
		setContentView(R.layout.activity_monitoring_lock);
		// initHandler must run before init, because init posts its delayed charge-tips and remark
		// launches on handler; init must in turn run before loadView, which reads the isAlarmOpen,
		// alarmclock and isFromMonitor values it sets, and before startService, which checks
		// isServiceRunning.
		initHandler();
		init();
		initTitlebar();
		initView();
		loadView();

		startService();

		// Message 1011 goes through the handler's queue, so initSnap runs after onCreate has
		// returned and the views exist.
		if (isStartAlarm) {
			handler.sendEmptyMessage(1011);
		}
	}

	/**
	 *  注册接近传感器
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// The proximity sensor's readings drive the screen-off wake lock in onSensorChanged.
		LockActivity_new.this.sensorManager.registerListener(LockActivity_new.this,
				LockActivity_new.this.sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
		// Releasing on pause keeps the screen-off lock from outliving the visible activity;
		// setReferenceCounted(false) makes the single release drop the lock however many times
		// acquire ran.
		if (localWakeLock.isHeld()) {
			localWakeLock.setReferenceCounted(false);
			localWakeLock.release();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.v(TAG, "onNewIntent");
		// Replacing the stored intent makes getIntent() below return the new one; only the service
		// and alarm flags are refreshed, not FromMonitor or Battery.
		this.setIntent(intent);
		try {
			if (getIntent() != null) {
//      判断从设备监测进来后,是否开启监测服务
				isServiceRunning = getIntent().getBooleanExtra(
						"isServiceRunning", false);
				isStartAlarm = getIntent().getBooleanExtra("StartAlarm", false);

			} else {
//    判断是否是已经从监测进入休眠界面,从而开启服务
				if (isServiceRunning(context,
						"com.garberia.cmdsbase.util.service.SensorService")) {
					isServiceRunning = true;
				} else {
					isServiceRunning = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
//      闹钟已启动时显示小睡按钮
		if (isStartAlarm) {
			handler.sendEmptyMessage(1011);
		}
	}

	@Override
	public void finish() {
		// super.finish() runs first, then the monitoring service is stopped only when the
		// hold-to-unlock path set isLongPressClose; other finishes leave it running.
		super.finish();
		Log.d(TAG, "finish");
//      长按解锁后关闭监测服务
		if (isLongPressClose) {
			closeService();//关闭服务
		}
	}

	/**
	 * Static, so it is shared by every instance; init and each new UnlockCountDown reset it to
	 * false, while the countdown's last tick, handleFinish and the wake-up mood result set it to
	 * true.
	 */
	static boolean isLongPressClose = false;

	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Any exception here is only logged so that stopService and the CPU lock release below
		// still run.
		try {
			Log.v(TAG,"onDestroy::localWakeLock::release .........释放电源锁");
//	        释放电源锁
			localWakeLock.setReferenceCounted(false);
			localWakeLock.release();
//          销毁传感器
			sensorManager.unregisterListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This is the private stopService that unbinds and stops the BLE service, not the
		// monitoring service that closeService stops.
		stopService();
		// Balances the CPU wake lock that initSnap acquires when it reveals the nap button.
		AlarmAlertWakeLock.releaseCpuLock();
		super.onDestroy();
	}

	@SuppressLint("InvalidWakeLockTag")
	@Override
	protected void init() {
		MainFragment.newInstance();
		// Both flags start false on each creation; isFromMonitor is cleared again in loadView once
		// it has decided whether to play the equipment animation.
		isLongPressClose = false;
		isFromMonitor = false;
		setting = getSharedPreferences("setting", Context.MODE_PRIVATE);
		try {
//      判断从设备监测进来后,是否开启监测服务
		if (getIntent() != null) {
			// The extras decide the state: isServiceRunning skips starting the monitoring service,
			// StartAlarm shows the nap button, FromMonitor and Battery choose which follow-up
			// screen opens.
			isServiceRunning = getIntent().getBooleanExtra("isServiceRunning",
					false);
			isStartAlarm = getIntent().getBooleanExtra("StartAlarm", false);
			isFromMonitor = getIntent().getBooleanExtra("FromMonitor", false);
			isBatteryCharged = getIntent().getBooleanExtra("Battery", false);
		} else {
//      判断是否是已经从监测进入休眠界面,从而开启服务
			if (isServiceRunning(context,
					"com.garberia.cmdsbase.util.service.SensorService")) {
				isServiceRunning = true;
			} else {
				isServiceRunning = false;
			}
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
//      监测结束后,启动充电提示或备注界面
		if (isFromMonitor) {
			// Right after monitoring, the charge tips screen wins when its preference is on and
			// the Battery extra is false; otherwise the remark screen opens if enabled. Both
			// launches are posted 600 ms later rather than run inside onCreate, and the charge
			// tips result (request code 2) later chains to the remark screen.
			if (SharedPreferencesUtil.isChargeTipsVisible(context)
					&& !isBatteryCharged) {
				handler.postDelayed(new Runnable() {
					public void run() {
						startChargeTips();
					}
				}, 600);
			} else {
				if (SharedPreferencesUtil.getRemark(context)) {
					handler.postDelayed(new Runnable() {
						public void run() {
							startRemark();
						}
					}, 600);
				}
			}
		}
		// isBatteryCharged is only read above, so it is cleared once used.
		isBatteryCharged = false;
//      未保存睡眠id时写入新的id
		if (SharedPreferencesUtil.getSleepID(context) == null
				|| SharedPreferencesUtil.getSleepID(context).equals("") || SharedPreferencesUtil.getSleepID(context).length() == 0) {
			// Storing only when no nonempty ID is saved lets an ID written by an earlier screen
			// survive.
			SharedPreferencesUtil.setSleepID(context, SleepID);
		}
		alarmclock = SharedPreferencesUtil.getAlarmClock(context);
		isAlarmOpen = SharedPreferencesUtil.isAlarmOpen(context);
		// Nap mode overrides the alarm preferences: the alarm row is shown, but alarmclock is
		// false so setAlarmTime reads no wake range and shows a single time.
		if (SharedPreferencesUtil.isNapModeOpen(context)) {
			isAlarmOpen = true;
			alarmclock = false;
		}
		// These services are used by onResume, onPause, onDestroy and onSensorChanged; a
		// PROXIMITY_SCREEN_OFF_WAKE_LOCK turns the screen off while held and the proximity sensor
		// reads near.
		try {
//		取得传感器服务
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
//		获得电源管理器的实例
		localPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
//		电源锁跟随接近传感器状态
		localWakeLock = localPowerManager.newWakeLock(
				PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");
	} catch (Exception e) {
		e.printStackTrace();
	}
	}

	@Override
	protected void initTitlebar() {
		super.initTitlebar();
		TitlebarUtil.setTranslucentStatus(activity,
				findViewById(R.id.state_bar), 1);
	}

	@Override
	protected void initView() {
		my_clock = (ClockTime) findViewById(R.id.my_clock);
		alarm_time = (TextView) findViewById(R.id.alarm_time);
		alarm_img = findViewById(R.id.alarm_img);
		snapButton = (Button) findViewById(R.id.activity_monitor_lock_button_snap);
		mixIcon = (ImageView) findViewById(R.id.activity_monitor_lock_mix_image);
		mixTitle = (TextView) findViewById(R.id.activity_monitor_lock_mix_title);
		mixTimeLinear = (LinearLayout) findViewById(R.id.activity_monitor_lock_mix_time_layout);
		mixTimeText = (TextView) findViewById(R.id.activity_monitor_lock_mix_time_text);
		mixPlayButton = (Button) findViewById(R.id.activity_monitor_lock_mix_button);
		equiementLinear = (LinearLayout) findViewById(R.id.activity_monitor_lock_linear_equiement);
		equiementIcon = (ImageView) findViewById(R.id.activity_monitor_lock_image_equiement);
		equiement_alarmIcon = (ImageView) findViewById(R.id.activity_monitor_lock_image_alarmmode);
		unlockRelative = (RelativeLayout) findViewById(R.id.activity_monitor_lock_unlock_relative);
		unlockButton = (Button) findViewById(R.id.activity_monitor_lock_unlock_button);
		maskRelative = (RelativeLayout) findViewById(R.id.activity_monitor_lock_mask);
		countDownText = (TextView) findViewById(R.id.activity_monitor_lock_unlock_countdown);
		ble_state = (TextView) findViewById(R.id.ble_state);

		// The animation sets are built here because startEquiementAnimation, called from loadView,
		// needs them.
		initAnimation();
	}

	@Override
	protected void loadView() {
		Log.v(TAG,"loadView");
		my_clock.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/roboto_thin.ttf"));
		countDownText.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/roboto_thin.ttf"));
		// These setters depend on the preference values that init copied into fields, so loadView
		// must follow init.
		setAlarmTime();
		setMixIconAndTitle();
		setMixTime4Start();
		setEquiement();
		// The alarm icon and time are shown only when an alarm or nap mode is on.
		if (isAlarmOpen == false) {
			alarm_img.setVisibility(View.GONE);
			alarm_time.setVisibility(View.GONE);
		} else {
			alarm_img.setVisibility(View.VISIBLE);
			alarm_time.setVisibility(View.VISIBLE);
		}
		mixTimeLinear.setOnClickListener(this);
		mixPlayButton.setOnClickListener(this);
		// initSnap replaces this listener with its own when it reveals the nap button.
		snapButton.setOnClickListener(this);
		setUnLockButtonLongPress();

		// Both panels start hidden; startEquiementAnimation shows the equipment panel first, and
		// the unlock panel appears only when that panel's exit animation ends.
		equiementLinear.setVisibility(View.GONE);
		unlockRelative.setVisibility(View.GONE);

		// When opened from monitoring with remarks on, the animation waits until the remark screen
		// returns with request code 1; that holds even when charge tips open first, since their
		// result chains to the remark screen.
		if (!isFromMonitor || !SharedPreferencesUtil.getRemark(context)) {
			startEquiementAnimation();
		}
		isFromMonitor = false;

		// The play button shows the start style when the player is paused or stopped and the
		// pressed style otherwise, matching what playOrPause sets.
		if (MainFragment.newInstance().isPause) {
			mixPlayButton
					.setBackgroundResource(R.drawable.btn_lockactivity_play_start_style);
		} else if (MainFragment.newInstance().isStop) {
			mixPlayButton
					.setBackgroundResource(R.drawable.btn_lockactivity_play_start_style);
		} else {
			mixPlayButton
					.setBackgroundResource(R.drawable.btn_lockactivity_play_pressed_style);
		}
	}

	@Override
	@SuppressLint({ "WakelockTimeout", "HandlerLeak" })
	protected void initHandler() {
		// Timer ticks and other posts reach the views through this handler on the main thread;
		// msg.what selects the action.
		handler = new Handler() {
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1011:
//                  出现智能闹钟要响Dialog框样式的小睡按钮
					Log.v(TAG,"handler::CHANGE_CLOCK_BG");
					initSnap();
					break;
				case 1012:
					Log.v(TAG,"智能闹钟要响了：：");
					break;
				// For the two public codes, msg.obj is shown through toString(); a null obj leaves
				// the label unchanged.
				case HANDLE_MIX_TIME:
					if (msg.obj != null) {
						mixTimeText.setText(msg.obj.toString());
					}
					break;
				case HANDLE_SNAP_COUNTDOWN:
					if (msg.obj != null) {
						alarm_time.setText(msg.obj.toString());
					}
					break;
				// Sent each second by setHandlerTask's timer; the label reads searching for states
				// 1 and 3, connected for 2, disconnected for 4, and stays as it was for any other
				// value.
				case 1000001:
					// 蓝牙连接状态
					switch (WPQBleService.BTState) {
						case 1:
							ble_state.setText("搜索…");
							break;
						case 2:
							ble_state.setText("已连接");
							break;
						case 3:
							ble_state.setText("搜索…");
							break;
						case 4:
							ble_state.setText("已断开");
							break;
					}
					break;
				}
			}
		};
		config.setLockActivityHandler(handler);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_monitor_lock_mix_button://播放/暂停
			playOrPause();
			break;
		case R.id.activity_monitor_lock_mix_time_layout:
			startTimeDialog();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling the superclass means the activity's default key handling
		// does not run for any key.
		return false;
	}
	/**
	 * Touch-down coordinates and a moved flag let onTouch tell a steady hold from a slide on the
	 * unlock button.
	 */
	private int unlock_lastTouchX;
	private int unlock_lastTouchY;
	// 判定为移动的距离阈值
	private int unlock_moveLimit = 40;
	private boolean unlock_isMove = false;

	@SuppressLint("ClickableViewAccessibility")
	private void setUnLockButtonLongPress() {
		// Holding the unlock button runs the unlock countdown; lifting the finger or sliding more
		// than unlock_moveLimit (40 px) on either axis cancels it and hides the mask. For example,
		// down at (100, 200) and a move to (145, 200) differs by 45 on x and cancels.
		unlockButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					unlock_lastTouchX = x;
					unlock_lastTouchY = y;
					unlock_isMove = false;
					startUnlockCountDown();
					break;
				case MotionEvent.ACTION_UP:
					cancelUnlockCountDown();
					break;
				case MotionEvent.ACTION_MOVE:
					// After one cancel the rest of that gesture's moves are ignored; only the next
					// ACTION_DOWN clears the flag and restarts the countdown.
					if (unlock_isMove) {
						break;
					}
					if (Math.abs(unlock_lastTouchX - x) > unlock_moveLimit
							|| Math.abs(unlock_lastTouchY - y) > unlock_moveLimit) {
						cancelUnlockCountDown();
						unlock_isMove = true;
						cancelUnlockCountDown();
					}
					break;
				}
				// Returning true for ACTION_DOWN is what makes the view receive the later MOVE and
				// UP events of the same gesture.
				return true;
			}
		});
	}

	private void setMixTime4Start() {
		// savetime holds minutes; 0 or a missing key means 30, shown as "30:00", and 45 would show
		// as "45:00".
		int timeAdd = setting.getInt("savetime", 0);
		if (timeAdd == 0) {
			timeAdd = 30;
		}
		// 9999 shows the unlimited text instead of a time.
		if (timeAdd == 9999) {
			mixTimeText.setText(R.string.mixtime_unlimit);
		} else {
			StringBuilder builder = new StringBuilder();
			builder.append(timeAdd).append(":")
					.append("00");
			Log.v("setMixTime4Start","builder::"+builder.toString());
			mixTimeText.setText(builder.toString());
		}
	}

	private void setMixIconAndTitle() {
		DBHelper helper = null;
		Cursor cursor = null;
		try {
			// -10 means nothing is saved: an unset type is stored as id 1, type 0, while an unset
			// id alone falls back to 1 without being stored.
			int mixID = SharedPreferencesUtil.getMixAudioSelectId(context);
			int mixType = SharedPreferencesUtil.getMixAudioSelectType(context);
			if (mixType == -10) {
				SharedPreferencesUtil.setMixAudioSelectIdAndType(context, 1, 0);
				mixType = 0;
			}
			if (mixID == -10) {
				mixID = 1;
			}
			helper = new DBHelper(context);
			String[] columns = new String[] { "name", "icon" };
			String tableName = "mix";
			// Type 0 reads the mix table including an English name column, types -1 and 4 read
			// mix_custom, any other type reads mix; tableName is then switched to the matching
			// audio table, which findBBTIcon uses below.
			switch (mixType) {
				case 0:
					cursor = helper.find("mix", new String[] { "name", "icon", "name_en" }, "id", mixID);
					tableName = "mix_audio";
					break;
				case -1:// 自定义
				case 4:
					cursor = helper.find("mix_custom", columns, "id", mixID);
					tableName = "mix_audio_custom";
					break;
				default:
					cursor = helper.find(tableName, columns, "id", mixID);
					tableName = "mix_audio";
					break;
			}
			String mixTitleName = null, mixIconFile = null;
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// Language value 2 selects name_en; tables read without that column make
				// getColumnIndexOrThrow throw, and the catch falls back to name.
				if ((Constant.getLanguage(context)) != 2) {
					mixTitleName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
				} else
					try {
						mixTitleName = cursor.getString(cursor.getColumnIndexOrThrow("name_en"));
					} catch (Exception e) {
						e.printStackTrace();
						mixTitleName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
					}
				mixIconFile = cursor.getString(cursor.getColumnIndexOrThrow("icon"));
			}
			// A value with no dot is not treated as a file name, so the drawable named by
			// findBBTIcon for this id is looked up by name; getIdentifier returns 0 when no
			// drawable has that name. With an empty cursor the title stays null.
			if (mixIconFile == null || mixIconFile.equals("")
					|| mixIconFile.equals("null") || !mixIconFile.contains(".")) {
				int iconId = context
						.getResources()
						.getIdentifier(
								context.getPackageName()
										+ ":drawable/"
										+ helper.findBBTIcon(tableName,
												String.valueOf(mixID)), null,
								null);
				mixIcon.setImageResource(iconId);
			} else {
				FileInputStream file = null;
				try {
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
					opt.inPurgeable = true;
					opt.inInputShareable = true;
					// File icons are read from the mixpic folder under external storage; the
					// stream is closed right after decoding and again in finally, and an
					// OutOfMemoryError while decoding only leaves the old image in place.
					file = new FileInputStream(new File(Environment
							.getExternalStorageDirectory().getPath()
							+ "/garberia/SweetSleep/user/mixpic/"
							+ mixIconFile));
					Bitmap bitmap = BitmapFactory
							.decodeStream(file, null, opt);
					file.close();
					mixIcon.setImageBitmap(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} finally {
					if (file != null) {
						try {
							file.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			mixTitle.setText(mixTitleName);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor and database helper are closed on every path, including when a lookup
			// throws.
			if (cursor != null)
				cursor.close();
			if (helper != null)
				helper.close();
		}
	}

	private void setAlarmTime() {
		Calendar mCalendar = Calendar.getInstance();
		StringBuilder builder = new StringBuilder();
		int hour = SharedPreferencesUtil.getHour(context);
		int minuite = SharedPreferencesUtil.getMinute(context);

		SleepAlarm sleepAlarm = new SleepAlarm();
		// The smart-wake range in minutes is read only when alarmclock is on; otherwise range is 0
		// and a single time is shown.
		int range = alarmclock ? sleepAlarm.iswakeUp(context) : 0;

		System.out.println("LockActivity range       唤醒范围.." + range);
		if (range != 0) {
			// The calendar does the minute arithmetic and wraps past midnight: alarm 07:00 with
			// range 30 shows "06:30 - 07:00", and 00:10 with range 30 shows "23:40 - 00:10".
			mCalendar.set(0, 0, 0, hour, minuite);
			mCalendar.add(Calendar.MINUTE, -range);
			String minuiteString = intToString(mCalendar
					.get(Calendar.MINUTE));
			String hourString = intToString(mCalendar.get(Calendar.HOUR_OF_DAY));
			String hour2 = intToString(hour);
			String minuite2 = intToString(minuite);
			String startString = hourString + ":" + minuiteString;
			builder.append(startString).append(" - ")
					.append(hour2).append(":").append(minuite2);
			alarm_time.setText(builder.toString());
		} else {
			// Without a range each part is padded to two digits by hand; hour 7 and minute 5 give
			// "07:05".
			String minuiteString = "0";
			if (minuite == 0) {
				minuiteString = "00";
			} else if (minuite < 10 && minuite > 0) {
				minuiteString = "0" + minuite;
			} else if (minuite == 60) {
				minuiteString = "00";
				hour++;
			} else {
				minuiteString = minuite + "";
			}
			String hourString = hour + "";
			if (hour == 0) {
				hourString = "00";
			} else if (hour < 10 && hour > 0) {
				hourString = "0" + hour;
			} else {
				hourString = hour + "";
			}
			System.out.println("LockActivity   hour1++minuite..." + hourString + ":"
					+ minuiteString);
			alarm_time.setText(hourString + ":" + minuiteString);
		}
	}

	private void startService() {
		// Monitoring starts only when its preference is on and the intent did not report the
		// service as running; setPackage limits the implicit action to this app.
		if (SharedPreferencesUtil.getSleepSleepMonitoring(context)){
			if (!isServiceRunning) {
				Intent serviceIntent = new Intent("com.garberia.cmdsbase.sensor.MONITOR_SERVICE");
				serviceIntent.setPackage(getPackageName());
				// From Android O a service started in the background this way must use
				// startForegroundService, which requires the service to call startForeground soon
				// after.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					context.startForegroundService(serviceIntent);
				} else {
					context.startService(serviceIntent);
				}
			}
		}
	}

	private void startTimeDialog() {
		try {
			// If creating or showing the dialog throws, the dialog is dismissed and a toast
			// reports the error.
			TimeSettingDialog.newInstance(this).create(this);
			TimeSettingDialog.newInstance(this).show();
		} catch (Exception e) {
			e.printStackTrace();
			TimeSettingDialog.newInstance(this).dismiss();
			OMEToast.show(context, R.string.toast_changemix_error);
		}
	}

	private void playOrPause() {
		Log.v("LockActivity_new","playOrPause::"+MainFragment.newInstance().isPause);
		// The flag is flipped before play() is called, and the button style then follows the new
		// value: paused shows the start style, playing the pressed style.
		MainFragment.newInstance().isPause = !MainFragment.newInstance().isPause;
		MainFragment.newInstance().play();
		if (MainFragment.newInstance().isPause) {
			mixPlayButton
					.setBackgroundResource(R.drawable.btn_lockactivity_play_start_style);
		} else {
			mixPlayButton
					.setBackgroundResource(R.drawable.btn_lockactivity_play_pressed_style);
		}
	}

	private void startUnlockCountDown() {
		maskRelative.setVisibility(View.VISIBLE);
		// Each press builds a new 4000 ms timer ticking each second; the mask stays visible until
		// cancelUnlockCountDown hides it.
		unlockCountDown = new UnlockCountDown(4000, 1000);
		unlockCountDown.start();
	}

	private void cancelUnlockCountDown() {
		maskRelative.setVisibility(View.GONE);
		if (unlockCountDown != null) {
			unlockCountDown.cancel();
			unlockCountDown = null;
		}
	}

	/**
	 * Counts down the hold on the unlock button and triggers handleFinish once the label reaches
	 * 1.
	 */
	private class UnlockCountDown extends CountDownTimer {
		public UnlockCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			// Creating a countdown clears the static close flag so an earlier aborted hold cannot
			// leave it set.
			isLongPressClose = false;
			countDownText.setText("3");
		}

		@Override
		public void onFinish() {

		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division turns the remaining milliseconds into whole seconds, so 2999 shows
			// 2 and 1999 shows 1.
			int finished = (int) (millisUntilFinished / 1000);
			countDownText.setText(String.valueOf(finished));
			if (finished == 1) {
				// At 1 the close flag is set, handleFinish is posted 300 ms later and the timer is
				// cancelled, so onFinish does not run; lifting the finger before this tick cancels
				// everything and leaves the flag false.
				isLongPressClose = true;
				handler.postDelayed(new Runnable() {
					public void run() {
						handleFinish();
					}
				}, 300);
				unlockCountDown.cancel();
				unlockCountDown = null;
			}
		}
	}

	private void setEquiement() {
		// The saved monitor type picks the device icon for values 1 to 6; any other value leaves
		// the layout's icon.
		switch (SharedPreferencesUtil.getSleepMonitorType(context)) {
			case 1:
				equiementIcon
						.setImageResource(R.drawable.image_choose_monitor_phone);
				break;
			case 2:
				equiementIcon
						.setImageResource(R.drawable.image_choose_monitor_headpad);
				break;
			case 3:
				equiementIcon
						.setImageResource(R.drawable.image_choose_monitor_pillow);
				break;
			case 4:
				equiementIcon
						.setImageResource(R.drawable.image_choose_monitor_mattess);
				break;
			case 5:
				equiementIcon
						.setImageResource(R.drawable.image_choose_monitor_headband);
				break;
			case 6:
				equiementIcon.setImageResource(R.drawable.monitor_pillowblue);
				break;
		}
		// Precedence is alarm on, then nap mode, then closed.
		if (isAlarmOpen) {
			equiement_alarmIcon
					.setImageResource(R.drawable.image_monitor_main_clock_open_selected);
		} else if (SharedPreferencesUtil.isNapModeOpen(context)) {
			equiement_alarmIcon
					.setImageResource(R.drawable.image_monitor_main_clock_timer_selected);
		} else {
			equiement_alarmIcon
					.setImageResource(R.drawable.image_monitor_main_clock_close_selected);
		}
	}

	private void startEquiementAnimation() {
		equiementLinear.setVisibility(View.VISIBLE);
		unlockRelative.setVisibility(View.GONE);
		// The panel slides up for 800 ms, stays for 5000 ms, then slides down, and the listener on
		// animationSet_up2Bottom swaps it for the unlock panel; animationSet_bottom2Up is reused
		// for both panels.
		equiementLinear.startAnimation(animationSet_bottom2Up);
		handler.postDelayed(new Runnable() {
			public void run() {
				equiementLinear.startAnimation(animationSet_up2Bottom);
			}
		}, 5000);
	}
//初始化动画
	private void initAnimation() {
		// Y values are fractions of the parent height: bottom-to-up starts one parent height below
		// and ends in place, up-to-bottom does the reverse, and the alpha pairs fade in and out
		// alongside.
		translateAnimation_bottom2Up = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0);
		translateAnimation_up2Bototm = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1);
		alphaAnimation_bottom2Up = new AlphaAnimation(0, 1);
		alphaAnimation_up2Bottom = new AlphaAnimation(1, 0);
		// AnimationSet(true) makes both children share the set's DecelerateInterpolator and 800 ms
		// duration.
		animationSet_bottom2Up = new AnimationSet(true);
		animationSet_bottom2Up.setInterpolator(new DecelerateInterpolator(1.2f));
		animationSet_bottom2Up.addAnimation(translateAnimation_bottom2Up);
		animationSet_bottom2Up.addAnimation(alphaAnimation_bottom2Up);
		animationSet_bottom2Up.setDuration(800);
		animationSet_up2Bottom = new AnimationSet(true);
		animationSet_up2Bottom.setInterpolator(new DecelerateInterpolator(1.2f));
		animationSet_up2Bottom.addAnimation(translateAnimation_up2Bototm);
		animationSet_up2Bottom.addAnimation(alphaAnimation_up2Bottom);
		animationSet_up2Bottom.setDuration(800);
		// When the equipment panel finishes sliding out it is hidden and the unlock panel slides
		// in, so the unlock button appears only after this chain.
		animationSet_up2Bottom.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				equiementLinear.clearAnimation();
				equiementLinear.setVisibility(View.GONE);
				unlockRelative.setVisibility(View.VISIBLE);
				unlockRelative.startAnimation(animationSet_bottom2Up);
			}
		});
	}
//如果睡眠Id存在则跳转结束界面，否则退出
	private void handleFinish() {
		// Three exits: with a sleep ID and the wake-up mood setting on, monitoring stops and the
		// mood screen opens, and finishing waits for its result (request code 0); with an ID but
		// no mood screen, the record is updated and the result report opens before finishing; with
		// no ID the activity just finishes. Each path clears the stored ID and sets the close
		// flag.
		if (Constant.SLEEP_ID != null) {
			if (SharedPreferencesUtil.getWakeUp(context)) {//检测开启了唤醒心情功能
				closeService();
				startWakeUpMood();
				SharedPreferencesUtil.setSleepID(context, null);
				isLongPressClose = true;
				Log.d(TAG,"isLongPressClose::1"+isLongPressClose);
			} else {
				if (Constant.SLEEP_ID != null) {
					MendaleSleepAllIfcImpl ssit = new MendaleSleepAllIfcImpl(
							context);
					// The record for Constant.SLEEP_ID is updated with -1, the current date string
					// from MyDateUtil and the member ID before the statistics step.
					ssit.update(-1, Constant.SLEEP_ID,
							MyDateUtil.getDateFormatToString(null),
							config.getMemberId());
					config.GoToStatisice();
				}
				// startResultReport copies Constant.SLEEP_ID into its extras, so the ID must be
				// cleared only after this call.
				startResultReport();
				Constant.SLEEP_ID = null;
				SharedPreferencesUtil.setSleepID(context, null);
				isLongPressClose = true;
				Log.d(TAG,"isLongPressClose::2"+isLongPressClose);
				// With isLongPressClose already true, this finish also stops the monitoring
				// service.
				finish();
			}

		} else {
			startMain();
			SharedPreferencesUtil.setSleepID(context, null);
			isLongPressClose = true;
            Log.d(TAG,"isLongPressClose::3"+isLongPressClose);
                finish();
		}
	}
//Activity跳转，上一个界面处理完，收到消息后返回数据
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(TAG, "onActivityResult");
		// resultCode and data are not read; each child screen's return triggers its next step by
		// request code alone.
		switch (requestCode) {
            case 0:// 唤醒心情
                // After the wake-up mood screen returns, this activity finishes and the result
                // report opens a second later, with the same report-then-clear order as
                // handleFinish.
                handler.postDelayed(new Runnable() {
				public void run() {
					finish();
					overridePendingTransition(R.anim.in_righttoleft,
							R.anim.out_righttoleft);
					startResultReport();
					Constant.SLEEP_ID = null;
					SharedPreferencesUtil.setSleepID(context, null);
					isLongPressClose = true;
				}
			}, 1000);
			break;
            case 1:// 备注
			Log.v(TAG, "onActivityResult::1");
			// After the remark screen returns, the equipment animation held back in loadView runs.
			handler.postDelayed(new Runnable() {
				public void run() {
					startEquiementAnimation();
				}
			}, 300);
			break;
            case 2:// 充电提示
			Log.v(TAG, "onActivityResult::2");
			// After the charge tips screen returns, the remark screen opens if enabled, and its
			// own result then starts the animation.
			handler.postDelayed(new Runnable() {
				public void run() {
					if (SharedPreferencesUtil.getRemark(context)) {
						startRemark();
					}
				}
			}, 500);
			break;
		}
	}

	private void closeService() {
		Intent serviceIntent = new Intent(
				"com.garberia.cmdsbase.sensor.MONITOR_SERVICE");
		// Stops the monitoring service started by startService; the action matches that intent and
		// setPackage keeps it to this app.
		serviceIntent.setPackage(context.getPackageName());
		context.stopService(serviceIntent);
		Log.d(TAG, "closeService");
	}

	private void initSnap() {
		// Runs only while the nap button is hidden, so repeated 1011 messages do not acquire the
		// CPU wake lock again; hiding the button on click re-arms it.
		if (snapButton.getVisibility() != View.VISIBLE) {
			AlarmAlertWakeLock.acquireCpuWakeLock(context);
			snapButton.setVisibility(View.VISIBLE);
//            监听小睡按钮
			snapButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.v(TAG, "LockActivity    小睡一下。。。。");
					// A nap click silences the ringing alarm and releases the CPU lock, broadcasts
					// the nap action, then hides the button.
					closeAlarmRing();
                    setTimeToAlarm();
					v.setVisibility(View.GONE);
				}
			});
		}
	}

	private void closeAlarmRing() {
		// Any countdown left in the static field, whichever instance set it, is cancelled here
		// before the close-alarm broadcast.
		if (alarmCountDown != null) {
			alarmCountDown.cancel();
			alarmCountDown = null;
		}
		Intent intent = new Intent();
		intent.setAction("com.garberia.cmdsbase.closeAlarm");
		sendBroadcast(intent);
		AlarmAlertWakeLock.releaseCpuLock();
	}

/**  开启界面与广播*/
	private void startChargeTips() {
		// Request codes 2, 1 and 0 for charge tips, remark and wake-up mood are the keys
		// onActivityResult switches on.
		Intent intent = new Intent(context, MonitorChargeTips.class);
		startActivityForResult(intent, 2);
		overridePendingTransition(R.anim.popup_remark_in,
				R.anim.popup_remark_out);
	}

	private void startRemark() {
		Intent intent = new Intent(context, MonitorRemarkActivity.class);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.popup_remark_in,
				R.anim.popup_remark_out);
	}

	private void startWakeUpMood() {
		Intent intent = new Intent(LockActivity_new.this,
				MonitorWakeUpMoodActivity.class);
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.popup_remark_in,
				R.anim.popup_remark_out);
	}

	private void startResultReport() {
		Intent intentResultInfo = new Intent(context,
				MonitorResultReportActivity.class);
		intentResultInfo.putExtra("result", Constant.SLEEP_ID);
		intentResultInfo.putExtra("wakeup", true);
		overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
		startActivity(intentResultInfo);
	}

	private void startMain() {
		finish();
	}

	// 小睡倒计时，显示剩余时间
	private class MyCount1 extends CountDownTimer {
		private MyCount1(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Shows hour_sn and minuite_sn as HH:MM with the same padding and 60-minute roll-over as
		 * setAlarmTime.
		 */
		public void onFinish() {
			String minuiteString;
			if (minuite_sn == 0) {
				minuiteString = "00";
			} else if (minuite_sn < 10 && minuite_sn > 0) {
				minuiteString = "0" + minuite_sn;
			} else if (minuite_sn == 60) {
				minuiteString = "00";
				hour_sn = hour_sn + 1;
			} else {
				minuiteString = "" + minuite_sn;
			}
			String hourString = hour_sn == 0 ? "00"
					: hour_sn < 10 && hour_sn > 0 ? "0" + hour_sn : "" + hour_sn;
			alarm_time.setText(hourString + ":" + minuiteString);
			Log.v(TAG, " 小睡   唤醒范围时间结束。。");
		}
		// 计时过程
		public void onTick(long l) {
			// Remaining time is shown as MM:SS with hours dropped by the modulo: 125000 ms gives
			// "02:05", and 3725000 ms also gives "02:05".
			long seconds = l / 1000;
			long minutes = seconds / 60 % 60;
			String minuteString;
			if (minutes >= 10) {
				minuteString = String.valueOf(minutes);
			} else {
				minuteString = "0" + String.valueOf(minutes);
			}
			long secs = seconds % 60;
			String secondString;
			if (secs >= 10) {
				secondString = String.valueOf(secs);
			} else {
				secondString = "0" + String.valueOf(secs);
			}
			alarm_time.setText(minuteString + ":" + secondString);
			Log.v(TAG, "LockActivity   alarm_time.." + minuteString + ":" + secondString);
		}
	}

	private void setTimeToAlarm() {
		Intent in = new Intent();
		in.setAction("com.garberia.cmdsbase.nap");
		sendBroadcast(in);
	}

	private boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service the system reports, and the loop stops
		// at the first exact class-name match.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo info : serviceList) {
			Log.v(TAG,"isServiceRunning::"+info.service.getClassName());
			if (info.service.getClassName().equals(className)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {//检测手是否贴近手机
		float[] its;
		its = event.values;
		if (its == null) {
			return;
		}
		try {
			// Only proximity events are handled; values[0] is the reported distance.
			if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {//若有物体接近 屏幕
				Log.v(TAG,"its[0]="+ its[0]);
				// Readings at or below 5 and below the sensor's maximum range, its far value, count
				// as near; a sensor that reports no range keeps the 5 cm rule. While the proximity
				// wake lock is held, the screen is off.
				float farValue = event.sensor.getMaximumRange();
				// Example: a sensor with maximum range 5 that reports 5 counts as far, while a
				// sensor with range 8 reporting 0 counts as near.
				if (its[0] <= 5.0 && (farValue <= 0 || its[0] < farValue)) {
					Log.v(TAG,"hands up in calling activity");
//                    设置为熄屏模式
					if (localWakeLock.isHeld()) {
						return;
					}
					localWakeLock.acquire();
				} else {//若有物体远离 屏幕
					Log.v(TAG,"hands moved in calling activity");
					if (!localWakeLock.isHeld()) {
						return;
					}
					// The isHeld checks keep acquire and release from repeating, and
					// setReferenceCounted(false) lets this single release drop the lock.
					localWakeLock.setReferenceCounted(false);
					localWakeLock.release();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pads one-digit values with a leading zero, so 7 gives "07" and 12 stays "12".
	 */
	private String intToString(int i) {
		if (i < 10) {
			return "0" + String.valueOf(i);
		} else {
			return String.valueOf(i);
		}
	}
//先关闭蓝牙并停止服务，再重新打开
	private void isOpenBuleTooth() {
			// Stops the BLE service when the field is set, then rebinds after 2000 ms;
			// SettingUtil.isRegistered is set before binding so stopService knows to unbind later.
			if (mBluetoothLeService != null) { //服务不为空、关闭蓝牙服务
				Log.e("oksa", "openBleByPhone,,,,---------1---服务不为空、、关闭蓝牙服务、、、、、、、、、、、、、、、");
				stopService();
			}

			new Handler().postDelayed(new Runnable() {// 新建Handler的Runnable
				public void run() {
					SettingUtil.isRegistered = true;
					Log.e("oksa", "-----------------------2----------开启蓝牙服务：：：：：：：：：：：：：：:::");
					Intent mIntent = new Intent(context, WPQBleService.class);
					context.bindService(mIntent, mServiceConnection, BIND_AUTO_CREATE);
					// This is Context.startService(Intent), not the no-argument method above, so
					// it starts the BLE service alongside the binding.
					startService(mIntent);
				}
			}, 2000);
	}

	//蓝牙连接
	private WPQBleService mBluetoothLeService = new WPQBleService();
	public BluetoothAdapter mBTAdapter = null;

	/**
	 * Unbinds only when SettingUtil.isRegistered records a bind, then stops the BLE service; any
	 * exception is swallowed, so a call with nothing running raises no error.
	 */
	private void stopService() {
		try {
			if (SettingUtil.isRegistered) {
				context.unbindService(mServiceConnection);
			}
			Intent mIntent = new Intent(context, WPQBleService.class);
			context.stopService(mIntent);
		} catch (Exception e) {

		}
	}

	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) { //服务连接
			// The binder is cast to WPQBleService.LocalBinder to reach the service instance, which
			// is initialized before use.
			mBluetoothLeService = ((WPQBleService.LocalBinder) service)
					.getService();

			mBluetoothLeService.initialize();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) { //服务断开
			// On a disconnect the service is closed and the reference cleared, so isOpenBuleTooth
			// skips its stop step until the field is set again.
			if (mBluetoothLeService != null) {
				//取消连接
				mBluetoothLeService.close();
				mBluetoothLeService = null;
			}
		}
	};


	/**
	 * Schedules a timer that, after 1 s and then every second, posts message 1000001 so the
	 * handler refreshes the Bluetooth label on the main thread; stopTime runs first so a second
	 * call never leaves two timers running.
	 */
	private void setHandlerTask() {
		stopTime();
		timer = new Timer();
		task = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 1000001;
				handler.sendMessage(message);

			}
		};
		timer.schedule(task, 1000, 1000);
	}

	/**
	 * Cancels and clears both timer and task; does nothing when none was started.
	 */
	private void stopTime() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
	}



}
