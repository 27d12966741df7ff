/*
 * Screen for choosing one of three sleep-vibrate modes by tapping its row. The chosen row's check
 * image is shown and the other two are hidden. On open, loadView reads the stored mode and passes
 * it to setSelected. setSelected both updates the images and writes the mode back, so each tap is
 * saved at once with no confirm step. loadView must run after initView because it uses the views
 * found there.
 */
package com.garberia.cmdsbase.monitoring;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;

public class MonitorSettingVibrateActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Each row is paired with the check image on the line below (spare with spareImage, and so
	 * on). Only those images change visibility.
	 */
	private RelativeLayout spare, only, never;
	private ImageView spareImage, onlyImage, neverImage;

	/**
	 * These codes are the values stored through SharedPreferencesUtil. A stored value outside 1 to
	 * 3 matches no case in setSelected.
	 */
	private final int VIBRATE_MODE_SPARE = 1;
	private final int VIBRATE_MODE_ONLY = 2;
	private final int VIBRATE_MODE_NEVER = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monitor_setting_vibrate);
		init();
		initTitlebar();
		initView();
		initHandler();
		loadView();
	}

	@Override
	protected void init() {
		super.init();
	}

	@Override
	protected void initTitlebar() {
		super.initTitlebar();
		TitlebarUtil.setBackgroundTransparent(this);
		TitlebarUtil.showTitleName(this, R.string.monitor_setting_vibrate);
		TitlebarUtil.showIbLeft(this, R.drawable.title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initView() {
		super.initView();
		spare = (RelativeLayout) findViewById(R.id.monitor_vibrate_relative_spare);
		only = (RelativeLayout) findViewById(R.id.monitor_vibrate_relative_only);
		never = (RelativeLayout) findViewById(R.id.monitor_vibrate_relative_never);
		spareImage = (ImageView) findViewById(R.id.monitor_setting_vibrate_spare);
		onlyImage = (ImageView) findViewById(R.id.monitor_setting_vibrate_only);
		neverImage = (ImageView) findViewById(R.id.monitor_setting_vibrate_never);
	}

	@Override
	protected void loadView() {
		super.loadView();
		spare.setOnClickListener(this);
		only.setOnClickListener(this);
		never.setOnClickListener(this);
		// The stored mode goes through setSelected, the same path a tap takes, so the screen opens
		// with the saved row already checked.
		int mode = SharedPreferencesUtil.getSleepVibrate(context);
		setSelected(mode);
	}

	@Override
	protected void initHandler() {
		super.initHandler();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.monitor_vibrate_relative_never:
			setSelected(VIBRATE_MODE_NEVER);
			break;
		case R.id.monitor_vibrate_relative_only:
			setSelected(VIBRATE_MODE_ONLY);
			break;
		case R.id.monitor_vibrate_relative_spare:
			setSelected(VIBRATE_MODE_SPARE);
			break;
		default:
			break;
		}
	}

	/**
	 * For type 1, 2 or 3 exactly one check image is visible afterwards. For example, type 2 hides
	 * spareImage and neverImage and shows onlyImage. Any other value hits the default branch and
	 * leaves all three images as they were.
	 */
	private void setSelected(int type) {
		switch (type) {
		case VIBRATE_MODE_NEVER:
			spareImage.setVisibility(View.INVISIBLE);
			onlyImage.setVisibility(View.INVISIBLE);
			neverImage.setVisibility(View.VISIBLE);
			break;
		case VIBRATE_MODE_ONLY:
			spareImage.setVisibility(View.INVISIBLE);
			onlyImage.setVisibility(View.VISIBLE);
			neverImage.setVisibility(View.INVISIBLE);
			break;
		case VIBRATE_MODE_SPARE:
			spareImage.setVisibility(View.VISIBLE);
			onlyImage.setVisibility(View.INVISIBLE);
			neverImage.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
		// The save runs after the switch for every type, unmatched ones included. Loading an
		// unknown stored value therefore writes it back unchanged.
		SharedPreferencesUtil.setSleepVibrate(context, type);
	}
}
