package com.garberia.cmdsbase.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.garberia.cmdsbase.Host;
import com.garberia.cmdsbase.LockActivity_new;
import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.monitoring.MonitorResultReportActivity;
import com.garberia.cmdsbase.monitoring.MonitorWakeUpMoodActivity;
import com.garberia.cmdsbase.util.alarm.AudioAlarmMusicPlayer;
import com.garberia.cmdsbase.util.constant.Constant;
import com.garberia.cmdsbase.util.dao.ifcImpl.MendaleSleepAllIfcImpl;
import com.garberia.cmdsbase.util.dao.ifcImpl.MendaleSleepIfcImpl;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.entity.Medix_Pub_Sync_Sleep;
import com.garberia.cmdsbase.util.entity.Medix_Pub_Sync_SleepDetail;
import com.garberia.cmdsbase.util.service.SensorService;
import com.garberia.cmdsbase.util.web.WebServiceUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * A night on the lock screen: SensorService records, rings, snoozes and ends. The service and the
 * monitors are instrumented so that their System.currentTimeMillis is Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.garberia.cmdsbase.util.service", "com.garberia.cmdsbase.util.sensor",
		"com.garberia.cmdsbase.util.snore"})
public class SleepSessionTest {

	private static final String MONITOR = "com.garberia.cmdsbase.sensor.MONITOR_SERVICE";

	private Application app;
	private int member;
	private SensorManager sensors;
	private Sensor accelerometer;
	private ServiceController<SensorService> service;

	@Before
	public void setUp() throws Exception {
		Host.server();
		Host.grantAndKnowMedia();
		Constant.SLEEP_ID = null;
		app = RuntimeEnvironment.getApplication();
		member = logIn();
		SharedPreferencesUtil.setSleepMonitorType(app, 1);
		SharedPreferencesUtil.setRemark(app, false);
		sensors = (SensorManager) app.getSystemService(SensorManager.class);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
	}

	@Test
	public void phoneNightRecordsRingsSnoozesAndEndsWithMoodAndReport() throws Exception {
		SharedPreferencesUtil.setAlarmClock(app, false);
		SharedPreferencesUtil.setHour(app, 7);
		SharedPreferencesUtil.setMinute(app, Calendar.getInstance().get(Calendar.MINUTE));
		long alarmAt = nextAt(7, SharedPreferencesUtil.getMinute(app));
		ActivityController<LockActivity_new> lock = startSession();

		for (int minute = 0; minute < 3; minute++) {
			move(4);
			tick();
		}
		String sleepId = SharedPreferencesUtil.getSleepID(app);
		Medix_Pub_Sync_Sleep sleep = new MendaleSleepAllIfcImpl(app).findByID(sleepId, member);
		assertEquals(sleepId, sleep.getSleepID());
		assertEquals(1, sleep.getSourceType());
		assertEquals(app.getString(R.string.remark_none), sleep.getRemark());
		List<Medix_Pub_Sync_SleepDetail> details = new MendaleSleepIfcImpl(app).findAll(sleepId, member);
		assertEquals(1, details.size());
		assertTrue(details.get(0).getSampleCount() > 0);

		SystemClock.setCurrentTimeMillis(alarmAt - 60000);
		move(2);
		tick();
		assertFalse(new AudioAlarmMusicPlayer().isPlaying());
		SystemClock.setCurrentTimeMillis(alarmAt);
		move(2);
		tick();
		assertTrue(new AudioAlarmMusicPlayer().isPlaying());
		Intent ring = shadowOf(app).getNextStartedActivity();
		assertEquals(LockActivity_new.class.getName(), ring.getComponent().getClassName());
		assertTrue(ring.getBooleanExtra("StartAlarm", false));

		lock.newIntent(ring);
		shadowOf(Looper.getMainLooper()).idle();
		lock.get().findViewById(R.id.activity_monitor_lock_button_snap).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new AudioAlarmMusicPlayer().isPlaying());
		ShadowAlarmManager.ScheduledAlarm nap = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class))
				.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, nap.getType());
		long napIn = nap.getTriggerAtMs() - alarmAt;
		assertTrue(napIn >= 5 * 60000 && napIn <= 6 * 60000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertTrue(new AudioAlarmMusicPlayer().isPlaying());

		longPress(lock);
		assertTrue(monitorStopped());
		service.destroy();
		assertEquals(3, new MendaleSleepIfcImpl(app).findAll(sleepId, member).size());
		Intent mood = shadowOf(lock.get()).getNextStartedActivity();
		assertEquals(MonitorWakeUpMoodActivity.class.getName(), mood.getComponent().getClassName());
		MonitorWakeUpMoodActivity moodScreen = Robolectric.buildActivity(MonitorWakeUpMoodActivity.class, mood)
				.setup().get();
		moodScreen.findViewById(R.id.activity_monitor_wakeup_linear_good).performClick();
		assertEquals(1, new MendaleSleepAllIfcImpl(app).findByID(sleepId, member).getWakeupState());

		shadowOf(lock.get()).receiveResult(mood, android.app.Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent report = shadowOf(lock.get()).getNextStartedActivity();
		assertEquals(MonitorResultReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(sleepId, report.getStringExtra("result"));
		assertTrue(lock.get().isFinishing());
	}

	/** The next moment the clock shows hour:minute, on Robolectric's clock. */
	private static long nextAt(int hour, int minute) {
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(SystemClock.uptimeMillis());
		at.set(Calendar.HOUR_OF_DAY, hour);
		at.set(Calendar.MINUTE, minute);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		if (at.getTimeInMillis() <= SystemClock.uptimeMillis()) {
			at.add(Calendar.DAY_OF_YEAR, 1);
		}
		return at.getTimeInMillis();
	}

	/** Opens the lock screen as the monitoring hub does and runs the service it asks for. */
	private ActivityController<LockActivity_new> startSession() {
		ActivityController<LockActivity_new> lock = Robolectric.buildActivity(LockActivity_new.class,
				new Intent().putExtra("FromMonitor", true).putExtra("Battery", true)).setup();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(MONITOR, start.getAction());
		assertEquals(app.getPackageName(), start.getPackage());
		service = Robolectric.buildService(SensorService.class, start).create().startCommand(0, 1);
		return lock;
	}

	/** A minute of lying still on the mattress, turned over `turns` times. */
	private void move(int turns) {
		for (int i = 0; i < 60; i++) {
			float z = i % (60 / turns) == 30 / turns ? 13f : 9.8f + (i % 3) * 0.02f;
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {0, 0, z})
							.setTimestamp(i).build(), accelerometer);
		}
	}

	/** Whether the lock screen asked the system to stop the monitoring service. */
	private boolean monitorStopped() {
		for (Intent stop; (stop = shadowOf(app).getNextStoppedService()) != null;) {
			if (MONITOR.equals(stop.getAction())) {
				return true;
			}
		}
		return false;
	}

	private void tick() {
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Holds the unlock button until the 3-2-1 countdown ends the session. */
	private static void longPress(ActivityController<LockActivity_new> lock) {
		lock.get().findViewById(R.id.activity_monitor_lock_unlock_button)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
	}

	/** Registers a member on the stand-in and stores what the app keeps after a login. */
	private int logIn() throws Exception {
		String user = "sleep" + System.nanoTime() + "@example.com";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("dataJson", new JSONObject().put("type", 3).put("email", user).put("password", "abc12345")
				.toString());
		WebServiceUtils.callDotNetWS("Register", params);
		params.clear();
		params.put("username", user);
		params.put("password", "abc12345");
		JSONObject data = new JSONObject(WebServiceUtils.callDotNetWS("Login", params)).getJSONObject("data");
		SharedPreferencesUtil.setMemberId(app, data.getInt("id"));
		SharedPreferencesUtil.setCilenKey(app, data.getString("clientKey"));
		return data.getInt("id");
	}
}
