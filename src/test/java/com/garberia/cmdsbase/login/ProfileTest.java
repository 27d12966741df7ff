/*
 * Checks the member's profile screens against the StubWebService from Host.server(). newMember
 * registers a fresh e-mail account directly through the service and logs in through LoginActivity,
 * which starts UserEditActivity because the account has no profile. fill and memberWithProfile
 * then save the profile that the other tests build on. logIn types the email field that newMember
 * sets, so it only works after newMember has run. Saved data is read back in three ways: through
 * FamilyIfcImpl's local rows, through the settings header that settings() hosts, and through the
 * photo URLs the service serves.
 */
package com.garberia.cmdsbase.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garberia.cmdsbase.Host;
import com.garberia.cmdsbase.MainActivity;
import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.fragment.SettingFragment;
import com.garberia.cmdsbase.login.dao.FamilyIfcImpl;
import com.garberia.cmdsbase.stubserver.StubWebService;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.entity.Family;
import com.garberia.cmdsbase.util.photo.BitmapUtil;
import com.garberia.cmdsbase.util.web.WebServiceUtils;
import com.garberia.cmdsbase.vip.ChangeNicknameActivity;
import com.garberia.cmdsbase.vip.MyInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;

/** The member's profile: first profile, avatar and nickname, the settings header and its refresh, log out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private StubWebService server;
	/**
	 * Set by newMember and read by logIn; it stays null until newMember has run.
	 */
	private String email;

	@Before
	public void setUp() throws Exception {
		server = Host.server();
	}

	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	private static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	private static void settle() throws Exception {
		Host.settle();
		// Runs Host.settle(), then two seconds of main-looper time, so that both the web calls and
		// the screens' delayed steps have run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static Family family(Activity screen) {
		// Reads the first locally stored family row. With no row stored, get(0) throws
		// IndexOutOfBoundsException.
		return new FamilyIfcImpl(screen).findAll().get(0);
	}

	/** Types the account into the login screen and logs in. */
	private LoginActivity logIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_username, email);
		type(login, R.id.login_psw, "abc123");
		login.findViewById(R.id.login_button).performClick();
		settle();
		return login;
	}

	/** Registers a new e-mail account and logs in, which opens the first-profile screen. */
	private UserEditActivity newMember() throws Exception {
		// nanoTime keeps each address new, so registration never meets an existing account.
		email = "member" + System.nanoTime() + "@mail.example";
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("dataJson", "{type:3, email:'" + email + "', password:'abc123'}");
		WebServiceUtils.callDotNetWS("Register", params);
		Intent next = shadowOf(logIn()).getNextStartedActivity();
		assertEquals(UserEditActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(UserEditActivity.class, next).setup().get();
	}

	/**
	 * Fills name, birthday and sex as a user does: the date picker (it caps at today, and the host's clock
	 * starts in 1970) and the sex wheel, dragged to its first entry.
	 */
	private static void fill(UserEditActivity edit, String name) {
		type(edit, R.id.useredit_nickname, name);
		edit.findViewById(R.id.useredit_birthday_layout).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog counts months from zero, so month 6 is July. The profile stores the
		// date as "1969-7-20", without zero padding.
		date.updateDate(1969, 6, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the date-set callback posted to the main looper run before the next dialog opens.
		shadowOf(Looper.getMainLooper()).idle();
		edit.findViewById(R.id.useredit_sex_layout).performClick();
		Dialog wheelDialog = ShadowDialog.getLatestDialog();
		View wheel = wheelDialog.findViewById(R.id.measure_wheel_food_name);
		long now = SystemClock.uptimeMillis();
		// All three events share one time and one x. The pointer moves 1000 px down between down
		// and up, and the wheel entry this reaches is saved as gender 1.
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 1000, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 1000, 0));
		wheelDialog.findViewById(R.id.my_dialog_positive).performClick();
	}

	/** A logged-in member with a saved profile named Ann, with or without a photo. */
	private UserEditActivity memberWithProfile(boolean photo) throws Exception {
		UserEditActivity edit = newMember();
		fill(edit, "Ann");
		if (photo) {
			edit.findViewById(R.id.useredit_photo).performClick();
			Host.pickPhoto(edit, R.id.album);
		}
		// The title-bar button saves the profile, and settle() waits for the upload and the
		// screen's delayed step.
		edit.findViewById(R.id.titlebar_btn_right).performClick();
		settle();
		return edit;
	}

	@Test
	public void firstProfileWithPhoto() throws Exception {
		UserEditActivity edit = newMember();
		fill(edit, "Ann!");
		edit.findViewById(R.id.titlebar_btn_right).performClick();
		// A name containing "!" is refused locally with more_user_management_add_tip_8, before any
		// settle.
		assertEquals(edit.getString(R.string.more_user_management_add_tip_8), toast());
		type(edit, R.id.useredit_nickname, "Ann");
		edit.findViewById(R.id.useredit_photo).performClick();
		Host.pickPhoto(edit, R.id.album);
		edit.findViewById(R.id.titlebar_btn_right).performClick();
		settle();
		assertTrue(edit.isFinishing());
		Family family = family(edit);
		assertEquals("Ann", family.getName());
		assertEquals("1969-7-20", family.getBirthday());
		assertEquals(1, family.getGender());
		// The family id comes from the service, so a positive value shows that the profile reached
		// it.
		assertTrue(family.getFamilyId() > 0);
		// The chosen photo is kept in BitmapUtil.PHOTO_DIR under the avatar file name, and the
		// service serves the same name under /photo/. read() >= 0 means at least one byte came
		// back.
		assertTrue(new File(BitmapUtil.PHOTO_DIR, family.getAvatar()).isFile());
		assertTrue(new URL(server.base() + "/photo/" + family.getAvatar()).openStream().read() >= 0);
	}

	@Test
	public void editAvatarAndNickname() throws Exception {
		memberWithProfile(false);
		MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		info.findViewById(R.id.myinfo_ll_avatar).performClick();
		Host.pickPhoto(info, R.id.changeAvatarDialog_album);
		settle();
		assertTrue(info.isFinishing());
		// After an avatar change, the stored avatar is the full /photo/ URL on the service, not
		// the bare file name that a first profile stores.
		assertTrue(family(info).getAvatar().startsWith(server.base() + "/photo/"));

		info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		info.findViewById(R.id.myinfo_ll_nickname).performClick();
		Intent next = shadowOf(info).getNextStartedActivity();
		ChangeNicknameActivity nickname = Robolectric.buildActivity(ChangeNicknameActivity.class, next).setup().get();
		type(nickname, R.id.changeNickname_et_nickname, "Bob#");
		nickname.findViewById(R.id.titlebar_btn_right).performClick();
		// A "#" in the nickname is refused locally with userNameError.
		assertEquals(nickname.getString(R.string.userNameError), toast());
		type(nickname, R.id.changeNickname_et_nickname, "Bob");
		nickname.findViewById(R.id.titlebar_btn_right).performClick();
		settle();
		assertTrue(nickname.isFinishing());
		// Once the screen has finished, the local family row holds the new name.
		assertEquals("Bob", family(info).getName());
	}

	/** Opens the settings page, whose resume refreshes the member's info from the service. */
	private static FragmentActivity settings() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The fragment is added to a plain FragmentActivity. executePendingTransactions runs the
		// add at once, so the fragment resumes and starts its refresh before settle().
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SettingFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		settle();
		return host;
	}

	@Test
	public void settingsShowNameAndAvatarAndRefreshActivation() throws Exception {
		UserEditActivity edit = memberWithProfile(true);
		// Setting this to true lets the test see the refresh replace it: afterwards the flag is
		// false.
		SharedPreferencesUtil.setActivatePillow(edit, true);
		FragmentActivity host = settings();
		assertEquals("Ann", ((TextView) host.findViewById(R.id.setting_tv_nickname)).getText().toString());
		Drawable avatar = ((ImageView) host.findViewById(R.id.setting_iv_avatar)).getDrawable();
		// The header shows the saved photo as a bitmap 60 pixels wide.
		assertEquals(60, ((BitmapDrawable) avatar).getBitmap().getWidth());
		assertFalse(SharedPreferencesUtil.isActivatePillow(host));
	}

	@Test
	public void settingsRefreshShowsANameChangedElsewhere() throws Exception {
		UserEditActivity edit = memberWithProfile(false);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Changes the name on the service directly, using the member id and client key the login
		// stored. The local row keeps the old name until settings() refreshes it.
		params.put("memberId", SharedPreferencesUtil.getMemberId(edit));
		params.put("clientKey", SharedPreferencesUtil.getCilenKey(edit));
		params.put("familyId", family(edit).getFamilyId());
		params.put("infoJson", "{name:'Bob'}");
		WebServiceUtils.callDotNetWS("SetFamily", params);
		FragmentActivity host = settings();
		assertEquals("Bob", ((TextView) host.findViewById(R.id.setting_tv_nickname)).getText().toString());
		assertEquals("Bob", family(host).getName());
	}

	@Test
	public void logOutClearsTheAccountAndLogInRestoresIt() throws Exception {
		memberWithProfile(false);
		Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		info.findViewById(R.id.myinfo_ll_logout).performClick();
		// The negative button keeps the member logged in.
		ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_negative).performClick();
		assertTrue(SharedPreferencesUtil.isLoginIn(info));
		info.findViewById(R.id.myinfo_ll_logout).performClick();
		// The positive button logs out: the screen finishes, the login flag is cleared, and the
		// local family rows are deleted.
		ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_positive).performClick();
		assertTrue(info.isFinishing());
		assertFalse(SharedPreferencesUtil.isLoginIn(info));
		assertTrue(new FamilyIfcImpl(info).findAll().isEmpty());

		// The account already has a profile on the service, so the login screen finishes instead
		// of opening UserEditActivity, and the profile is stored locally again.
		assertTrue(logIn().isFinishing());
		assertTrue(SharedPreferencesUtil.isLoginIn(info));
		assertEquals("Ann", family(info).getName());
	}
}
