/*
 * Schedules and cancels one-shot broadcast alarms, each keyed by an integer id, that deliver an
 * intent with a fixed action to this app's own package.
 */
package com.garberia.cmdsbase.util.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 闹钟的设置与取消
 */
public class AlarmHelper {
	private Context context;
	private AlarmManager mAlarmManager;

	public AlarmHelper(Context context) {
		this.context = context;
		mAlarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
	}

	public void openAlarm(int id, String address, String action, long time) {
		Log.v("test", "openAlarm。打开闹钟");
		Log.v("test", "openAlarm::time::" + time);
		Log.v("test", "openAlarm::time::"
				+ String.format("%tF %<tT", time));

		Intent i = new Intent();
		i.setAction("com.garberia.cmdsbase.callAlarmReceiver");
		i.setPackage(context.getPackageName());
		
		// The id is the PendingIntent request code, so opening the same id again updates and
		// reschedules that one alarm rather than adding a second.
		PendingIntent p = PendingIntent.getBroadcast(context, id, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC_WAKEUP reads time as wall-clock epoch milliseconds and wakes the device when it
		// fires.
		mAlarmManager.set(AlarmManager.RTC_WAKEUP, time, p);
		
	}

	public void closeAlarm(int id, String address, String action) {
		Log.v("test", "closeAlarm。关闭闹钟");
		Intent i = new Intent();
		i.setAction("com.garberia.cmdsbase.callAlarmReceiver");
		// 与 openAlarm 的 Intent 保持一致，才能匹配到同一个 PendingIntent
		i.setPackage(context.getPackageName());
		PendingIntent p = PendingIntent.getBroadcast(context, id, i, 0);
		mAlarmManager.cancel(p);

	}

}
