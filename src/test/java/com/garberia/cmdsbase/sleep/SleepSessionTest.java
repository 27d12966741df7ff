/*
 * Runs whole sleep-monitoring nights under Robolectric. Each test opens LockActivity_new as a
 * session start, builds SensorService from the start intent that the activity sends, and feeds it
 * accelerometer samples (move), microphone frames (Bedroom) and time-tick broadcasts (tick) while
 * setting Robolectric's clock to chosen moments. Results are read back through the app's DAO
 * classes and preferences, the started and stopped intents the shadows record, the wake locks, and
 * the alarm player. setUp gives every test a newly registered member, monitor type 1, remarks off
 * and one accelerometer. Call startSession before service.destroy, because it assigns the service
 * field.
 */
package com.garberia.cmdsbase.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garberia.cmdsbase.Host;
import com.garberia.cmdsbase.LockActivity_new;
import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.monitoring.MonitorChargeTips;
import com.garberia.cmdsbase.monitoring.MonitorRemarkActivity;
import com.garberia.cmdsbase.monitoring.MonitorResultReportActivity;
import com.garberia.cmdsbase.monitoring.MonitorWakeUpMoodActivity;
import com.garberia.cmdsbase.util.alarm.AudioAlarmMusicPlayer;
import com.garberia.cmdsbase.util.constant.Constant;
import com.garberia.cmdsbase.util.dao.ifcImpl.MendaleSleepAllIfcImpl;
import com.garberia.cmdsbase.util.dao.ifcImpl.MendaleSleepIfcImpl;
import com.garberia.cmdsbase.util.dao.ifcImpl.SnoreIfcImpl;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.entity.Medix_Pub_Sync_Sleep;
import com.garberia.cmdsbase.util.entity.Medix_Pub_Sync_SleepDetail;
import com.garberia.cmdsbase.util.entity.SnoreEntity;
import com.garberia.cmdsbase.util.service.MusicService;
import com.garberia.cmdsbase.util.service.SensorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Nights on the lock screen: SensorService records, rings, snoozes and ends. The service and the
 * monitors are instrumented so that their System.currentTimeMillis is Robolectric's clock, which
 * each test starts at the wall clock's time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.garberia.cmdsbase.util.service", "com.garberia.cmdsbase.util.sensor",
		"com.garberia.cmdsbase.util.snore"})
public class SleepSessionTest {

	// The action of SensorService's start intent. startSession asserts it, and stopped looks for
	// it among the stop requests.
	private static final String MONITOR = "com.garberia.cmdsbase.sensor.MONITOR_SERVICE";

	private Application app;
	// Member id returned by Sleeper.logIn. Every DAO lookup below is keyed by it together with the
	// sleep id.
	private int member;
	private SensorManager sensors;
	private Sensor accelerometer;
	// Assigned by startSession, or by hand in the remark test. It stays null until then, so
	// destroy can only follow a started session.
	private ServiceController<SensorService> service;

	@Before
	public void setUp() throws Exception {
		Host.server();
		Host.grantAndKnowMedia();
		// The sleep id is a static field, so it is set back to null before every test.
		Constant.SLEEP_ID = null;
		// nextAt and the alarm checks read time back through SystemClock, so that clock starts
		// from the real time.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		app = RuntimeEnvironment.getApplication();
		// logIn registers an e-mail built from System.nanoTime, so each test gets a member with no
		// earlier nights.
		member = Sleeper.logIn(app);
		// Monitor type 1 is the night the first test expects to store with source type 1. The
		// microphone tests switch it to 3.
		SharedPreferencesUtil.setSleepMonitorType(app, 1);
		// Remarks stay off so that starting a session does not open the remark screen. The
		// charge-tip test turns them on and expects MonitorRemarkActivity.
		SharedPreferencesUtil.setRemark(app, false);
		sensors = (SensorManager) app.getSystemService(SensorManager.class);
		accelerometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build();
		// The only accelerometer. move sends all its samples to it.
		shadowOf(sensors).addSensor(accelerometer);
	}

	@Test
	public void phoneNightRecordsRingsSnoozesAndEndsWithMoodAndReport() throws Exception {
		// The snooze adds 5 to the wall clock's minute: keep the test within one minute of it.
		while (Calendar.getInstance().get(Calendar.SECOND) > 50) {
			Thread.sleep(200);
		}
		SharedPreferencesUtil.setAlarmClock(app, false);
		SharedPreferencesUtil.setHour(app, 7);
		// The alarm is 07 at the current wall-clock minute. If it is now 22:14:30, nextAt gives
		// tomorrow's 07:14:00.
		SharedPreferencesUtil.setMinute(app, Calendar.getInstance().get(Calendar.MINUTE));
		long alarmAt = nextAt(7, SharedPreferencesUtil.getMinute(app));
		ActivityController<LockActivity_new> lock = startSession();

		// Three rounds of four turns, each followed by a tick, are expected to leave one detail
		// row holding samples.
		for (int minute = 0; minute < 3; minute++) {
			move(4);
			tick();
		}
		// The session stores its sleep id in the preferences, and the DAO lookups below use it.
		String sleepId = SharedPreferencesUtil.getSleepID(app);
		Medix_Pub_Sync_Sleep sleep = new MendaleSleepAllIfcImpl(app).findByID(sleepId, member);
		assertEquals(sleepId, sleep.getSleepID());
		assertEquals(1, sleep.getSourceType());
		assertEquals(app.getString(R.string.remark_none), sleep.getRemark());
		List<Medix_Pub_Sync_SleepDetail> details = new MendaleSleepIfcImpl(app).findAll(sleepId, member);
		assertEquals(1, details.size());
		assertTrue(details.get(0).getSampleCount() > 0);

		// One minute before the alarm, a tick must not start the ringing.
		SystemClock.setCurrentTimeMillis(alarmAt - 60000);
		move(2);
		tick();
		assertFalse(new AudioAlarmMusicPlayer().isPlaying());
		// At the alarm time, a tick must start the player and relaunch LockActivity_new with
		// StartAlarm set to true.
		SystemClock.setCurrentTimeMillis(alarmAt);
		move(2);
		tick();
		assertTrue(new AudioAlarmMusicPlayer().isPlaying());
		Intent ring = shadowOf(app).getNextStartedActivity();
		assertEquals(LockActivity_new.class.getName(), ring.getComponent().getClassName());
		assertTrue(ring.getBooleanExtra("StartAlarm", false));

		// Hands the ring intent to the lock screen that is already open, the way a relaunch of a
		// running activity arrives.
		lock.newIntent(ring);
		shadowOf(Looper.getMainLooper()).idle();
		// While the alarm rings, the latest wake lock is expected to be held. The snooze button
		// must hide itself, release the lock and stop the player.
		PowerManager.WakeLock awake = ShadowPowerManager.getLatestWakeLock();
		assertTrue(awake.isHeld());
		View snap = lock.get().findViewById(R.id.activity_monitor_lock_button_snap);
		snap.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, snap.getVisibility());
		assertFalse(awake.isHeld());
		assertFalse(new AudioAlarmMusicPlayer().isPlaying());
		// The snooze must be an RTC_WAKEUP alarm set 5 to 6 minutes after the ring time. The extra
		// minute allows for the seconds that have passed on the wall clock.
		ShadowAlarmManager.ScheduledAlarm nap = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class))
				.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, nap.getType());
		long napIn = nap.getTriggerAtMs() - alarmAt;
		assertTrue(napIn >= 5 * 60000 && napIn <= 6 * 60000);
		// Running five minutes of the main looper must bring the ringing back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertTrue(new AudioAlarmMusicPlayer().isPlaying());

		// Ending the session must ask the system to stop the monitor. Robolectric only records
		// that request, so the service is destroyed by hand before the rows are counted.
		longPress(lock);
		assertTrue(stopped(MONITOR));
		service.destroy();
		assertEquals(3, new MendaleSleepIfcImpl(app).findAll(sleepId, member).size());
		Intent mood = shadowOf(lock.get()).getNextStartedActivity();
		assertEquals(MonitorWakeUpMoodActivity.class.getName(), mood.getComponent().getClassName());
		// The mood screen is built from the intent the lock screen started. Tapping "very good"
		// must store wake-up state 0 on the night.
		MonitorWakeUpMoodActivity moodScreen = Robolectric.buildActivity(MonitorWakeUpMoodActivity.class, mood)
				.setup().get();
		moodScreen.findViewById(R.id.activity_monitor_wakeup_linear_verygood).performClick();
		assertEquals(0, new MendaleSleepAllIfcImpl(app).findByID(sleepId, member).getWakeupState());

		// Returns from the mood screen with RESULT_CANCELED. Within a second the lock screen must
		// open the report for this sleep id in the "result" extra and finish.
		shadowOf(lock.get()).receiveResult(mood, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent report = shadowOf(lock.get()).getNextStartedActivity();
		assertEquals(MonitorResultReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(sleepId, report.getStringExtra("result"));
		assertTrue(lock.get().isFinishing());
		MonitorResultReportActivity day = Robolectric.buildActivity(MonitorResultReportActivity.class, report)
				.setup().get();
		// The report screen must show the very-good wake-up text chosen on the mood screen.
		assertEquals(app.getString(R.string.very_good_wake_up),
				((TextView) day.findViewById(R.id.activity_monitor_result_report_wakeup_text)).getText().toString());
	}

	@Test
	public void microphoneNightCountsMovesTurnsAndSnores() throws Exception {
		SharedPreferencesUtil.setSleepMonitorType(app, 3);
		Bedroom room = new Bedroom();
		// Script: a loud frame 2 s in that goes quiet 800 ms later, one 20 s later lasting 2 s,
		// then 120 s of quiet; then 25 loud frames 3 s apart lasting 1 s each, and another 120 s
		// of quiet. The assertions below expect two detail rows, 3 actions, 1 turn and 24 snores.
		room.sound(2000, 800).sound(20000, 2000).sound(120000, 0);
		for (int i = 0; i < 25; i++) {
			room.sound(3000, 1000);
		}
		room.sound(120000, 0);
		// Every AudioRecord the monitor opens reads from this one script.
		ShadowAudioRecord.setSourceProvider(record -> room);
		startSession();
		// Blocks until the monitor has read past the script's end. Only then is the service
		// destroyed so the rows can be counted.
		room.await();
		service.destroy();

		String sleepId = SharedPreferencesUtil.getSleepID(app);
		List<Medix_Pub_Sync_SleepDetail> rows = new MendaleSleepIfcImpl(app).findAll(sleepId, member);
		assertEquals(2, rows.size());
		assertEquals(2, rows.get(0).getActCount());
		assertEquals(1, rows.get(0).getTurnCount());
		assertEquals(1, rows.get(1).getActCount());
		assertEquals(0, rows.get(1).getTurnCount());
		Medix_Pub_Sync_Sleep sleep = new MendaleSleepAllIfcImpl(app).findByID(sleepId, member);
		assertEquals(3, sleep.getSourceType());
		assertEquals(3, sleep.getActCount());
		assertEquals(1, sleep.getTurnCount());
		// The night's total of 24 snores must equal the sum over the snore rows, which are 0 and
		// 24.
		assertEquals(24, sleep.getSnoreCount());
		List<SnoreEntity> snores = new SnoreIfcImpl(app).findAllBySleepID(sleepId);
		assertEquals(2, snores.size());
		assertEquals(0, snores.get(0).getSnoreCount());
		assertEquals(24, snores.get(1).getSnoreCount());
	}

	@Test
	public void chargeTipAndRemarksBeforeSleepGoIntoTheNight() throws Exception {
		// With remarks on, the remark screen is expected once the charge tips are closed.
		SharedPreferencesUtil.setRemark(app, true);
		ActivityController<LockActivity_new> lock = Robolectric.buildActivity(LockActivity_new.class,
				new Intent().putExtra("FromMonitor", true).putExtra("Battery", false)).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent tips = shadowOf(lock.get()).getNextStartedActivity();
		assertEquals(MonitorChargeTips.class.getName(), tips.getComponent().getClassName());
		MonitorChargeTips tipScreen = Robolectric.buildActivity(MonitorChargeTips.class, tips).setup().get();
		// Flipping the switch and closing must leave the charge-tips preference off.
		tipScreen.findViewById(R.id.activity_monitor_charge_tips_switch).performClick();
		tipScreen.findViewById(R.id.activity_monitor_charge_tips_close).performClick();
		assertFalse(SharedPreferencesUtil.isChargeTipsVisible(app));
		// Simulates the return from the tips screen. Only after that does the lock screen move on
		// to the remarks.
		shadowOf(lock.get()).receiveResult(tips, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		Intent remarks = shadowOf(lock.get()).getNextStartedActivity();
		assertEquals(MonitorRemarkActivity.class.getName(), remarks.getComponent().getClassName());
		MonitorRemarkActivity remarkScreen = Robolectric.buildActivity(MonitorRemarkActivity.class, remarks).setup()
				.get();
		// Tapping edit before any remark exists must only show the no-remark toast.
		remarkScreen.findViewById(R.id.popup_remark_text_edit).performClick();
		assertEquals(app.getString(R.string.monitor_remark_noremark), ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) remarkScreen.findViewById(R.id.fragment_remark_listview);
		// The last list row opens the text field. "coffee" is typed in and then saved with finish.
		list.performItemClick(null, list.getCount() - 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) remarkScreen.findViewById(R.id.fragment_remark_edit_edittext)).setText("coffee");
		shadowOf(Looper.getMainLooper()).idle();
		remarkScreen.findViewById(R.id.popup_remark_image_finish).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Picking row 0 and finishing must close the screen with exactly one stored remark,
		// coffee.
		list.performItemClick(null, 0, 0);
		remarkScreen.findViewById(R.id.popup_remark_image_finish).performClick();
		assertTrue(remarkScreen.isFinishing());
		assertEquals("[coffee]", SharedPreferencesUtil.getRemarkArray(app).toString());

		shadowOf(lock.get()).receiveResult(remarks, Activity.RESULT_CANCELED, null);
		// After the remark screen returns, the lock screen starts the monitor, and the service is
		// built from that intent.
		service = Robolectric.buildService(SensorService.class, shadowOf(app).getNextStartedService()).create()
				.startCommand(0, 1);
		// One minute of samples and two ticks must be enough for the night's record to carry the
		// remark.
		move(2);
		tick();
		tick();
		assertEquals("coffee", new MendaleSleepAllIfcImpl(app).findByID(SharedPreferencesUtil.getSleepID(app), member)
				.getRemark());
	}

	@Test
	public void sessionShorterThanTwoMinutesJustCloses() throws Exception {
		ActivityController<LockActivity_new> lock = startSession();
		move(2);
		tick();
		View unlock = lock.get().findViewById(R.id.activity_monitor_lock_unlock_button);
		// A press released after 1 s is too short: after 4 more seconds the lock screen must still
		// be open.
		unlock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		unlock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertFalse(lock.get().isFinishing());
		// Ending a session this short must stop the monitor, open neither the mood screen nor the
		// report, and store no night for the member.
		longPress(lock);
		assertTrue(stopped(MONITOR));
		assertNull(shadowOf(lock.get()).getNextStartedActivity());
		assertTrue(lock.get().isFinishing());
		assertEquals(0, new MendaleSleepAllIfcImpl(app).findTotal(member));
	}

	@Test
	public void alarmTimeAlreadyPassedTodayRingsTomorrow() throws Exception {
		// Moves the clock 12 hours ahead and sets the alarm one minute before that moment. At
		// 22:00 the alarm is 21:59, which has already passed today.
		SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 12 * 3600000L);
		Calendar passed = Calendar.getInstance();
		passed.setTimeInMillis(SystemClock.uptimeMillis() - 60000);
		SharedPreferencesUtil.setHour(app, passed.get(Calendar.HOUR_OF_DAY));
		SharedPreferencesUtil.setMinute(app, passed.get(Calendar.MINUTE));
		startSession();
		// A tick one minute after the start must stay silent. The ring is expected only at
		// tomorrow's time from nextAt.
		SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 60000);
		tick();
		assertFalse(new AudioAlarmMusicPlayer().isPlaying());
		SystemClock.setCurrentTimeMillis(nextAt(passed.get(Calendar.HOUR_OF_DAY), passed.get(Calendar.MINUTE)));
		tick();
		assertTrue(new AudioAlarmMusicPlayer().isPlaying());
	}

	@Test
	public void alarmWithASongFromThePhoneThenVibrates() throws Exception {
		// Registers Songs under the "media" authority, so that the app's lookup of song 7 finds
		// the one row.
		Robolectric.setupContentProvider(Songs.class, "media");
		SharedPreferencesUtil.setAlarmSoundType(app, 1);
		SharedPreferencesUtil.setAlarmSoundID(app, 7);
		SharedPreferencesUtil.setHour(app, 7);
		SharedPreferencesUtil.setMinute(app, 0);
		startSession();
		SystemClock.setCurrentTimeMillis(nextAt(7, 0));
		tick();
		// The ring must start the music service with the song's path and status 1, and that
		// service is then built from the intent.
		Intent song = shadowOf(app).getNextStartedService();
		assertEquals("com.garberia.cmdsbase.media.MUSIC_SERVICE", song.getAction());
		assertEquals("/sdcard/Music/morning.mp3", song.getStringExtra("path"));
		assertEquals(1, song.getIntExtra("status", 0));
		Robolectric.buildService(MusicService.class, song).create().startCommand(0, 1);

		// After two minutes of playing, the music service must have been asked to stop and the
		// vibrator must be on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertTrue(stopped("com.garberia.cmdsbase.media.MUSIC_SERVICE"));
		assertTrue(shadowOf((Vibrator) app.getSystemService(Vibrator.class)).isVibrating());
	}

	@Test
	public void smartAlarmRingsWithinTheRangeWhenTheSleeperMoves() throws Exception {
		TimeZone zone = smartAlarmAtNoon();
		try {
			ringsOnlyAfterTheLastTurn();
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void smartAlarmRingsWithinARangeThatStartsBeforeMidnight() throws Exception {
		TimeZone zone = smartAlarmAtNoon();
		try {
			// 00:05 now, and a 00:30 alarm whose 60 min range starts at 23:30.
			TimeZone.setDefault(new SimpleTimeZone((int) (300000L - System.currentTimeMillis() % 86400000L), "Night"));
			SharedPreferencesUtil.setHour(app, 0);
			SharedPreferencesUtil.setMinute(app, 30);
			ringsOnlyAfterTheLastTurn();
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void smartAlarmOnTheMicrophoneRingsWhenTheSleeperMoves() throws Exception {
		TimeZone zone = smartAlarmAtNoon();
		try {
			SharedPreferencesUtil.setSleepMonitorType(app, 3);
			Bedroom room = new Bedroom();
			// Six windows, each of 10 s loud frames lasting 800 ms followed by 120 s of quiet: 6
			// sounds, four quiet windows, then 2 sounds. Ringing is expected once the script has
			// been read and the main looper has run.
			for (int acts : new int[] {6, 0, 0, 0, 0, 2}) {
				for (int i = 0; i < acts; i++) {
					room.sound(10000, 800);
				}
				room.sound(120000, 0);
			}
			ShadowAudioRecord.setSourceProvider(record -> room);
			startSession();
			room.await();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(new AudioAlarmMusicPlayer().isPlaying());
			service.destroy();
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void proximityTurnsTheScreenOffAndOnAgain() {
		// A proximity value of 0 must take the screen-off wake lock, and a value of 8 must release
		// it.
		Sensor proximity = SensorBuilder.newBuilder().setType(Sensor.TYPE_PROXIMITY).build();
		shadowOf(sensors).addSensor(proximity);
		Robolectric.buildActivity(LockActivity_new.class).setup();
		PowerManager.WakeLock screenOff = ShadowPowerManager.getLatestWakeLock();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {0}).build(),
				proximity);
		assertTrue(screenOff.isHeld());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {8}).build(),
				proximity);
		assertFalse(screenOff.isHeld());
	}

	/** A night of six turns, four still windows and one turn: the smart alarm rings only after that last turn. */
	private void ringsOnlyAfterTheLastTurn() throws Exception {
		// Each window sends the turns and then two ticks. The player must stay silent before each
		// window and ring only after the last one.
		startSession();
		for (int turns : new int[] {6, 0, 0, 0, 0, 1}) {
			assertFalse(new AudioAlarmMusicPlayer().isPlaying());
			if (turns > 0) {
				move(turns);
			}
			tick();
			tick();
		}
		assertTrue(new AudioAlarmMusicPlayer().isPlaying());
	}

	/**
	 * The smart check reads the wall clock: pins its zone so that it is noon now, and sets the
	 * alarm to 12:01 with a 60 min range. Returns the zone to restore.
	 */
	private TimeZone smartAlarmAtNoon() {
		// Returned so that callers can put back the zone they found.
		TimeZone zone = TimeZone.getDefault();
		// The offset is noon minus the UTC time since midnight, so the local clock reads 12:00. At
		// 08:30 UTC the offset is +3 h 30 min. Setting the alarm score to 60 with the alarm at
		// 12:01 is the 60 min range.
		TimeZone.setDefault(new SimpleTimeZone((int) (12 * 3600000L - System.currentTimeMillis() % 86400000L), "Noon"));
		SharedPreferencesUtil.setAlarmScore(app, 60);
		SharedPreferencesUtil.setHour(app, 12);
		SharedPreferencesUtil.setMinute(app, 1);
		return zone;
	}

	/** The next moment the clock shows hour:minute, on Robolectric's clock. */
	private static long nextAt(int hour, int minute) {
		// Builds today's hour:minute:00 on Robolectric's clock. If that is not later than now, it
		// moves a day ahead: at 07:30 now, nextAt(7, 14) gives tomorrow 07:14. An exact match also
		// goes to tomorrow.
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
		// The session's start intent must name this package explicitly, and the service is built
		// from it.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(MONITOR, start.getAction());
		assertEquals(app.getPackageName(), start.getPackage());
		service = Robolectric.buildService(SensorService.class, start).create().startCommand(0, 1);
		return lock;
	}

	/** A minute of lying still on the mattress, turned over `turns` times. */
	private void move(int turns) {
		for (int i = 0; i < 60; i++) {
			// The sample rises to 13 at each i where i mod (60/turns) equals 30/turns. For 4 turns
			// that is 15 and 7, giving spikes at i = 7, 22, 37 and 52. For 1 turn it is i = 30,
			// for 6 turns i = 5, 15 through 55. Other samples are 9.8 plus 0, 0.02 or 0.04.
			// Passing 0 turns divides by zero.
			float z = i % (60 / turns) == 30 / turns ? 13f : 9.8f + (i % 3) * 0.02f;
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, z}).build(), accelerometer);
		}
	}

	/** Whether the app asked the system to stop the service of this action. */
	private boolean stopped(String action) {
		// Takes recorded stop requests until one matches, so the requests it reads cannot be seen
		// by a later call.
		for (Intent stop; (stop = shadowOf(app).getNextStoppedService()) != null;) {
			if (action.equals(stop.getAction())) {
				return true;
			}
		}
		return false;
	}

	/** Detail row ids are the wall clock to the millisecond; on a phone, saves are minutes apart. */
	private void tick() throws InterruptedException {
		// Delivers the minute broadcast and runs the main looper so its handlers finish before the
		// test checks anything.
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		// Waits 2 ms so two saves in a row cannot get the same millisecond id.
		Thread.sleep(2);
	}

	/** Holds the unlock button until the 3-2-1 countdown ends the session. */
	private static void longPress(ActivityController<LockActivity_new> lock) {
		// Sends only ACTION_DOWN, never UP, so the press is still held while the 4 s countdown
		// runs.
		lock.get().findViewById(R.id.activity_monitor_lock_unlock_button)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
	}

	/**
	 * The microphone: each sound is a loud frame `after` ms after the previous frame, then a quiet
	 * frame `lasting` ms later. Every read moves Robolectric's clock to the frame's time.
	 */
	private static final class Bedroom implements ShadowAudioRecord.AudioRecordSource {
		/**
		 * Each frame is {delay in ms before it is read, 1 for loud or 0 for quiet}.
		 */
		private final List<long[]> frames = new ArrayList<long[]>();
		/**
		 * The fixed seed makes the loud samples the same on every run.
		 */
		private final Random noise = new Random(7);
		/**
		 * Counts reads, including those past the script's end. await relies on this count growing
		 * beyond the number of frames.
		 */
		private int read;

		Bedroom sound(long after, long lasting) {
			// sound(2000, 800) adds {2000, 1} then {800, 0}. With lasting 0, sound(120000, 0) adds
			// only {120000, 0}, a quiet gap.
			if (lasting > 0) {
				frames.add(new long[] {after, 1});
			}
			frames.add(new long[] {lasting > 0 ? lasting : after, 0});
			return this;
		}

		@Override
		public synchronized int readInShortArray(short[] data, int offset, int size, boolean blocking) {
			// Past the end of the script, frames are silent and take no time.
			long[] frame = read < frames.size() ? frames.get(read) : new long[] {0, 0};
			read++;
			// The clock jumps by the frame's delay before the samples are filled, so the monitor
			// sees each frame at its scripted time.
			SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + frame[0]);
			for (int i = offset; i < offset + size; i++) {
				// Loud samples are uniform in -12000..11999; quiet ones are all 0.
				data[i] = (short) (frame[1] == 1 ? noise.nextInt(24000) - 12000 : 0);
			}
			return size;
		}

		/** Waits until the monitor has handled the last frame. */
		void await() throws InterruptedException {
			while (true) {
				synchronized (this) {
					// read is greater than the frame count only after a read past the last frame,
					// which means the monitor has handled that frame. The lock matches
					// readInShortArray, which runs on the monitor's thread.
					if (read > frames.size()) {
						return;
					}
				}
				Thread.sleep(50);
			}
		}
	}

	/** The phone's music library: one song. */
	public static final class Songs extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores the URI, projection, selection and order, and returns the same single row
			// for every query.
			MatrixCursor songs = new MatrixCursor(new String[] {"_id", "title", "_data"});
			songs.addRow(new Object[] {7, "Morning", "/sdcard/Music/morning.mp3"});
			return songs;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
