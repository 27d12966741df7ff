package com.garberia.cmdsbase.util.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Arithmetic on "yyyy-MM-dd HH:mm:ss" date strings.
 */
public class TimeAndDateProcess {

	private static long toMillis(String date) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
	}

	/** Minutes from start to end; 0 when either is missing or unreadable. */
	public static int InBedint(String start, String end) {
		try {
			return (int) ((toMillis(end) - toMillis(start)) / 60000);
		} catch (Exception e) {
			return 0;
		}
	}

	/** True when date a is later than date b. */
	public static boolean IsLarger(String a, String b) {
		try {
			return toMillis(a) > toMillis(b);
		} catch (Exception e) {
			return false;
		}
	}
}
