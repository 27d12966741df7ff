/*
 * Robolectric tests of the morning sleep report. night() writes a finished night straight into the
 * app's sleep databases. The test then opens the report the lock screen would open and checks the
 * score, the stage times, paging between days, the calendar pick, deletion and syncing with the
 * server reached through Host and WebServiceUtils. setUp logs a member in, and that member id is
 * stamped on every row written and every server query. Rows must be written before the report is
 * built, because the report reads them during setup. One test records a night live through
 * LockActivity_new and SensorService, moving the wall clock by shifting the default time zone.
 */
package com.garberia.cmdsbase.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.garberia.cmdsbase.Host;
import com.garberia.cmdsbase.LockActivity_new;
import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.monitoring.MonitorCalendarSelectActivity;
import com.garberia.cmdsbase.monitoring.MonitorResultReportActivity;
import com.garberia.cmdsbase.util.dao.ifcImpl.MendaleSleepAllIfcImpl;
import com.garberia.cmdsbase.util.dao.ifcImpl.MendaleSleepIfcImpl;
import com.garberia.cmdsbase.util.dao.ifcImpl.SnoreIfcImpl;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.entity.Medix_Pub_Sync_Sleep;
import com.garberia.cmdsbase.util.entity.Medix_Pub_Sync_SleepDetail;
import com.garberia.cmdsbase.util.entity.SnoreEntity;
import com.garberia.cmdsbase.util.service.SensorService;
import com.garberia.cmdsbase.util.web.WebServiceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The sleep report: score and stages, other days, deleting, and the server's copy of the nights. */
@RunWith(RobolectricTestRunner.class)
public class SleepReportTest {

	/**
	 * Ten-minute stages of the nights as the sleeper moved: H awake, M light, L deep. After the
	 * edges, the one awakening (H) and the deep group right after it count as awake and light.
	 */
	private static final String MARCH_1 = "HM" + "LLLM".repeat(3) + "LLLH" + "LLLM".repeat(6) + "MH";
	/**
	 * MARCH_1 has 2+12+4+24+2 = 44 ten-minute groups and MARCH_5 has 2+20+4+20+2 = 48. At 10
	 * minutes a group, MARCH_5 gives the 480 in-bed minutes checked below, and its three H's give
	 * three turn-overs.
	 */
	private static final String MARCH_5 = "HM" + "LLLM".repeat(5) + "LLLH" + "LLLM".repeat(5) + "MH";

	private Application app;
	/**
	 * Id returned by Sleeper.logIn, used as MemberID on every written row and as memberId in
	 * serverNight.
	 */
	private int member;
	/**
	 * Set only by the phone-night test, which feeds events through this manager's shadow in
	 * minute().
	 */
	private SensorManager sensors;
	private Sensor accelerometer;
	/** The phone's clock as the zone's offset: the app stamps its rows with the wall clock's text. */
	private int clock;

	@Before
	public void setUp() throws Exception {
		Host.server();
		app = RuntimeEnvironment.getApplication();
		member = Sleeper.logIn(app);
	}

	@Test
	public void morningReportScoresTheNightAndANewPhoneGetsItFromTheServer() throws Exception {
		// Mood 1 with source 1, a phone night: act counts stay 0 and no snore rows are written.
		night("20260305233000000", "2026-03-05 23:30:00", MARCH_5, 1, 1);
		MonitorResultReportActivity report = morningReport("20260305233000000");
		// 48 groups of 10 min: 32 deep, 13 light, 3 awake; 450 of 480 min asleep, woke "good".
		assertEquals("84", text(report, R.id.activity_monitor_result_report_ring_sleepquility));
		// The beat percentage equals the score here, matching SleepQuilityRanking mapping 84 to
		// 84.
		assertEquals("84%", text(report, R.id.activity_monitor_result_report_beat_percent));
		assertEquals(app.getString(R.string.monitor_result_report_evaluate_best),
				text(report, R.id.activity_monitor_result_report_ring_evaluate));
		// Hours and minutes show the 480 in-bed minutes, 8 h 0 min, not the 450 asleep.
		assertEquals("8", text(report, R.id.activity_monitor_result_report_sleep_hour));
		assertEquals("0", text(report, R.id.activity_monitor_result_report_sleep_minute));
		// Stage hours rounded to one decimal: deep 320/60 = 5.33 gives 5.3, light 130/60 = 2.17
		// gives 2.2, awake 30/60 gives 0.5.
		assertEquals("5.3", text(report, R.id.activity_monitor_result_report_sleep_deep_time));
		assertEquals("2.2", text(report, R.id.activity_monitor_result_report_sleep_shallow_time));
		assertEquals("0.5", text(report, R.id.activity_monitor_result_report_sleep_wakeup_time));
		// The remark shown is the one night() stored on the sleep row.
		assertEquals("coffee", text(report, R.id.activity_monitor_result_report_remark_text));
		Medix_Pub_Sync_Sleep scored = new MendaleSleepAllIfcImpl(app).findByID("20260305233000000", member);
		// Opening the report writes the score and stage totals back to the sleep row; deep 320 is
		// 32 groups of 10 minutes.
		assertEquals(84, scored.getSleepScore());
		assertEquals(480, scored.getInBedTime());
		assertEquals(450, scored.getSleepTime());
		assertEquals(320, scored.getDeepSleepTime());
		// The change button switches from the ring to the histogram view.
		click(report, R.id.activity_monitor_result_report_change);
		assertEquals(View.VISIBLE, report.findViewById(R.id.activity_monitor_result_report_relative_histogram)
				.getVisibility());
		assertEquals("23:30", text(report, R.id.activity_monitor_result_report_start_time));
		// 23:30 plus 480 minutes gives 07:30, the end date night() stored.
		assertEquals("07:30", text(report, R.id.activity_monitor_result_report_end_time));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Gives the report's pending upload time to run, so the server holds the night before the
		// local database is dropped.
		Host.settle();

		// The same member on a phone without sleep data: the report syncs, then fetches the details.
		app.deleteDatabase("MendaleSleep.db");
		Host.server();
		// Resetting both sync marks to old values makes the next sync ask the server for
		// everything.
		SharedPreferencesUtil.setTime(app, "0");
		SharedPreferencesUtil.setLocalTime(app, "1980-01-01 00:00:00");
		// No "result" extra this time, so the report first shows the no-data message until the
		// sync brings the night back.
		report = Robolectric.buildActivity(MonitorResultReportActivity.class).setup().get();
		assertEquals(app.getString(R.string.monitor_result_report_nodata),
				text(report, R.id.activity_monitor_result_report_loading_fail_tips1));
		Host.settle();
		assertEquals("84", text(report, R.id.activity_monitor_result_report_ring_sleepquility));
		assertEquals(View.GONE, report.findViewById(R.id.activity_monitor_result_report_loading_fail_layout)
				.getVisibility());
		// The details come back too: 48 groups of five two-minute rows gives 240 detail rows.
		assertEquals(MARCH_5.length() * 5, new MendaleSleepIfcImpl(app).findAll("20260305233000000", member).size());
	}

	@Test
	public void otherDaysFromArrowsAndCalendarAndDeletingOne() throws Exception {
		night("20260301230000000", "2026-03-01 23:00:00", MARCH_1, 0, 1);
		night("20260305233000000", "2026-03-05 23:30:00", MARCH_5, 1, 1);
		// Opening each night's report scores it, as the first test checks in the database.
		morningReport("20260301230000000");
		MonitorResultReportActivity report = morningReport("20260305233000000");
		assertEquals("2026-03-05", text(report, R.id.activity_monitor_result_report_date_text));

		// The left arrow goes back to the earlier night: 44 groups is 440 in-bed minutes, so 7 h
		// 20 min.
		click(report, R.id.activity_monitor_result_report_date_left);
		// 44 groups: 29 deep, 12 light, 3 awake; 410 of 440 min asleep, woke "very good".
		assertEquals("2026-03-01", text(report, R.id.activity_monitor_result_report_date_text));
		assertEquals("93", text(report, R.id.activity_monitor_result_report_ring_sleepquility));
		assertEquals("20", text(report, R.id.activity_monitor_result_report_sleep_minute));
		click(report, R.id.activity_monitor_result_report_date_right);
		assertEquals("84", text(report, R.id.activity_monitor_result_report_ring_sleepquility));

		click(report, R.id.activity_monitor_result_report_calendar);
		Intent pick = shadowOf(report).getNextStartedActivity();
		// The calendar opens on the month of the day being shown, passed as "month".
		assertEquals("2026-03", pick.getStringExtra("month"));
		ActivityController<MonitorCalendarSelectActivity> calendar = Robolectric
				.buildActivity(MonitorCalendarSelectActivity.class, pick).setup();
		// turned, say: the system builds the screen again from its saved state
		calendar.recreate().windowFocusChanged(true);
		// Runs the work posted while the recreated calendar was being built, so the grid holds its
		// day cells before they are searched.
		shadowOf(Looper.getMainLooper()).idle();
		GridView days = (GridView) calendar.get().findViewById(R.id.fragment_calendar_select_girdview);
		for (int i = 0; i < days.getCount(); i++) {
			// Clicks every grid item whose string form ends with that marker. The calendar then
			// finishes with a result.
			if (days.getItemAtPosition(i).toString().endsWith("str=1]")) {
				days.performItemClick(null, i, 0);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(calendar.get().isFinishing());
		// The report and the calendar are separate controllers, so the calendar's result is
		// delivered to the report by hand.
		shadowOf(report).receiveResult(pick, shadowOf(calendar.get()).getResultCode(),
				shadowOf(calendar.get()).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("93", text(report, R.id.activity_monitor_result_report_ring_sleepquility));

		// Sync sends rows changed after the last sync, to the second.
		Host.settle();
		// Waiting a second moves the deletion into a later second than the last sync, so the next
		// sync sends it.
		Thread.sleep(1000);
		click(report, R.id.titlebar_ib_right);
		// The right title button asks for confirmation, and the positive button deletes the night
		// being shown.
		ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_positive).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After deletion the lookup still returns an object, but with no sleep id, and one night
		// remains.
		assertNull(new MendaleSleepAllIfcImpl(app).findByID("20260301230000000", member).getSleepID());
		assertEquals(1, new MendaleSleepAllIfcImpl(app).findTotal(member));
		Host.settle();
		// Once the night is deleted, the report moves on to the remaining one.
		assertEquals("2026-03-05", text(report, R.id.activity_monitor_result_report_date_text));
		assertEquals("84", text(report, R.id.activity_monitor_result_report_ring_sleepquility));
		JSONObject deleted = serverNight("20260301230000000");
		// The server keeps the deleted night flagged with is_deleted rather than dropping it.
		assertTrue(deleted.getBoolean("is_deleted"));
	}

	@Test
	public void reportWithoutDetailsOfflineOffersRetry() throws Exception {
		// Empty stages write no detail rows and an end date equal to the start, so the report has
		// to fetch the details.
		night("20260305233000000", "2026-03-05 23:30:00", "", 1, 1);
		// A null active network makes the app see itself as offline, so the fetch fails at once.
		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		MonitorResultReportActivity report = morningReport("20260305233000000");
		assertEquals(app.getString(R.string.monitor_result_report_loading_failed),
				text(report, R.id.activity_monitor_result_report_loading_fail_tips1));
		// The second tip is the retry prompt shown with the failure message.
		assertEquals(View.VISIBLE, report.findViewById(R.id.activity_monitor_result_report_loading_fail_tips2)
				.getVisibility());
	}

	@Test
	public void phoneNightWithMovementShowsItsRingAndTurnOvers() throws Exception {
		// The test moves the default zone to fake the clock, so the original is kept here and
		// restored in finally.
		TimeZone zone = TimeZone.getDefault();
		sensors = (SensorManager) app.getSystemService(SensorManager.class);
		accelerometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build();
		// Registering an accelerometer lets SensorService find one and listen to it.
		shadowOf(sensors).addSensor(accelerometer);
		try {
			// The night starts at 22:00 on the phone's clock.
			clock = (int) (22 * 3600000L - System.currentTimeMillis() % 86400000L);
			TimeZone.setDefault(new SimpleTimeZone(clock, "Night"));
			// Opened from the monitor, the lock screen starts SensorService. Its intent is taken
			// from the shadow application just below.
			Robolectric.buildActivity(LockActivity_new.class,
					new Intent().putExtra("FromMonitor", true).putExtra("Battery", true)).setup();
			ServiceController<SensorService> service = Robolectric
					.buildService(SensorService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
			// Turn-overs a minute, two minutes each: restless, asleep, restless; then a still minute.
			for (int turns : new int[] {4, 4, 3, 2, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 1,
					0, 0, 0, 3, 4}) {
				minute(turns);
				minute(turns);
			}
			minute(0);
			// Destroying the service ends the recording and leaves the night's id in preferences.
			service.destroy();

			String id = SharedPreferencesUtil.getSleepID(app);
			MonitorResultReportActivity report = morningReport(id);
			assertEquals(View.VISIBLE, report.findViewById(R.id.activity_monitor_result_report_ring_layout)
					.getVisibility());
			assertEquals("59", text(report, R.id.activity_monitor_result_report_ring_sleepquility));
			assertEquals("24", text(report, R.id.activity_monitor_result_report_turnaround_count));
			// The still last minute is stored as quality 0, so the night reaches the server.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Host.settle();
			// The server's copy has the same 24 turn-overs the report shows.
			assertEquals(24, serverNight(id).getInt("turn_count"));
		} finally {
			// Restoring the zone keeps the shifted clock from leaking into later tests.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void microphoneNightMorningReportDrawsItsRingAndSwitchesToTheChart() throws Exception {
		// Source 3 is the microphone: act counts follow the stages and every detail row gets a
		// snore row.
		night("20260305233000000", "2026-03-05 23:30:00", MARCH_5, 1, 3);
		MonitorResultReportActivity report = morningReport("20260305233000000");
		assertEquals("84", text(report, R.id.activity_monitor_result_report_ring_sleepquility));
		View ring = report.findViewById(R.id.activity_monitor_result_report_ring);
		// An untouched bitmap of the ring's size. sameAs false below means the ring actually drew
		// pixels.
		Bitmap empty = Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888);
		// a later redraw still shows the ring
		for (int frame = 0; frame < 2; frame++) {
			Bitmap picture = Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888);
			ring.draw(new Canvas(picture));
			// Native graphics mode makes draw produce real pixels, so this comparison is
			// meaningful.
			assertFalse(picture.sameAs(empty));
		}
		click(report, R.id.activity_monitor_result_report_change);
		assertEquals(View.VISIBLE, report.findViewById(R.id.activity_monitor_result_report_relative_histogram)
				.getVisibility());
	}

	/** A minute of the phone night: the phone on the mattress feels `turns` turn-overs, then the clock ticks. */
	private void minute(int turns) {
		for (int i = 0; i < 60; i++) {
			// Sixty readings a minute, at resting gravity 9.8 except for a 13 spike every 60/turns
			// readings. For example, turns = 4 spikes at i = 0, 15, 30 and 45. The turns > 0 test
			// short-circuits, so a still minute never divides by zero.
			float z = turns > 0 && i % (60 / turns) == 0 ? 13f : 9.8f;
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, z}).build(), accelerometer);
		}
		// Moving the zone offset on by 60 000 ms advances the wall clock a minute without touching
		// system time.
		clock += 60000;
		TimeZone.setDefault(new SimpleTimeZone(clock, "Night"));
		// TIME_TICK reaches registered receivers, and idling the main looper delivers it before
		// the next minute.
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A night as the phone leaves it: the sleep row (mood already rated, end at the last detail, a
	 * turn-over per awake group) and a detail row every 2 minutes, five to a stage group. On the
	 * microphone (source 3) the stages are sounds of moving, and each detail row has its snore row.
	 */
	private void night(String id, String start, String stages, int mood, int source) throws Exception {
		// The pattern carries no zone, so start and created dates are read and written in the
		// default zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long startMs = format.parse(start).getTime();
		List<Medix_Pub_Sync_SleepDetail> details = new ArrayList<Medix_Pub_Sync_SleepDetail>();
		List<SnoreEntity> snores = new ArrayList<SnoreEntity>();
		// Five detail rows per stage letter, so i / 5 picks the letter of the row's group.
		for (int i = 0; i < stages.length() * 5; i++) {
			Medix_Pub_Sync_SleepDetail detail = new Medix_Pub_Sync_SleepDetail();
			detail.setMemberID(member);
			detail.setSleepID(id);
			detail.setSleepDetailID(id + i);
			detail.setSampleCount(100);
			// Quality is the letter's index in "LMH" times 10: L 0, M 10, H 20.
			detail.setSleepQuality("LMH".indexOf(stages.charAt(i / 5)) * 10);
			detail.setActCount(source == 1 ? 0 : "LMH".indexOf(stages.charAt(i / 5)));
			// Row i is stamped (i+1) × 2 minutes after the start. The last of 48 groups lands at
			// 240 × 2 = 480 minutes, the same moment as the end date.
			detail.setCreatedDate(format.format(startMs + (i + 1) * 120000L));
			details.add(detail);
			SnoreEntity snore = new SnoreEntity();
			snore.setSleepID(id);
			snore.setSnoreID(id + i);
			snore.setMemberID(member);
			snore.setDecibels("0.0");
			snore.setRecordDate(detail.getCreatedDate());
			snores.add(snore);
		}
		new MendaleSleepIfcImpl(app).insertOrUpdate(details);
		// Snore rows are kept only for microphone nights; a phone night has none.
		if (source != 1) {
			new SnoreIfcImpl(app).insert(snores);
		}
		Medix_Pub_Sync_Sleep sleep = new Medix_Pub_Sync_Sleep();
		sleep.setMemberID(member);
		sleep.setSleepID(id);
		sleep.setRemark("coffee");
		sleep.setWakeupState(mood);
		sleep.setStartDate(start);
		// The end is start plus 10 minutes per stage letter.
		sleep.setEndDate(format.format(startMs + stages.length() * 600000L));
		sleep.setSourceType(source);
		// Counts the H letters by removing them and comparing lengths; MARCH_5 gives 3.
		sleep.setTurnCount(stages.length() - stages.replace("H", "").length());
		new MendaleSleepAllIfcImpl(app).insertorupdate(sleep);
	}

	/** The report the lock screen opens after the wake-up mood. */
	private MonitorResultReportActivity morningReport(String id) {
		// "result" names the night and "wakeup" marks the report as the one opened after the
		// wake-up mood.
		return Robolectric.buildActivity(MonitorResultReportActivity.class,
				new Intent().putExtra("result", id).putExtra("wakeup", true)).setup().get();
	}

	/** The night as the stand-in keeps it, seen by another device of the member. */
	private JSONObject serverNight(String id) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("memberId", String.valueOf(member));
		params.put("clientKey", SharedPreferencesUtil.getCilenKey(app));
		// A timestamp of "0" asks SyncNeutral for all of the member's nights, deleted ones
		// included.
		params.put("data", "{\"timestamp\":\"0\"}");
		JSONArray nights = new JSONObject(WebServiceUtils.callDotNetWS("SyncNeutral", params))
				.getJSONObject("data").getJSONArray("sleep");
		for (int i = 0; i < nights.length(); i++) {
			if (id.equals(nights.getJSONObject(i).getString("sleep_id"))) {
				return nights.getJSONObject(i);
			}
		}
		// Null when the server has no night with that id.
		return null;
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling runs whatever the click posted, so callers see the result at once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
