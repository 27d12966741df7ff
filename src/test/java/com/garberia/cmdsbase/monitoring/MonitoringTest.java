/*
 * Robolectric tests that drive the monitoring screens: the hub with its alarm and nap pickers,
 * device choice, activation by card number and PIN or by a QR code picture, and each device's
 * placement test. Each test builds activities, clicks their views, then checks the next started
 * intent and the values SharedPreferencesUtil stored. setUp takes the stub web service from Host
 * and makes every AudioRecord read return alternating quiet and loud buffers, which the
 * sound-based step-three screens need; the phone test feeds accelerometer events instead. Helpers
 * chain screens: clickTo checks the started class and builds it, activate goes from guide to
 * activation, and headsetPlacement runs steps one to three with a headset plugged in.
 */
package com.garberia.cmdsbase.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garberia.cmdsbase.Host;
import com.garberia.cmdsbase.LockActivity_new;
import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.monitoring.headbandtest.HeadBandTestStepOneActivity;
import com.garberia.cmdsbase.monitoring.headbandtest.HeadBandTestStepThreeActivity;
import com.garberia.cmdsbase.monitoring.headbandtest.HeadBandTestStepTwoActivity;
import com.garberia.cmdsbase.monitoring.headpadtest.HeadPadTestStepOneActivity;
import com.garberia.cmdsbase.monitoring.headpadtest.HeadPadTestStepThreeActivity;
import com.garberia.cmdsbase.monitoring.headpadtest.HeadPadTestStepTwoActivity;
import com.garberia.cmdsbase.monitoring.mattesstest.MattessTestStepOneActivity;
import com.garberia.cmdsbase.monitoring.mattesstest.MattessTestStepThreeActivity;
import com.garberia.cmdsbase.monitoring.mattesstest.MattessTestStepTwoActivity;
import com.garberia.cmdsbase.monitoring.phonetest.PhoneTestStepOne;
import com.garberia.cmdsbase.monitoring.phonetest.PhoneTestStepTwo;
import com.garberia.cmdsbase.monitoring.pillowtest.PillowTestStepOneActivity;
import com.garberia.cmdsbase.monitoring.pillowtest.PillowTestStepThreeActivity;
import com.garberia.cmdsbase.monitoring.pillowtest.PillowTestStepTwoActivity;
import com.garberia.cmdsbase.monitoring.wirelesstest.WirelessTestStepOneActivity;
import com.garberia.cmdsbase.monitoring.wirelesstest.WirelessTestStepThreeActivity;
import com.garberia.cmdsbase.stubserver.StubWebService;
import com.garberia.cmdsbase.util.constant.ActivateConstant;
import com.garberia.cmdsbase.util.constant.Constant;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.receiver.HeadsetPlugReceiver;
import com.garberia.cmdsbase.util.web.WebServiceUtils;
import com.garberia.cmdsbase.zxing.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.function.Predicate;

/** Monitoring home, device choice, activation with a card, and each device's placement test. */
@RunWith(RobolectricTestRunner.class)
public class MonitoringTest {

	/**
	 * Static, so it keeps growing across the fresh instance JUnit makes for each test; logIn adds
	 * it to the clock so two registrations in the same microsecond still get different numbers.
	 */
	private static int count;
	private StubWebService server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		// Kept so logIn can read back the SMS code this stub issued for a phone number.
		server = Host.server();
		Host.grantAndKnowMedia();
		app = RuntimeEnvironment.getApplication();
		// A static flag lives on between tests in one JVM, so each test starts with no headset.
		Constant.HAS_HEADSET = false;
		// Quiet and loud reads in turn: once SnoreTest has learnt the level (4 s), every read is a jump.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// Counts calls, not samples, and starts at zero for each test's source, so the first
			// read is always the quiet one.
			private int reads;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// The whole requested range gets one level per call: calls 0, 2, 4 fill with 100
				// and calls 1, 3 fill with 1000, so each loud buffer is a tenfold jump over the
				// one before.
				Arrays.fill(data, offset, offset + size, (short) (reads++ % 2 == 0 ? 100 : 1000));
				// Returning the full size reports a complete read, so the reader never waits for
				// more data.
				return size;
			}
		});
	}

	private static <T extends Activity> T build(Class<T> c, Intent intent) {
		// setup() takes the activity through create, start and resume, so its views exist and its
		// listeners are set when the test clicks them.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Clicks a view of the screen and opens the screen the app then starts, which must be of class c. */
	private static <T extends Activity> T clickTo(Activity screen, int id, Class<T> c) throws Exception {
		screen.findViewById(id).performClick();
		Host.settle();
		// The main looper is paused in tests; advancing its clock by a second runs posts delayed
		// up to that long, such as a screen change made after a short delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Each call takes the oldest started intent off the queue; if nothing was started it is
		// null and the next line fails with a NullPointerException.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(c.getName(), next.getComponent().getClassName());
		// The next screen is built from the very intent the app started, so every extra the app
		// put on it reaches that screen.
		return build(c, next);
	}

	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** Registers a new member at the stand-in by phone and stores the login as LoginActivity does. */
	private void logIn() throws Exception {
		// "137" followed by eight digits: microseconds plus the counter, modulo 100000000, padded
		// by %08d, so 42 becomes 13700000042, an 11-digit number.
		String phone = String.format("137%08d", (System.nanoTime() / 1000 + count++) % 100000000);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("phoneNumber", phone);
		// The stub records the code it sends; the same map is then reused, so phoneNumber is still
		// in it when Register is called.
		WebServiceUtils.callDotNetWS("GetSMSVerifyCodeForRegister", params);
		params.put("dataJson", new JSONObject().put("type", 2).put("phone", phone)
				.put("verify_code", server.lastSmsCode(phone)).put("password", "abc123").toString());
		WebServiceUtils.callDotNetWS("Register", params);
		// Login gets the map with username and password added on top of the earlier keys.
		params.put("username", phone);
		params.put("password", "abc123");
		JSONObject data = new JSONObject(WebServiceUtils.callDotNetWS("Login", params)).getJSONObject("data");
		SharedPreferencesUtil.setCilenKey(app, data.getString("clientKey"));
		SharedPreferencesUtil.setMemberId(app, data.getInt("id"));
	}

	/** Opens the activation screen of a device (guide type) through its guide, sends card and PIN, waits. */
	private MonitorActivatePillow activate(int type, String card, String pin) throws Exception {
		// The type extra selects the device; these tests use 0 for the pillow, 4 for the phone and
		// 5 for the wireless device.
		MonitorGuidePillow guide = build(MonitorGuidePillow.class, new Intent().putExtra("type", type));
		MonitorActivatePillow activate = clickTo(guide, R.id.monitor_guide_pillow_button, MonitorActivatePillow.class);
		type(activate, R.id.monitor_activate_pillow_edittext_card, card);
		type(activate, R.id.monitor_activate_pillow_edittext_psw, pin);
		// The click sends card and PIN to the web service; the settle and the one-second idle let
		// its reply come back and be handled on the main thread before the caller checks toasts or
		// intents.
		activate.findViewById(R.id.monitor_activate_pillow_button).performClick();
		Host.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return activate;
	}

	/** Drags a picker up by one entry and lets go, which selects the next entry. */
	private static void dragUp(View picker) {
		// Assumes five entries fill the picker's height; with a height of 500 the touch goes down
		// at y 300, moves to 200 and lifts there, one entry upward.
		float entry = picker.getHeight() / 5f;
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 3 * entry, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 2 * entry, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 2 * entry, 0));
		// Runs the callbacks the picker posts after release, so the selection and the stored value
		// are in place before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Plugs a headset in, as the system broadcasts it to the receiver MainActivity registers. */
	private void plugHeadset(int microphone) {
		// Registered here because MainActivity is not started in these tests, so nothing else
		// would receive the broadcast.
		app.registerReceiver(new HeadsetPlugReceiver(), new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		// A state of 1 means plugged in; the microphone extra passes 1 or 0 straight through from
		// the caller.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", microphone));
		// Broadcasts are delivered on the main looper, so it is run once to let the receiver see
		// this one.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper while the test threads work, until step three shows its result button (30 s at most). */
	private static void untilResult(Activity stepThree, Runnable each) throws InterruptedException {
		View button = stepThree.findViewById(R.id.headpadtest_stepthree_button);
		// At most 300 turns of 100 ms each, about 30 seconds; real sleeps are used because the
		// test work runs on other threads and only posts its results to the main looper.
		for (int i = 0; i < 300 && button.getVisibility() != View.VISIBLE; i++) {
			// Runs before the idle, so anything the caller injects on this turn is handled in the
			// same turn.
			each.run();
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		// Checks the success text, not just the button, so a finished test that reports failure
		// still fails here.
		assertEquals(View.VISIBLE, stepThree.findViewById(R.id.headpadtest_stepthree_text_success).getVisibility());
	}

	/** StepOne, StepTwo without a headset, StepThree once one with a microphone is in, three sound jumps. */
	private void headsetPlacement(int monitorType, Predicate<Context> finished, Class<? extends Activity> one,
			Class<? extends Activity> two, Class<? extends Activity> three) throws Exception {
		// Step one's next button leads to step two; no headset is plugged in at that point, as
		// setUp cleared the flag.
		Activity stepTwo = clickTo(build(one, new Intent()), R.id.headpadtest_stepone_next, two);
		plugHeadset(1);
		// With a headset that has a microphone now in, step two's redo button moves on to step
		// three.
		Activity stepThree = clickTo(stepTwo, R.id.headpadtest_steptwo_redo, three);
		// Nothing to inject: the audio source set up in setUp already supplies the sound jumps.
		untilResult(stepThree, () -> {
		});
		assertTrue(finished.test(app));
		assertEquals(monitorType, SharedPreferencesUtil.getSleepMonitorType(app));
		// The result button closes step three once the test has finished.
		stepThree.findViewById(R.id.headpadtest_stepthree_button).performClick();
		assertTrue(stepThree.isFinishing());
	}

	@Test
	public void hubKeepsAlarmChoiceAndOpensItsScreens() throws Exception {
		MonitorMainActivity_new hub = build(MonitorMainActivity_new.class, new Intent());
		Host.settle();
		// One drag up of the hour picker stores hour 8.
		dragUp(hub.findViewById(R.id.monitor_main_hour));
		assertEquals(8, SharedPreferencesUtil.getHour(app));
		// Opening the timer tab turns nap mode on and the alarm off.
		hub.findViewById(R.id.activity_monitor_main_new_tab_timer).performClick();
		Host.settle();
		assertTrue(SharedPreferencesUtil.isNapModeOpen(app));
		assertFalse(SharedPreferencesUtil.isAlarmOpen(app));
		dragUp(hub.findViewById(R.id.fragment_timer_pickerview));
		// One drag up of the nap picker stores nap mode 3.
		assertEquals(3, SharedPreferencesUtil.getNapMode(app));

		// buttons and screens are parallel arrays: the button at each index must open the screen
		// at the same index.
		int[] buttons = {R.id.activity_monitor_main_new_device, R.id.activity_monitor_main_new_setting,
				R.id.activity_monitor_main_new_test, R.id.activity_monitor_main_new_report};
		Class<?>[] screens = {ChooseMonitorActivity.class, MonitorSettingActivity.class, MonitorTestEquiement.class,
				MonitorResultReportActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			hub.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		}
		// A battery broadcast saying the charger is plugged in; it makes the lock screen intent
		// carry Battery set to true.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
		Host.settle();
		hub.findViewById(R.id.activity_monitor_main_new_start).performClick();
		Intent lock = shadowOf(hub).getNextStartedActivity();
		assertEquals(LockActivity_new.class.getName(), lock.getComponent().getClassName());
		assertTrue(lock.getBooleanExtra("FromMonitor", false));
		assertTrue(lock.getBooleanExtra("Battery", false));
	}

	@Test
	public void napStartRingsThirtyMinutesFromNow() throws Exception {
		MonitorMainActivity_new hub = build(MonitorMainActivity_new.class, new Intent());
		hub.findViewById(R.id.activity_monitor_main_new_tab_timer).performClick();
		Host.settle();
		dragUp(hub.findViewById(R.id.fragment_timer_pickerview));
		// A minute may turn during the click: the clock is read before and after it.
		SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
		// The clock thirty minutes ahead is formatted before and after the click: at 12:59:59.9 it
		// may give 13:29 before and 13:30 after, and either is accepted.
		String before = hhmm.format(new Date(System.currentTimeMillis() + 30 * 60000));
		hub.findViewById(R.id.activity_monitor_main_new_start).performClick();
		String after = hhmm.format(new Date(System.currentTimeMillis() + 30 * 60000));
		LockActivity_new lock = build(LockActivity_new.class, shadowOf(hub).getNextStartedActivity());
		String shown = ((TextView) lock.findViewById(R.id.alarm_time)).getText().toString();
		assertTrue(shown, shown.equals(before) || shown.equals(after));
		// The shown time must also equal the stored hour and minute padded to two digits, for
		// example 8 and 5 giving 08:05.
		assertEquals(shown, String.format("%02d:%02d", SharedPreferencesUtil.getHour(app),
				SharedPreferencesUtil.getMinute(app)));
	}

	@Test
	public void chooseDeviceLeadsToActivationThenTestThenKeepsIt() throws Exception {
		ChooseMonitorActivity choose = build(ChooseMonitorActivity.class, new Intent());
		// The phone tile must sit directly inside the linear container.
		assertEquals(choose.findViewById(R.id.choose_monitor_linear),
				choose.findViewById(R.id.choose_monitor_relative_phone).getParent());
		MonitorGuidePillow guide = clickTo(choose, R.id.choose_monitor_relative_pillow, MonitorGuidePillow.class);
		// The pillow tile opens its guide with type 0.
		assertEquals(0, guide.getIntent().getIntExtra("type", -1));
		// Once the pillow is marked activated, the same tile skips the guide and opens the pillow
		// test, storing type 1.
		SharedPreferencesUtil.setActivatePillow(app, true);
		clickTo(choose, R.id.choose_monitor_relative_pillow, PillowTestStepOneActivity.class);
		assertEquals(1, SharedPreferencesUtil.getSleepMonitorType(app));
		// Once the pillow test is also marked finished, the tile stores type 3 and closes the
		// chooser without opening a screen.
		SharedPreferencesUtil.setPillowTestFinish(app, true);
		choose.findViewById(R.id.choose_monitor_relative_pillow).performClick();
		assertEquals(3, SharedPreferencesUtil.getSleepMonitorType(app));
		assertTrue(choose.isFinishing());
	}

	@Test
	public void activatePhoneWithCardAndPinOpensItsTest() throws Exception {
		// Activation calls the web service with the stored client key and member id, so a
		// registered, logged-in member is needed first.
		logIn();
		MonitorActivatePillow activate = activate(4, "100500000001", "300501");
		assertTrue(SharedPreferencesUtil.isActivatePhone(app));
		// The phone is put first in the stored device sequence.
		assertEquals(ActivateConstant.PHONE, SharedPreferencesUtil.getMonitorEquitSequence(app)[0]);
		assertEquals(PhoneTestStepOne.class.getName(),
				shadowOf(activate).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void activateWirelessWithQrCodePictureOpensItsTest() throws Exception {
		logIn();
		MonitorGuidePillow guide = build(MonitorGuidePillow.class, new Intent().putExtra("type", 5));
		CaptureActivity capture = clickTo(guide, R.id.monitor_guide_pillow_button, CaptureActivity.class);
		capture.findViewById(R.id.activity_capture_button).performClick();
		// The capture screen asks for an image with a result; this request is kept so the test can
		// answer it.
		Intent pick = shadowOf(capture).getNextStartedActivityForResult().intent;

		// The card number is encoded as a 200 by 200 QR matrix.
		BitMatrix code = new QRCodeWriter().encode("100600000001", BarcodeFormat.QR_CODE, 200, 200);
		Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				// Set modules become opaque black and the rest opaque white.
				picture.setPixel(x, y, code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
			}
		}
		File file = new File(app.getCacheDir(), "qr.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Answers the pick with the file's URI, as a gallery would, so the screen decodes the card
		// number from it.
		shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Host.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(SharedPreferencesUtil.isActivateWireless(app));
		assertEquals(WirelessTestStepOneActivity.class.getName(),
				shadowOf(capture).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyCardNumberLeavesActivateButtonUnclickable() throws Exception {
		// Only the PIN is typed: with the card field empty the activate button stays unclickable.
		MonitorGuidePillow guide = build(MonitorGuidePillow.class, new Intent().putExtra("type", 0));
		MonitorActivatePillow activate = clickTo(guide, R.id.monitor_guide_pillow_button, MonitorActivatePillow.class);
		type(activate, R.id.monitor_activate_pillow_edittext_psw, "300101");
		assertFalse(activate.findViewById(R.id.monitor_activate_pillow_button).isClickable());
	}

	@Test
	public void cardAlreadyActivatedShowsServerMessage() throws Exception {
		logIn();
		// the first time it is activated and its test opens
		shadowOf(activate(0, "100100000001", "300101")).getNextStartedActivity();
		assertTrue(SharedPreferencesUtil.isActivatePillow(app));
		MonitorActivatePillow again = activate(0, "100100000001", "300101");
		// The second try on the same card shows the server's message as a toast and starts no
		// screen.
		assertEquals("Already activated", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void pillowPlacement() throws Exception {
		headsetPlacement(3, SharedPreferencesUtil::isPillowTestFinish, PillowTestStepOneActivity.class,
				PillowTestStepTwoActivity.class, PillowTestStepThreeActivity.class);
	}

	@Test
	public void headPadPlacement() throws Exception {
		headsetPlacement(2, SharedPreferencesUtil::isHeadPadTestFinish, HeadPadTestStepOneActivity.class,
				HeadPadTestStepTwoActivity.class, HeadPadTestStepThreeActivity.class);
	}

	@Test
	public void headPadTestGoesOnWhenTheSystemBuildsItsScreenAgain() throws Exception {
		// The headset is in before step three is built.
		plugHeadset(1);
		ActivityController<HeadPadTestStepThreeActivity> stepThree = Robolectric
				.buildActivity(HeadPadTestStepThreeActivity.class).setup();
		// recreate destroys the screen and builds a new one; stepThree.get() then returns the new
		// instance, which must still reach a result.
		stepThree.recreate();
		untilResult(stepThree.get(), () -> {
		});
	}

	@Test
	public void mattressPlacement() throws Exception {
		headsetPlacement(4, SharedPreferencesUtil::isMattessTestFinish, MattessTestStepOneActivity.class,
				MattessTestStepTwoActivity.class, MattessTestStepThreeActivity.class);
	}

	@Test
	public void headBandPlacement() throws Exception {
		headsetPlacement(5, SharedPreferencesUtil::isHeadBandTestFinish, HeadBandTestStepOneActivity.class,
				HeadBandTestStepTwoActivity.class, HeadBandTestStepThreeActivity.class);
	}

	@Test
	public void wirelessPlacement() throws Exception {
		// The wireless test goes from step one straight to step three, with no headset step.
		Activity stepThree = clickTo(build(WirelessTestStepOneActivity.class, new Intent()), R.id.headpadtest_stepone_next,
				WirelessTestStepThreeActivity.class);
		untilResult(stepThree, () -> {
		});
		assertTrue(SharedPreferencesUtil.isWirelessTestFinish(app));
		// The phone's flag stays unset, and monitor type 6 is stored.
		assertFalse(SharedPreferencesUtil.isPhoneTestFinish(app));
		assertEquals(6, SharedPreferencesUtil.getSleepMonitorType(app));
	}

	@Test
	public void phonePlacementOnAccelerometer() throws Exception {
		// The accelerometer is added to the shadow SensorManager so the screen can find and
		// register with it.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(accelerometer);
		Activity stepTwo = clickTo(build(PhoneTestStepOne.class, new Intent()), R.id.headpadtest_stepone_next,
				PhoneTestStepTwo.class);
		// The phone at rest, moved once a second.
		int[] sample = {0};
		// One event per loop turn: z is 9.8 at rest and 20 on every tenth sample, about once a
		// second at 100 ms a turn. The first event reads 0, sends 9.8 and gets timestamp 1; the
		// tenth reads 9, sends 20 and gets timestamp 10.
		untilResult(stepTwo, () -> shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {0, 0, sample[0]++ % 10 == 9 ? 20f : 9.8f})
				.setTimestamp(sample[0]).build()));
		assertTrue(SharedPreferencesUtil.isPhoneTestFinish(app));
		assertEquals(1, SharedPreferencesUtil.getSleepMonitorType(app));
		// No toast may appear during a passing phone test.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void headsetWithoutMicrophoneKeepsPlacementTestAtStepTwo() throws Exception {
		// A headset without a microphone is plugged in.
		plugHeadset(0);
		Activity stepTwo = clickTo(build(PillowTestStepOneActivity.class, new Intent()), R.id.headpadtest_stepone_next,
				PillowTestStepTwoActivity.class);
		stepTwo.findViewById(R.id.headpadtest_steptwo_redo).performClick();
		// Redo then shows step two's instructions as a toast and starts no screen.
		assertEquals(app.getString(R.string.headpadtest_steptwo_content), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(stepTwo).getNextStartedActivity());
	}
}
