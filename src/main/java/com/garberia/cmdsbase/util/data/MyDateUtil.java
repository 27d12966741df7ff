/*
 * Formats the current time as strings, either with a caller-given pattern or with fixed day-only
 * and minute-precision patterns.
 */
package com.garberia.cmdsbase.util.data;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间相关的操作
 * 
 */
public class MyDateUtil {

	public static String getDateFormatToString(String format){
		Date currentTime = new Date();
		// A null pattern falls back to second precision.
		if(format==null){
			format = "yyyy-MM-dd HH:mm:ss";
		}
		SimpleDateFormat formatter = new SimpleDateFormat (format);
		String dateString = formatter.format(currentTime);		
		return dateString;
	}

	public static String getSystemDate(){
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(d);
	}
	
	
	public static String getSystemDate2(){
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(d);
	}

}
