/*
 * Shows a full-screen overlay with the session length read from the "setting" preferences, as
 * "minutes:00" or as the unlimited label for 9999. A tap anywhere on the layout finishes it, and
 * every finish skips the exit animation and marks the main screen as opened before.
 */
package com.garberia.cmdsbase;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;

public class MainFragmentMaskActivity extends Activity{
	private TextView textView;
	private int saveTime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainfragmentmask);
		
		textView = (TextView) findViewById(R.id.mainfragment_mask_text);

		SharedPreferences sp = getSharedPreferences("setting",
				MODE_PRIVATE);
		// Only 15, 30, 45, 60 or 9999 are accepted. A missing key (0) or any other value falls
		// back to 30.
		saveTime = sp.getInt("savetime", 0);
		if (saveTime != 15 && saveTime != 30 && saveTime != 45
				&& saveTime != 60 && saveTime != 9999) {
			saveTime = 30;
		}
		handleTime(saveTime);
		
		findViewById(R.id.mainfragment_mask_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	/**
	 * A choice of 0 becomes 30; any other value is shown as-is, so 45 becomes "45:00".
	 */
	private void handleTime(int phasechoice) {
		try {
			Log.v("handleTime", "choice::" + phasechoice);
			int time = 0;
			if (phasechoice == 0) {
				time = 30;
			} else
				time = phasechoice;

			if (time == 9999) {
				textView.setText(R.string.mixtime_unlimit);
			} else {
				StringBuilder sb = new StringBuilder();
				sb.append(time).append(":").append("00");
				Log.v("handleTime", "builder::" + sb.toString());
				textView.setText(sb.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}
	
	@Override
	public void finish() {
		// Runs on any path that calls finish, including the Back key, so the first-open flag is
		// always cleared.
		overridePendingTransition(0, 0);
		super.finish();
		// 标记主界面已不是第一次打开
    	SharedPreferencesUtil.setFirstOpenMainFragment(this, false);
	}
}
