/*
 * Runs the head pad detection step. It starts a SnoreTest, receives progress messages on a Handler
 * and moves through three CircleTestView markers, ending on a success layout or an error layout.
 * The Handler is given to SnoreTest and also stored in config. A 60-second MyTimer posts an error
 * unless the first progress stage cancels it. On success the result is stored in
 * SharedPreferencesUtil and the single button either returns to MonitorMainActivity_new or
 * restarts the test.
 */
package com.garberia.cmdsbase.monitoring.headpadtest;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.monitoring.MonitorMainActivity_new;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.constant.Constant;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.myactivity.ActivityStack;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;
import com.garberia.cmdsbase.util.omeview.CircleTestView;
import com.garberia.cmdsbase.util.snore.SnoreTest;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class HeadPadTestStepThreeActivity extends BaseActivity {
	private TextView title;
	private TextView content1;
	private TextView content2;
	private TextView content_success;
	private ImageView success;
	private CircleTestView sign1;
	private CircleTestView sign2;
	private CircleTestView sign3;
	private Button button;
	private ImageView image;
	private MyTimer myTimer;
	private final int HANDLER_ACT = 1;
	private final int HANDLER_ERROR = 2;
	private final int HANDLER_MIC = 3;
	private SnoreTest snoreTest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getScreenManager().pushActivity(this);
		setContentView(R.layout.activity_headpadtest_stepthree);
		// initHandler must run before init, because init passes the handler field to SnoreTest. In
		// the other order SnoreTest would receive the field's earlier value instead of the handler
		// built here.
		initHandler();
		init();
		initTitlebar();
		initView();
		loadView();
	}

	@Override
	public void finish() {
		// Every finish clears the config handler slot and shuts down the test and timer, so no
		// later message or timeout acts on this closed screen.
		super.finish();
		config.setPillowTestHandler(null);
		if (snoreTest != null) {
			snoreTest.monitorStop();
			snoreTest.monitorDestory();
		}
		if (myTimer != null) {
			myTimer.cancel();
			myTimer = null;
		}
		sign1.stop();
		sign2.stop();
		sign3.stop();
	}

	@Override
	protected void onDestroy() {
		// Destroyed without finish, for example on a configuration change: the test and its
		// timeout stop here, and a new screen starts them again.
		if (!isFinishing()) {
			config.setPillowTestHandler(null);
			snoreTest.monitorStop();
			snoreTest.monitorDestory();
			if (myTimer != null) {
				myTimer.cancel();
				myTimer = null;
			}
		}
		super.onDestroy();
	}

	@Override
	protected void init() {
		super.init();
		snoreTest = SnoreTest.getInstance(context);
		snoreTest.setHandler(handler);
		snoreTest.start();
		// The duration and the tick interval are both 60 000 ms, so the only effect is a single
		// onFinish after one minute.
		myTimer = new MyTimer(60 * 1000, 60 * 1000);
		myTimer.start();
	}

	@Override
	protected void initTitlebar() {
		super.initTitlebar();
		TitlebarUtil.setBackgroundTransparent(this);
		TitlebarUtil.showTitleName(this, "");
		TitlebarUtil.showIbLeft(this, R.drawable.title_back)
				.setOnClickListener(new View.OnClickListener() {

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
		title = (TextView) findViewById(R.id.headpadtest_stepthree_text_title);
		content1 = (TextView) findViewById(R.id.headpadtest_stepthree_text_content1);
		content2 = (TextView) findViewById(R.id.headpadtest_stepthree_text_content2);
		content_success = (TextView) findViewById(R.id.headpadtest_stepthree_text_success);
		success = (ImageView) findViewById(R.id.headpadtest_stepthree_image_success);
		sign1 = (CircleTestView) findViewById(R.id.headpadtest_stepthree_image_sign1);
		sign2 = (CircleTestView) findViewById(R.id.headpadtest_stepthree_image_sign2);
		sign3 = (CircleTestView) findViewById(R.id.headpadtest_stepthree_image_sign3);
		button = (Button) findViewById(R.id.headpadtest_stepthree_button);
		image = (ImageView) findViewById(R.id.headpadtest_stepthree_image);
	}

	@Override
	protected void loadView() {
		super.loadView();
		title.setText(R.string.headpadtest_stepthree_title);
		content1.setText(R.string.headpadtest_stepthree_content);
		image.setImageResource(R.drawable.test_haedrest);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The action depends on the button's current label. change2Success sets it to
				// btn_grade, change2Error sets it to btn_retry, and any other label does nothing.
				String text = button.getText().toString();
				if (text.equals(getString(R.string.btn_grade))) {
					ActivityStack.getScreenManager().popAllActivityExceptOne(
							MonitorMainActivity_new.class);
					finish();
				} else if (text.equals(getString(R.string.btn_retry))) {
					change2Normal();
				}
			}
		});
		// At the start only the first marker animates; the second and third stay off until
		// setSelected reaches them.
		sign1.start();
		sign2.turnOff();
		sign3.turnOff();
	}

	@Override
	protected void initHandler() {
		super.initHandler();
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_ACT:
					setSelected(msg.arg1);
					break;
				case HANDLER_ERROR:
					change2Error();
					break;
				case HANDLER_MIC:
					// A microphone message is acted on only when no headset is flagged. In that
					// case the screen opens step two and pops every stacked screen except
					// MonitorMainActivity_new. With a headset flagged the message is ignored.
					if(! Constant.HAS_HEADSET){
						Intent intent = new Intent();
						intent.setClass(context, HeadPadTestStepTwoActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.in_righttoleft,
								R.anim.out_righttoleft);
						ActivityStack.getScreenManager().popAllActivityExceptOne(
								MonitorMainActivity_new.class);
						finish();
					}
					break;
				}
			}
		};
		config.setPillowTestHandler(handler);
	}

	/**
	 * Each call moves the markers forward by one stage. Stage 1 cancels the timeout, so the
	 * 60-second limit covers only the wait for the first stage. Stage 3 stops the test and shows
	 * success. Other values are ignored.
	 */
	private void setSelected(int index) {
		if (index == 1) {
			sign1.stop();
			sign2.start();
			if (myTimer != null) {
				myTimer.cancel();
				myTimer = null;
			}
		} else if (index == 2) {
			sign2.stop();
			sign3.start();
		} else if (index == 3) {
			sign3.stop();
			snoreTest.monitorStop();
			snoreTest.monitorDestory();
			change2Success();
		}
	}

	private void change2Success() {
		title.setVisibility(View.GONE);
		content1.setVisibility(View.GONE);
		content2.setVisibility(View.GONE);
		content_success.setVisibility(View.VISIBLE);
		success.setVisibility(View.VISIBLE);
		button.setVisibility(View.VISIBLE);
		button.setText(R.string.btn_grade);
		// These preferences are written only once stage 3 arrives: monitor type 2, head pad test
		// finished, and the sleep-mode first-open flag cleared.
		SharedPreferencesUtil.setSleepMonitorType(context, 2);
		SharedPreferencesUtil.setHeadPadTestFinish(context, true);
		SharedPreferencesUtil.setFirstOpenSleepMode(context, false);
		umengStatisticSend();
	}

	private void change2Error() {
		sign1.stop();
		sign1.turnOff();
		// This is reached from the timeout. The texts are hidden while their strings change and
		// shown again afterwards, and the test is stopped until change2Normal starts it again.
		title.setVisibility(View.GONE);
		content1.setVisibility(View.GONE);
		content2.setVisibility(View.GONE);
		title.setText(R.string.headpadtest_stepthree_error_title);
		content1.setText(R.string.headpadtest_stepthree_error_content1);
		content2.setText(R.string.headpadtest_stepthree_error_content2);
		button.setText(R.string.btn_retry);
		title.setVisibility(View.VISIBLE);
		content1.setVisibility(View.VISIBLE);
		content2.setVisibility(View.VISIBLE);
		button.setVisibility(View.VISIBLE);
		snoreTest.monitorStop();
		snoreTest.monitorDestory();
	}

	private void change2Normal() {
		sign1.start();
		sign2.turnOff();
		sign3.turnOff();
		// init fetches SnoreTest again, rebinds the handler, starts the test and creates a fresh
		// 60-second timer. The button becomes INVISIBLE rather than GONE, so it keeps its space in
		// the layout.
		init();
		title.setVisibility(View.GONE);
		content1.setVisibility(View.GONE);
		content2.setVisibility(View.GONE);
		button.setVisibility(View.INVISIBLE);
		title.setText(R.string.headpadtest_stepthree_title);
		content1.setText(R.string.headpadtest_stepthree_content);
		title.setVisibility(View.VISIBLE);
		content1.setVisibility(View.VISIBLE);

	}

	/**
	 * 向友盟发送统计
	 */
	private void umengStatisticSend() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("MNT_TEST", String.valueOf(2));
		MobclickAgent.onEvent(context, "MNT_TEST", map);
	}

	private class MyTimer extends CountDownTimer {

		public MyTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// This fires only if stage 1 never reached setSelected, since stage 1 cancels and
			// clears this timer.
			handler.sendEmptyMessage(HANDLER_ERROR);
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

	}

}
