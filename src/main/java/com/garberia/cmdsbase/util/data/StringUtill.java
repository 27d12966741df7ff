package com.garberia.cmdsbase.util.data;

/**
 * Time-based strings for records, ids and file names.
 */
public class StringUtill {

	/** Now as "yyyy-MM-dd HH:mm:ss". */
	public static String getRecordTime() {
		return MyDateUtil.getDateFormatToString(null);
	}

	/** Now to the millisecond, used as a record id. */
	public static String getTimeNameSql() {
		return MyDateUtil.getDateFormatToString("yyyyMMddHHmmssSSS");
	}

	/** Now to the second, used in file names. */
	public static String getTimeName() {
		return MyDateUtil.getDateFormatToString("yyyyMMddHHmmss");
	}
}
