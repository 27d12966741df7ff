/*
 * Runs account flows against the StubWebService that Host.server() returns, both through the login
 * screens and through direct calls to WebServiceUtils.callDotNetWS. Screens are chained: clickTo
 * and opened wait with Host.settle() and a two-second looper idle, check the class of the started
 * intent, and build the next activity from it. phone() and email() give each test a fresh account,
 * and server.lastSmsCode reads the verification code the service recorded for a number. Results
 * are checked through toasts, the login flags in SharedPreferencesUtil, and the err_code of a
 * direct Login call.
 */
package com.garberia.cmdsbase.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.garberia.cmdsbase.Host;
import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.stubserver.StubWebService;
import com.garberia.cmdsbase.util.AppConstant;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.json.ReErrorCode;
import com.garberia.cmdsbase.util.web.WebServiceUtils;
import com.garberia.cmdsbase.vip.MyInfoActivity;
import com.umeng.socialize.UMShareAPI;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;

/** Register, log in (phone, e-mail, WeChat), reset and change the password against the web-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * This shared counter is added to the clock in phone() and email(), so two accounts made in
	 * the same clock tick still differ.
	 */
	private static int count;
	private StubWebService server;

	@Before
	public void setUp() throws Exception {
		server = Host.server();
	}

	private static String phone() {
		// Builds an 11-digit number: "139", then the microsecond time plus the counter, taken
		// modulo 100000000 and zero-padded to eight digits. For example, a remainder of 42 gives
		// 13900000042.
		return String.format("139%08d", (System.nanoTime() / 1000 + count++) % 100000000);
	}

	private static String email() {
		return "user" + System.nanoTime() + "x" + count++ + "@mail.example";
	}

	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	private static String toast() {
		// String.valueOf gives "null" when no toast has been shown.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** Lets the screens' delayed steps (the 1-1.5 s success messages) run. */
	private static void later() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Clicks a view of the screen and opens the screen the app then starts, which must be of class c. */
	private static <T extends Activity> T clickTo(Activity screen, int id, Class<T> c) throws Exception {
		screen.findViewById(id).performClick();
		return opened(screen, c);
	}

	/** Waits for the web calls and delayed steps, and opens the screen the app started. */
	private static <T extends Activity> T opened(Activity screen, Class<T> c) throws Exception {
		Host.settle();
		later();
		Intent next = shadowOf(screen).getNextStartedActivity();
		// Fails if the click started a screen of another class. A NullPointerException here means
		// that nothing was started.
		assertEquals(c.getName(), next.getComponent().getClassName());
		// The new screen gets the started intent, so its extras reach it as they would in the app.
		return Robolectric.buildActivity(c, next).setup().get();
	}

	private static String call(String method, Object... keysAndValues) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Arguments are read as key, value pairs. An odd count throws
		// ArrayIndexOutOfBoundsException, a non-String key throws ClassCastException, and a
		// repeated key keeps its last value.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		// The tests read the reply as a JSON string, and expect null when the service cannot be
		// reached.
		return WebServiceUtils.callDotNetWS(method, params);
	}

	private static int login(String user, String password) throws Exception {
		// The tests expect err_code 0 for the right password and 5 for a wrong one.
		return new JSONObject(call("Login", "username", user, "password", password, "appId", AppConstant.APPID))
				.getInt("err_code");
	}

	private static String registerByEmail(String email) {
		// Registers the address with password abc123 directly through the service, with no screen
		// involved; the reply is returned unparsed.
		return call("Register", "dataJson", "{type:3, email:'" + email + "', password:'abc123'}");
	}

	/** Types the account into the login screen and logs in; a member without a profile goes on to UserEditActivity. */
	private static void logIn(LoginActivity login, String user, String password) throws Exception {
		type(login, R.id.login_username, user);
		type(login, R.id.login_psw, password);
		// The target is UserEditActivity because a freshly registered account has no profile;
		// clickTo fails for any other screen.
		clickTo(login, R.id.login_button, UserEditActivity.class);
	}

	@Test
	public void webServiceCallReturnsTheResultOfTheServerHereAndNullWithoutIt() throws Exception {
		String reply = registerByEmail(email());
		// A successful registration returns ret 0 here.
		assertEquals(0, new JSONObject(reply).getInt("ret"));

		String url = AppConstant.GARBERIA_WSDL_URL;
		int closed;
		// Port 0 lets the system pick a free loopback port. The socket is closed at once, so
		// nothing listens on that port afterwards.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = socket.getLocalPort();
		}
		// GARBERIA_WSDL_URL is a static field, so the change affects every later call in this
		// process. The finally block restores it even when the assertion fails.
		AppConstant.GARBERIA_WSDL_URL = "http://localhost:" + closed + "/Service.asmx";
		try {
			// With the connection refused, callDotNetWS returns null instead of throwing.
			assertNull(registerByEmail(email()));
		} finally {
			AppConstant.GARBERIA_WSDL_URL = url;
		}
	}

	/**
	 * Under the zh-rCN locale, the register link opens the phone screen RegistActivity. Without
	 * that locale, as in emailRegisterThenLogIn, the same link opens EnRegistActivity.
	 */
	@Test
	@Config(qualifiers = "zh-rCN")
	public void phoneRegisterWithSmsCodeThenLogIn() throws Exception {
		String phone = phone();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		RegistActivity regist = clickTo(login, R.id.login_register, RegistActivity.class);
		// Ten digits is one short of a full number, so the get-code button stays disabled.
		type(regist, R.id.findpsw_phone, phone.substring(1));
		assertFalse(regist.findViewById(R.id.findpsw_get_indentify).isEnabled());
		type(regist, R.id.findpsw_phone, phone);
		// Sends the SMS request. After Host.settle(), the service has recorded the code for this
		// number.
		regist.findViewById(R.id.findpsw_get_indentify).performClick();
		Host.settle();
		type(regist, R.id.findpsw_identify, server.lastSmsCode(phone));
		SetPSWActivity setPsw = clickTo(regist, R.id.titlebar_btn_right, SetPSWActivity.class);
		type(setPsw, R.id.setpsw_psw, "abc123");
		type(setPsw, R.id.setpsw_insure, "abc124");
		// While the confirmation differs from the password, the title-bar button stays disabled.
		assertFalse(setPsw.findViewById(R.id.titlebar_btn_right).isEnabled());
		type(setPsw, R.id.setpsw_insure, "abc123");
		login = clickTo(setPsw, R.id.titlebar_btn_right, LoginActivity.class);

		type(login, R.id.login_username, phone);
		// The wrong password is refused with the message for error code 5, and the account stays
		// logged out.
		type(login, R.id.login_psw, "abc124");
		login.findViewById(R.id.login_button).performClick();
		Host.settle();
		assertEquals(ReErrorCode.reString(login, 5), toast());
		logIn(login, phone, "abc123");
		assertTrue(SharedPreferencesUtil.isLoginIn(login));
		// The stored user name is the phone number as typed.
		assertEquals(phone, SharedPreferencesUtil.getUserName(login));
	}

	@Test
	public void emailRegisterThenLogIn() throws Exception {
		String email = email();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A text class, so that a keyboard comes up for the e-mail address.
		assertEquals(InputType.TYPE_CLASS_TEXT,
				((TextView) login.findViewById(R.id.login_username)).getInputType() & InputType.TYPE_MASK_CLASS);
		EnRegistActivity regist = clickTo(login, R.id.login_register, EnRegistActivity.class);
		// An address without an at sign is refused at once with the e-mail error toast; no settle
		// is needed before checking it.
		type(regist, R.id.user_region_clear_cet, "user.mail.example");
		regist.findViewById(R.id.login_button).performClick();
		assertEquals(regist.getString(R.string.user_login_email_error_tips), toast());
		type(regist, R.id.user_region_clear_cet, email);
		SetPassWordActivity setPsw = clickTo(regist, R.id.login_button, SetPassWordActivity.class);
		// Typing into the confirmation and then clearing it fires its text watcher while the
		// password is still empty, and that must leave the title-bar button disabled.
		type(setPsw, R.id.setpsw_insure, "a");
		type(setPsw, R.id.setpsw_insure, "");
		assertFalse(setPsw.findViewById(R.id.titlebar_btn_right).isEnabled());
		type(setPsw, R.id.setpsw_psw, "abc123");
		type(setPsw, R.id.setpsw_insure, "abc123");
		setPsw.findViewById(R.id.titlebar_btn_right).performClick();
		Host.settle();
		later();
		// Registration ends in a dialog, and its positive button leads back to the login screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_positive).performClick();
		login = opened(setPsw, LoginActivity.class);
		logIn(login, email, "abc123");
		assertTrue(SharedPreferencesUtil.isLoginIn(login));
	}

	@Test
	public void weChatLogIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// weixinInstalled is a static flag. With it false, the WeChat button only shows the
		// not-installed toast; the finally block restores the flag for later tests.
		UMShareAPI.weixinInstalled = false;
		try {
			login.findViewById(R.id.login_wxlogin).performClick();
			Host.settle();
			assertEquals(login.getString(R.string.toast_login_wx_unexist), toast());
		} finally {
			UMShareAPI.weixinInstalled = true;
		}
		// With the flag back on, WeChat login completes. As for any member without a profile, it
		// then opens UserEditActivity.
		clickTo(login, R.id.login_wxlogin, UserEditActivity.class);
		assertTrue(SharedPreferencesUtil.isLoginIn(login));
		MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		// A WeChat member has no password to change, so that row is hidden.
		assertEquals(View.GONE, info.findViewById(R.id.myinfo_ll_changePSW).getVisibility());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void phoneResetPassword() throws Exception {
		String phone = phone();
		// The account is made without screens: the SMS request makes the service record a code,
		// and the Register call then sends it back as verify_code.
		call("GetSMSVerifyCodeForRegister", "phoneNumber", phone, "ip", "", "appId", AppConstant.APPID);
		call("Register", "dataJson", "{type:2, phone:'" + phone + "', verify_code:" + server.lastSmsCode(phone)
				+ ", password:'abc123'}");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Under this locale, the forgotten-password link opens the phone reset screen.
		FindPSWActivity find = clickTo(login, R.id.login_forget, FindPSWActivity.class);
		type(find, R.id.findpsw_phone, phone);
		find.findViewById(R.id.findpsw_get_indentify).performClick();
		Host.settle();
		type(find, R.id.findpsw_identify, server.lastSmsCode(phone));
		NewPSWActivity newPsw = clickTo(find, R.id.titlebar_btn_right, NewPSWActivity.class);
		type(newPsw, R.id.newpsw_psw, "new123");
		type(newPsw, R.id.newpsw_insure, "new124");
		newPsw.findViewById(R.id.titlebar_btn_right).performClick();
		// Mismatched entries are refused locally with a toast, with no settle before the check.
		assertEquals(newPsw.getString(R.string.newpsw_error_not_same_psw), toast());
		type(newPsw, R.id.newpsw_insure, "new123");
		clickTo(newPsw, R.id.titlebar_btn_right, LoginActivity.class);
		// After the reset, the old password gives error 5 and the new one succeeds.
		assertEquals(5, login(phone, "abc123"));
		assertEquals(0, login(phone, "new123"));
	}

	@Test
	public void emailResetPassword() throws Exception {
		String email = email();
		registerByEmail(email);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Without the zh-rCN qualifier, the forgotten-password link opens the e-mail screen
		// EnRegistActivity.
		EnRegistActivity reset = clickTo(login, R.id.login_forget, EnRegistActivity.class);
		// The prefix makes an address the service does not know. Its reply is error 10, shown
		// through ReErrorCode.reString.
		type(reset, R.id.user_region_clear_cet, "nobody" + email);
		reset.findViewById(R.id.login_button).performClick();
		Host.settle();
		assertEquals(ReErrorCode.reString(reset, 10, null), toast());
		type(reset, R.id.user_region_clear_cet, email);
		reset.findViewById(R.id.login_button).performClick();
		Host.settle();
		later();
		// With a known address, the screen finishes after its delayed step.
		assertTrue(reset.isFinishing());
		// The old password now fails with 5, so the reset changed it.
		assertEquals(5, login(email, "abc123"));
	}

	@Test
	public void changePassword() throws Exception {
		String email = email();
		registerByEmail(email);
		// Logging in passes through UserEditActivity and leaves the account logged in, which
		// MyInfoActivity needs.
		logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), email, "abc123");
		MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		AlterPSWActivity alter = clickTo(info, R.id.myinfo_ll_changePSW, AlterPSWActivity.class);
		type(alter, R.id.alterpsw_old, "abc124");
		type(alter, R.id.alterpsw_new, "new123");
		type(alter, R.id.alterpsw_sure_new, "new124");
		alter.findViewById(R.id.alterpsw_button).performClick();
		// A new password and confirmation that differ are refused locally with user_password_tip3.
		assertEquals(alter.getString(R.string.user_password_tip3), toast());
		type(alter, R.id.alterpsw_sure_new, "new123");
		alter.findViewById(R.id.alterpsw_button).performClick();
		Host.settle();
		// A wrong old password passes the local checks and is refused by the service with error
		// 22.
		assertEquals(ReErrorCode.reString(alter, 22), toast());
		type(alter, R.id.alterpsw_old, "abc123");
		alter.findViewById(R.id.alterpsw_button).performClick();
		Host.settle();
		later();
		// With the right old password, the screen finishes after its delayed step, and the new
		// password then logs in.
		assertTrue(alter.isFinishing());
		assertEquals(0, login(email, "new123"));
	}

	/** Regist4ENActivity and FindPSW4ENActivity: nothing in the app starts them, the manifest does. */
	@Test
	public void oneScreenEmailRegisterAndReset() throws Exception {
		String email = email();
		// The activity is built directly, since no screen starts it.
		Regist4ENActivity regist = Robolectric.buildActivity(Regist4ENActivity.class).setup().get();
		type(regist, R.id.activity_regist4en_email, email);
		type(regist, R.id.activity_regist4en_psw, "abc123");
		type(regist, R.id.activity_regist4en_psw_insure, "abc124");
		regist.findViewById(R.id.titlebar_btn_right).performClick();
		// Mismatched passwords are refused locally with the same toast the phone reset screen
		// uses.
		assertEquals(regist.getString(R.string.newpsw_error_not_same_psw), toast());
		type(regist, R.id.activity_regist4en_psw_insure, "abc123");
		regist.findViewById(R.id.titlebar_btn_right).performClick();
		Host.settle();
		later();
		// Success shows a dialog whose positive button opens LoginActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_positive).performClick();
		opened(regist, LoginActivity.class);
		assertEquals(0, login(email, "abc123"));

		FindPSW4ENActivity reset = Robolectric.buildActivity(FindPSW4ENActivity.class).setup().get();
		type(reset, R.id.activity_regist4en_email, email);
		reset.findViewById(R.id.titlebar_btn_right).performClick();
		Host.settle();
		later();
		ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_positive).performClick();
		opened(reset, LoginActivity.class);
		// The reset screen changes the password too: afterwards the original password fails with
		// 5.
		assertEquals(5, login(email, "abc123"));
	}
}
