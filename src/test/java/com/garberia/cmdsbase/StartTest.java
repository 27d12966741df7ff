/*
 * Drives the app's start through Robolectric: the launcher either goes straight to MainActivity or
 * first to PermissionsActivity, and it receives that screen's result through a pause, a delivered
 * result and a resume, in that order. Each test builds the next activity from the intent the
 * previous screen started, and it calls Host.settle() before asserting on anything that depends on
 * web calls. The permission tests differ in whether Host.grantAndKnowMedia() runs before the
 * launcher, before the permission screen is built, or not at all.
 */
package com.garberia.cmdsbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.ListView;

import com.garberia.cmdsbase.loadpage.NewLoadingActivity;
import com.garberia.cmdsbase.loadpage.permision.PermissionsActivity;
import com.garberia.cmdsbase.login.LoginActivity;
import com.garberia.cmdsbase.util.omeview.CustomViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The start: launcher, permission screen, home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherWithPermissionsOpensHomeWithMixList() throws Exception {
		Host.server();
		Host.grantAndKnowMedia();
		// With permissions already granted, the launcher skips the permission screen: it starts
		// MainActivity and finishes itself.
		NewLoadingActivity launcher = Robolectric.buildActivity(NewLoadingActivity.class).setup().get();
		Host.settle();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Host.settle();
		CustomViewPager pager = (CustomViewPager) main.findViewById(R.id.pager);
		// The home pager holds two pages, and the mix list is filled before any login.
		assertEquals(2, pager.getAdapter().getCount());
		ListView mixes = (ListView) main.findViewById(R.id.fragment_mix_listview);
		assertTrue(mixes.getAdapter().getCount() > 0);

		// logged out, the home screen opens the login; leaving it without logging in closes the app
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The title bar's left button leaves the login screen without logging in.
		Robolectric.buildActivity(LoginActivity.class, login).setup().get().findViewById(R.id.titlebar_ib_left)
				.performClick();
		Host.settle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		Host.server();
		Host.grantAndKnowMedia();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.settle();
		// Both key events carry explicit timestamps, and the second is stamped 1500 ms after the
		// first. That is inside the two-second window the test's name gives.
		long now = SystemClock.uptimeMillis();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		// The first press only shows the exit toast, and the process is still alive.
		assertEquals(main.getString(R.string.toast_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		main.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(now + 1500, now + 1500, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void deniedPermissionClosesLauncher() throws Exception {
		ActivityController<NewLoadingActivity> controller = Robolectric.buildActivity(NewLoadingActivity.class)
				.setup();
		// No permissions are granted here, so the first intent the launcher starts is for the
		// permission screen.
		Activity launcher = controller.get();
		Intent ask = shadowOf(launcher).getNextStartedActivity();
		assertEquals(PermissionsActivity.class.getName(), ask.getComponent().getClassName());

		PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
		// Empty arrays carry no granted result, which this screen treats as a refusal, so it
		// finishes.
		permissions.onRequestPermissionsResult(0, new String[0], new int[0]);
		assertTrue(permissions.isFinishing());
		// The intent that PermissionsActivity started during setup is the system permission
		// request.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(permissions).getNextStartedActivity().getAction());
		// The launcher must be paused before receiveResult and resumed after it, as for a real
		// return from another activity. The refusal code then makes it finish without starting
		// anything.
		controller.pause();
		shadowOf(launcher).receiveResult(ask, shadowOf(permissions).getResultCode(), null);
		controller.resume();
		assertTrue(launcher.isFinishing());
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}

	@Test
	public void grantedPermissionOpensHomeOnce() throws Exception {
		Host.server();
		ActivityController<NewLoadingActivity> controller = Robolectric.buildActivity(NewLoadingActivity.class)
				.setup();
		Activity launcher = controller.get();
		Intent ask = shadowOf(launcher).getNextStartedActivity();
		assertEquals(PermissionsActivity.class.getName(), ask.getComponent().getClassName());
		// Permissions are granted only after the launcher has asked, so the result it receives on
		// resume is a grant.
		Host.grantAndKnowMedia();
		PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
		permissions.onRequestPermissionsResult(0, new String[0], new int[0]);
		// Drops the system permission request started during setup, so that no intent from it is
		// left.
		shadowOf(permissions).clearNextStartedActivities();
		controller.pause();
		shadowOf(launcher).receiveResult(ask, shadowOf(permissions).getResultCode(), null);
		controller.resume();
		Host.settle();
		assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		// A second poll returns null, which shows that the grant started MainActivity exactly
		// once.
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}
}
