package com.garberia.cmdsbase.util.data;

import java.util.regex.Pattern;

/**
 * Input checks of the login, registration and profile screens.
 */
public class DataCheckUtil {

	/** Characters a nickname must not contain. */
	private static final Pattern ILLEGAL_CHARS = Pattern.compile(
			"[`~!@#$%^&*()+=|{}':;\",\\[\\].<>/?\\\\！￥…（）—【】‘；：”“’。，、？]");

	public static boolean isNull(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** True when the text contains an illegal character. */
	public static boolean StringFilter(String s) {
		return ILLEGAL_CHARS.matcher(s).find();
	}

	/** True for a valid e-mail address. */
	public static boolean checkData(String email) {
		return email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** True for a password of min to max letters and digits. */
	public static boolean checkMainData(String password, int min, int max) {
		return password.matches("[A-Za-z0-9]{" + min + "," + max + "}");
	}

	/** True for an 11-digit mainland mobile number. */
	public static boolean isPhoneNumberValid(String phone) {
		return phone.matches("1[3-9]\\d{9}");
	}
}
