/*
 * Records in the shared Constant.HAS_HEADSET flag whether a headset with a microphone is plugged
 * in, based on headset plug broadcasts. After any broadcast that carries a "state" extra, it sends
 * message 3 to the application's pillow-test handler, if one is set, so that screen can re-read
 * the flag.
 */
package com.garberia.cmdsbase.util.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garberia.cmdsbase.util.config.Config;
import com.garberia.cmdsbase.util.constant.Constant;

public class HeadsetPlugReceiver extends BroadcastReceiver {

	/**
	 * 未插入耳機
	 */
	private final int HEADSET_OUT = 0;
	/**
	 * 插入耳機
	 */
	private final int HEADSET_IN = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.v("HeadsetPlugReceiver", "intent::"+intent.getExtras());

		// Broadcasts without a "state" extra leave the flag unchanged and send no message.
		if (intent.hasExtra("state")) {

			switch (intent.getIntExtra("state", 0)) {
			// A state other than 0 or 1 leaves the flag unchanged, but the handler is still
			// notified below.
			case HEADSET_OUT:
				Constant.HAS_HEADSET = false;
				break;
			case HEADSET_IN:
				// A headset without a microphone (microphone extra 0 or missing) counts as no
				// headset.
				if (intent.getIntExtra("microphone", 0) == 1) {
					Constant.HAS_HEADSET = true;
				} else {
					Constant.HAS_HEADSET = false;
				}
				break;
			default:
				break;
			}

			// The application object must be a Config, otherwise this cast throws
			// ClassCastException.
			Config conf = ((Config) context.getApplicationContext());
			if (conf.getPillowTestHandler() != null) {
				conf.getPillowTestHandler().sendEmptyMessage(3);
			}
		}
		
		Log.v("HeadsetPlugReceiver", "Constant.HAS_HEADSET::"+Constant.HAS_HEADSET);
	}
}
