/*
 * Turns each battery-changed broadcast into a BatteryStatusBean and hands it to a caller-supplied
 * Handler as a Message. The constructor fixes the Handler and the message code. onReceive reads
 * the intent extras and copies the numeric values straight across. It then maps the status, health
 * and plug codes to text with switches, and sendMsg posts the bean, so it is handled on the
 * Handler's own thread rather than inside onReceive.
 */
package com.garberia.cmdsbase.util.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;

public class BatteryStatusReceiver extends BroadcastReceiver {

	private Handler handler;
	private int msgWhat;

	public BatteryStatusReceiver(Handler handler, int msgWhat) {
		this.handler = handler;
		this.msgWhat = msgWhat;
	}

	@SuppressWarnings("static-access")
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action is ignored; an intent whose getAction() returns null would throw a
		// NullPointerException here.
		if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
			//当前用电状态
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
			//健康状况
			int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
			//是否存在电池
			boolean present = intent.getBooleanExtra(
					BatteryManager.EXTRA_PRESENT, false);
			//当前电量
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			//最大电量
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
			//用电类型
			int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
			//当前电压
			int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
			//当前温度
			float temperature = intent.getIntExtra(
					BatteryManager.EXTRA_TEMPERATURE, 0);
			//电池技术
			String technology = intent
					.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

			BatteryStatusBean bean = new BatteryStatusBean();
			bean.setPresent(present);
			bean.setLevel(level);
			bean.setScale(scale);
			bean.setVoltage(voltage);
			// The raw extra is in tenths of a degree, so 305 becomes 30.5. Because temperature is
			// already a float, the division keeps the fraction.
			bean.setTemperature(temperature / 10);
			bean.setTechnology(technology);

			// A status code outside these cases leaves Status null in the bean.
			switch (status) {
			case BatteryManager.BATTERY_STATUS_CHARGING:
				bean.setStatus("");
				break;
			case BatteryManager.BATTERY_STATUS_DISCHARGING:
				bean.setStatus("");
				break;
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
				bean.setStatus("");
				break;
			case BatteryManager.BATTERY_STATUS_FULL:
				bean.setStatus("");
				break;
			case BatteryManager.BATTERY_STATUS_UNKNOWN:
				bean.setStatus("Unknown");
				break;

			}

			// A health code not listed here leaves HealthStatus null.
			switch (health) {
			case BatteryManager.BATTERY_HEALTH_DEAD:
				bean.setHealthStatus("");
				break;
			case BatteryManager.BATTERY_HEALTH_GOOD:
				bean.setHealthStatus("");
				break;
			case BatteryManager.BATTERY_HEALTH_OVERHEAT:
				bean.setHealthStatus("");
				break;
			case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
				bean.setHealthStatus("");
				break;
			case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
				bean.setHealthStatus("");
				break;
			case BatteryManager.BATTERY_HEALTH_UNKNOWN:
				bean.setHealthStatus("Unknown");
			}

			// Only AC and USB are mapped; any other value, including 0 for running on battery,
			// leaves Plugged null.
			switch (plugged) {
			case BatteryManager.BATTERY_PLUGGED_AC:
				bean.setPlugged("");
				break;
			case BatteryManager.BATTERY_PLUGGED_USB:
				bean.setPlugged("");
				break;
			}

			sendMsg(bean);

		}
	}

	/**
	 * Message.obtain takes a pooled Message. what carries the constructor's code so the Handler
	 * can tell this message apart, and obj carries the bean.
	 */
	private void sendMsg(BatteryStatusBean obj) {
		Message msg = Message.obtain();
		msg.what = msgWhat;
		msg.obj = obj;
		handler.sendMessage(msg);
	}
}
