/*
 * Device picker for starting an equipment test, with rows for phone, head pad, pillow, mattress,
 * wireless and headband. A tap opens that device's first test step if the user is logged in and
 * the device is marked activated in stored preferences. If the device is not activated it opens
 * the activation guide, and if the user is not logged in it opens the login screen. Each row's
 * image shows an arrow when activated and a lock otherwise. These images are refreshed in onResume
 * and again whenever the handler receives message 0. On create, getAllActivate asks the web
 * service for activation data with that handler and code 0.
 */
package com.garberia.cmdsbase.monitoring;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.login.LoginActivity;
import com.garberia.cmdsbase.monitoring.headbandtest.HeadBandTestStepOneActivity;
import com.garberia.cmdsbase.monitoring.headpadtest.HeadPadTestStepOneActivity;
import com.garberia.cmdsbase.monitoring.mattesstest.MattessTestStepOneActivity;
import com.garberia.cmdsbase.monitoring.phonetest.PhoneTestStepOne;
import com.garberia.cmdsbase.monitoring.pillowtest.PillowTestStepOneActivity;
import com.garberia.cmdsbase.monitoring.wirelesstest.WirelessTestStepOneActivity;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.json.HypnotistWSUtil;
import com.garberia.cmdsbase.util.myactivity.ActivityStack;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;
import com.garberia.cmdsbase.util.web.CheckNetwork;

public class MonitorTestEquiement extends BaseActivity implements View.OnClickListener {

	private RelativeLayout phone, headPad, pillow, mattess, wireless, headband;

	private ImageView phoneArrow, pillowArrow, mattessArrow, wirelessArrow, headPadArrow, headbandArrow;

	private TextView title;

	/***** 是否从主界面打开 *******/
	private boolean isFromMain = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with the shared ActivityStack screen manager before any content is
		// set.
		ActivityStack.getScreenManager().pushActivity(this);
		setContentView(R.layout.activity_monitor_test_equiement);
		init();
		initTitlebar();
		initHandler();
		initView();
		loadView();
		// Runs last so that the handler from initHandler exists and the arrow images from initView
		// are found before any reply can reach the handler.
		getAllActivate();
	}

	/**
	 * Re-reads every activation flag each time the screen comes to the front. After returning from
	 * a login, guide or test screen, the arrows then match whatever the preferences hold at that
	 * moment.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setPhoneArrow();
		setHeadPadArrow();
		setPillowArrow();
		setMattessArrow();
		setHeadBandArrow();
		setWirelessArrow();
	}

	/**
	 * Must run before loadView, which picks the title from isFromMain. A missing extra or an
	 * exception while reading it leaves the default false, which selects title1.
	 */
	protected void init() {
		super.init();
		try {
			if (getIntent() != null) {
				isFromMain = getIntent().getBooleanExtra("isFromMain", false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	@Override
	protected void initTitlebar() {
		super.initTitlebar();
		TitlebarUtil.setBackgroundTransparent(this);
		TitlebarUtil.showTitleName(this, "");
		TitlebarUtil.showIbLeft(this, R.drawable.title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				anim = 2;
				finish();
			}
		});
	}

	@Override
	protected void initView() {
		super.initView();
		title = (TextView) findViewById(R.id.monitor_test_equitment_text_title);
		phone = (RelativeLayout) findViewById(R.id.monitor_test_equiement_relative_phone);
		headPad = (RelativeLayout) findViewById(R.id.monitor_test_equiement_relative_headpad);
		pillow = (RelativeLayout) findViewById(R.id.monitor_test_equiement_relative_pillow);
		mattess = (RelativeLayout) findViewById(R.id.monitor_test_equiement_relative_mattess);
		wireless = (RelativeLayout) findViewById(R.id.monitor_test_equiement_relative_wireless);
		headband = (RelativeLayout) findViewById(R.id.monitor_test_equiement_relative_headband);
		phoneArrow = (ImageView) findViewById(R.id.monitor_test_equiement_image_phone_select);
		pillowArrow = (ImageView) findViewById(R.id.monitor_test_equiement_image_pillow_select);
		headPadArrow = (ImageView) findViewById(R.id.monitor_test_equiement_image_headpad_select);
		mattessArrow = (ImageView) findViewById(R.id.monitor_test_equiement_image_mattess_select);
		headbandArrow = (ImageView) findViewById(R.id.monitor_test_equiement_image_headband_select);
		wirelessArrow = (ImageView) findViewById(R.id.monitor_test_equiement_image_wireless_select);
	}

	@Override
	protected void loadView() {
		super.loadView();
		// True selects monitor_test_equitment_title2, and false (the default) selects title1.
		if (isFromMain) {
			title.setText(R.string.monitor_test_equitment_title2);
		} else {
			title.setText(R.string.monitor_test_equitment_title1);
		}
		phone.setOnClickListener(this);
		headPad.setOnClickListener(this);
		pillow.setOnClickListener(this);
		mattess.setOnClickListener(this);
		wireless.setOnClickListener(this);
		headband.setOnClickListener(this);
	}

	@Override
	protected void initHandler() {
		super.initHandler();
		// Built during onCreate, so it handles messages on the main thread and may touch the views
		// directly. Only message code 0 refreshes the six images. Any other code is ignored.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					setPhoneArrow();
					setHeadPadArrow();
					setPillowArrow();
					setMattessArrow();
					setHeadBandArrow();
					setWirelessArrow();
				}
			};
		};
	}

	@Override
	public void onClick(View v) {
		// Every row follows the same order of checks: login first, then that device's own
		// activation flag, and only then the test. A logged-out user always lands on login,
		// whatever the activation state.
		switch (v.getId()) {
		case R.id.monitor_test_equiement_relative_headband:
			if (SharedPreferencesUtil.isLoginIn(context)) {
				if (SharedPreferencesUtil.isActivateHeadBand(context)) {
					startHeadBandTest();
				} else {
					startActivate(3);
				}
			} else {
				startLogin();
			}
			break;
		case R.id.monitor_test_equiement_relative_headpad:
			if (SharedPreferencesUtil.isLoginIn(context)) {
				if (SharedPreferencesUtil.isActivateHeadPad(context)) {
					startHeadPadTest();
				} else {
					startActivate(1);
				}
			} else {
				startLogin();
			}
			break;
		case R.id.monitor_test_equiement_relative_mattess:
			if (SharedPreferencesUtil.isLoginIn(context)) {
				if (SharedPreferencesUtil.isActivateMattess(context)) {
					startMattessTest();
				} else {
					startActivate(2);
				}
			} else {
				startLogin();
			}
			break;
		case R.id.monitor_test_equiement_relative_phone:
			if (SharedPreferencesUtil.isLoginIn(context)) {
				if (SharedPreferencesUtil.isActivatePhone(context)) {
					startPhoneTest();
				} else {
					startActivate(4);
				}
			} else {
				startLogin();
			}
			break;
		case R.id.monitor_test_equiement_relative_pillow:
			if (SharedPreferencesUtil.isLoginIn(context)) {
				if (SharedPreferencesUtil.isActivatePillow(context)) {
					startPillowTest();
				} else {
					startActivate(0);
				}
			} else {
				startLogin();
			}
			break;
		case R.id.monitor_test_equiement_relative_wireless:
			if (SharedPreferencesUtil.isLoginIn(context)) {
				if (SharedPreferencesUtil.isActivateWireless(context)) {
					startWirelessTest();
				} else {
					startActivate(5);
				}
			} else {
				startLogin();
			}
			break;
		default:
			break;
		}
	}

	private void startPhoneTest() {
		Intent intent = new Intent(context, PhoneTestStepOne.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
	}

	private void startHeadPadTest() {
		Intent intent = new Intent(context, HeadPadTestStepOneActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
	}

	private void startPillowTest() {
		Intent intent = new Intent(context, PillowTestStepOneActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
	}

	private void startMattessTest() {
		Intent intent = new Intent(context, MattessTestStepOneActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
	}

	private void startHeadBandTest() {
		Intent intent = new Intent(context, HeadBandTestStepOneActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
	}

	private void startWirelessTest() {
		Intent intent = new Intent(context, WirelessTestStepOneActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
	}

	/**
	 * All six devices share MonitorGuidePillow and are told apart only by the "type" extra. The
	 * codes are pillow 0, head pad 1, mattress 2, headband 3, phone 4 and wireless 5. For example,
	 * tapping the headband row while logged in but not activated sends type 3.
	 */
	private void startActivate(int type) {
		Intent intent = new Intent(context, MonitorGuidePillow.class);
		intent.putExtra("type", type);
		startActivity(intent);
		overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
	}

	private void startLogin() {
		Intent intent = new Intent(context, LoginActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
	}

	/**
	 * The six set*Arrow methods share one rule: the arrow drawable when the stored activation flag
	 * is true, the lock drawable otherwise. They read only preferences, so they are safe to call
	 * again whenever those change.
	 */
	private void setPillowArrow() {
		if (SharedPreferencesUtil.isActivatePillow(context)) {
			pillowArrow.setImageResource(R.drawable.image_monitor_main_arrow);
		} else {
			pillowArrow.setImageResource(R.drawable.image_choose_monitor_lock);
		}
	}

	private void setHeadPadArrow() {
		if (SharedPreferencesUtil.isActivateHeadPad(context)) {
			headPadArrow.setImageResource(R.drawable.image_monitor_main_arrow);
		} else {
			headPadArrow.setImageResource(R.drawable.image_choose_monitor_lock);
		}
	}

	private void setMattessArrow() {
		if (SharedPreferencesUtil.isActivateMattess(context)) {
			mattessArrow.setImageResource(R.drawable.image_monitor_main_arrow);
		} else {
			mattessArrow.setImageResource(R.drawable.image_choose_monitor_lock);
		}
	}

	private void setHeadBandArrow() {
		if (SharedPreferencesUtil.isActivateHeadBand(context)) {
			headbandArrow.setImageResource(R.drawable.image_monitor_main_arrow);
		} else {
			headbandArrow.setImageResource(R.drawable.image_choose_monitor_lock);
		}
	}

	private void setPhoneArrow() {
		if (SharedPreferencesUtil.isActivatePhone(context)) {
			phoneArrow.setImageResource(R.drawable.image_monitor_main_arrow);
		} else {
			phoneArrow.setImageResource(R.drawable.image_choose_monitor_lock);
		}
	}

	private void setWirelessArrow() {
		if (SharedPreferencesUtil.isActivateWireless(context)) {
			wirelessArrow.setImageResource(R.drawable.image_monitor_main_arrow);
		} else {
			wirelessArrow.setImageResource(R.drawable.image_choose_monitor_lock);
		}
	}

	/**
	 * The request is skipped when the user is logged out or the network check fails. In that case
	 * the images keep the state read from preferences in onResume. The handler and code 0 passed
	 * here match the message code the handler reacts to.
	 */
	private void getAllActivate() {
		if (SharedPreferencesUtil.isLoginIn(context) && CheckNetwork.checkNetwork3(context)) {
			HypnotistWSUtil.GetMyActivate(context, handler, 0);
		}
	}

}
