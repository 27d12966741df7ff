/*
 * Runs the monitoring home screen. Three tabs pick alarm, nap or no alarm and store that choice
 * through SharedPreferencesUtil, while the other buttons open the device, settings, test and
 * report screens or start monitoring on the lock screen. One Handler on the main thread is shared
 * by the clock and nap fragments and by a battery receiver; it saves the chosen alarm time or nap
 * length and tracks whether the phone is charging. Starting monitoring turns a nap length into a
 * ring time and hands the charging flag to LockActivity_new.
 */
package com.garberia.cmdsbase.monitoring;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ScrollView;

import com.garberia.cmdsbase.LockActivity_new;
import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.monitoring.fragment.ClockFragment;
import com.garberia.cmdsbase.monitoring.fragment.NoClockFragment;
import com.garberia.cmdsbase.monitoring.fragment.TimerFragment;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.battery.BatteryStatusBean;
import com.garberia.cmdsbase.util.battery.BatteryStatusReceiver;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.myactivity.ActivityStack;

import java.util.Calendar;

/**
 * Monitoring home: alarm, nap or no alarm; device choice, settings, device test, sleep report and
 * the start of monitoring.
 */
public class MonitorMainActivity_new extends FragmentActivity implements View.OnClickListener {

	/** ClockFragment sends 6 with "HH:mm"; TimerFragment sends 3, 4 or 5 for nap modes 1 to 3. */
	private static final int HANDLER_CLOCK = 6;
	/**
	 * The what of the battery receiver's messages, whose obj is a BatteryStatusBean.
	 */
	private static final int HANDLER_BATTERY = 7;

	private Context context;
	private Handler handler;
	private View clockTab, timerTab, noClockTab;
	private ClockFragment clockFragment;
	private TimerFragment timerFragment;
	private NoClockFragment noClockFragment;
	private BatteryStatusReceiver batteryReceiver;
	/**
	 * Stays false until the first battery message arrives. ACTION_BATTERY_CHANGED is sticky, so
	 * registering the receiver normally delivers the current state at once.
	 */
	private boolean isCharging = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monitor_main_new);
		// The device flows return here through popAllActivityExceptOne(MonitorMainActivity_new),
		// and MainActivity.onResume closes it with popAllActivityExceptOne(null).
		ActivityStack.getScreenManager().pushActivity(this);
		context = this;
		// The handler has to exist before the fragments, which receive it in getInstance.
		initHandler();
		initTitlebar();
		initView();
		batteryReceiver = new BatteryStatusReceiver(handler, HANDLER_BATTERY);
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(batteryReceiver);
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Runs on every finish, the back arrow included, so leaving plays the left-to-right slide
		// that mirrors the right-to-left slide in open.
		overridePendingTransition(R.anim.in_lefttoright, R.anim.out_lefttoright);
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 3:
				case 4:
				case 5:
					// Maps what 3, 4 and 5 to nap mode 1, 2 and 3.
					SharedPreferencesUtil.setNapMode(context, msg.what - 2);
					break;
				case HANDLER_CLOCK:
					// For example "07:30" stores hour 7 and minute 30; a string without a colon
					// makes time[1] throw.
					String[] time = ((String) msg.obj).split(":");
					SharedPreferencesUtil.setHour(context, Integer.parseInt(time[0]));
					SharedPreferencesUtil.setMinute(context, Integer.parseInt(time[1]));
					break;
				case HANDLER_BATTERY:
					// The receiver sets a plug type only for AC and USB.
					isCharging = ((BatteryStatusBean) msg.obj).getPlugged() != null;
					break;
				}
			}
		};
	}

	private void initTitlebar() {
		TitlebarUtil.setBackgroundTransparent(this);
		TitlebarUtil.showTitleName(this, R.string.activity_monitor_main_new_title);
		TitlebarUtil.showIbLeft(this, R.drawable.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		ScrollView scroll = (ScrollView) findViewById(R.id.activity_monitor_main_new_scroll);
		clockFragment = ClockFragment.getInstance(handler);
		clockFragment.setScrollView(scroll);
		timerFragment = TimerFragment.getInstance(handler);
		timerFragment.setScrollView(scroll);
		noClockFragment = new NoClockFragment();
		clockTab = findViewById(R.id.activity_monitor_main_new_tab_clock);
		timerTab = findViewById(R.id.activity_monitor_main_new_tab_timer);
		noClockTab = findViewById(R.id.activity_monitor_main_new_tab_noclock);
		int[] ids = {R.id.activity_monitor_main_new_tab_clock, R.id.activity_monitor_main_new_tab_timer,
				R.id.activity_monitor_main_new_tab_noclock, R.id.activity_monitor_main_new_device,
				R.id.activity_monitor_main_new_setting, R.id.activity_monitor_main_new_test,
				R.id.activity_monitor_main_new_report, R.id.activity_monitor_main_new_start};
		// All eight views share this activity as their listener and are told apart by id in
		// onClick.
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		// Same order as the lock screen's alarm icon: alarm, then nap, then none.
		if (SharedPreferencesUtil.isAlarmOpen(context)) {
			// selectTab rewrites both flags here too, so if alarm and nap were both open, nap is
			// cleared.
			selectTab(clockTab);
		} else if (SharedPreferencesUtil.isNapModeOpen(context)) {
			selectTab(timerTab);
		} else {
			selectTab(noClockTab);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_monitor_main_new_tab_clock:
		case R.id.activity_monitor_main_new_tab_timer:
		case R.id.activity_monitor_main_new_tab_noclock:
			selectTab(v);
			break;
		case R.id.activity_monitor_main_new_device:
			open(new Intent(context, ChooseMonitorActivity.class));
			break;
		case R.id.activity_monitor_main_new_setting:
			open(new Intent(context, MonitorSettingActivity.class));
			break;
		case R.id.activity_monitor_main_new_test:
			open(new Intent(context, MonitorTestEquiement.class).putExtra("isFromMain", true));
			break;
		case R.id.activity_monitor_main_new_report:
			// Without a "result" sleep id the report shows the newest record.
			open(new Intent(context, MonitorResultReportActivity.class).putExtra("wakeup", false));
			break;
		case R.id.activity_monitor_main_new_start:
			startMonitor();
			break;
		}
	}

	/** Shows the fragment of the tab and stores the alarm mode that SensorService reads. */
	private void selectTab(View tab) {
		// The two flags never end up both true: the clock tab sets only alarm open, the timer tab
		// sets only nap open, and the no-alarm tab clears both, so the order in initView gives
		// back the same tab.
		SharedPreferencesUtil.setAlarmOpen(context, tab == clockTab);
		SharedPreferencesUtil.setNapModeOpen(context, tab == timerTab);
		Fragment fragment = tab == clockTab ? clockFragment : tab == timerTab ? timerFragment : noClockFragment;
		// replace leaves only the chosen fragment in the container; the three fragment objects are
		// kept in fields and reused on each switch.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.activity_monitor_main_new_container, fragment).commit();
		// The selected tab is fully opaque and the others dim to 30%.
		clockTab.setAlpha(tab == clockTab ? 1f : 0.3f);
		timerTab.setAlpha(tab == timerTab ? 1f : 0.3f);
		noClockTab.setAlpha(tab == noClockTab ? 1f : 0.3f);
	}

	private void startMonitor() {
		// Nap modes 1 to 3 ring 10, 20 or 30 min from now; SensorService and the lock screen read
		// hour and minute.
		if (SharedPreferencesUtil.isNapModeOpen(context)) {
			Calendar ring = Calendar.getInstance();
			// Example: nap mode 2 at 23:55 adds 20 minutes, giving 00:15 of the next day, so hour
			// 0 and minute 15 are stored.
			ring.add(Calendar.MINUTE, 10 * SharedPreferencesUtil.getNapMode(context));
			SharedPreferencesUtil.setHour(context, ring.get(Calendar.HOUR_OF_DAY));
			SharedPreferencesUtil.setMinute(context, ring.get(Calendar.MINUTE));
		}
		Intent intent = new Intent(context, LockActivity_new.class);
		intent.putExtra("FromMonitor", true);
		// isCharging is the value at the moment the button is pressed.
		intent.putExtra("Battery", isCharging);
		open(intent);
	}

	/**
	 * Every screen opened from here slides in from right to left.
	 */
	private void open(Intent intent) {
		startActivity(intent);
		overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
	}
}
