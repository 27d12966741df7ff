package com.garberia.cmdsbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.garberia.cmdsbase.loadpage.NewLoadingActivity;
import com.garberia.cmdsbase.loadpage.permision.PermissionsActivity;
import com.garberia.cmdsbase.util.omeview.CustomViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start: launcher, permission screen, home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherWithPermissionsOpensHomeWithMixList() throws Exception {
		Host.server();
		Host.grantAndKnowMedia();
		NewLoadingActivity launcher = Robolectric.buildActivity(NewLoadingActivity.class).setup().get();
		Host.settle();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Host.settle();
		CustomViewPager pager = (CustomViewPager) main.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		ListView mixes = (ListView) main.findViewById(R.id.fragment_mix_listview);
		assertTrue(mixes.getAdapter().getCount() > 0);
	}

	@Test
	public void deniedPermissionClosesLauncher() throws Exception {
		ActivityController<NewLoadingActivity> controller = Robolectric.buildActivity(NewLoadingActivity.class)
				.setup();
		Activity launcher = controller.get();
		Intent ask = shadowOf(launcher).getNextStartedActivity();
		assertEquals(PermissionsActivity.class.getName(), ask.getComponent().getClassName());

		shadowOf(launcher).receiveResult(ask, 1, null);
		assertTrue(launcher.isFinishing());
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}
}
