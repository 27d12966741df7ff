/*
 * Runs the live head band test. It starts a SnoreTest and waits for up to three progress steps,
 * then marks the test done in shared preferences, or shows an error with a retry button. One
 * Handler, built in initHandler, is both given to the SnoreTest and registered with config as the
 * pillow test handler. It reacts to what code 1 (progress, with the step in arg1), code 2 (error)
 * and code 3 (microphone). A 60 second MyTimer guards the first step, and finish stops the test,
 * the timer and the markers.
 */
package com.garberia.cmdsbase.monitoring.headbandtest;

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

public class HeadBandTestStepThreeActivity extends BaseActivity {
	private TextView title, content1, content2, content_success;
	private ImageView image,success;
	private CircleTestView sign1,sign2,sign3;
	private Button button;
	private final int HANDLER_ACT = 1;
	private final int HANDLER_ERROR = 2;
	private final int HANDLER_MIC = 3;
	private SnoreTest snoreTest;

	private MyTimer myTimer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getScreenManager().pushActivity(this);
		// 布局
		setContentView(R.layout.activity_headpadtest_stepthree);
		// 通讯
		initHandler();
		// initHandler runs before init because init hands the handler field to the SnoreTest; in
		// the other order the test would get the field's earlier value.
		init();
		// 界面公共部分
		initTitlebar();
		// 绑定控件
		initView();
		// 加载自定义内容
		loadView();
	}

	@Override
	public void finish() {
		// Cleanup sits in finish so that every exit through it (back, grade or the code 3 switch)
		// stops the test, drops the shared handler and cancels the timer.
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
		// change2Normal calls this again on retry, so each call re-attaches the handler, restarts
		// the test and replaces myTimer with a fresh countdown.
		snoreTest = SnoreTest.getInstance(context);
		snoreTest.setHandler(handler);
		snoreTest.start();
		// Duration and tick interval are both 60000 ms; onTick is empty, so only onFinish has an
		// effect.
		myTimer = new MyTimer(60000,60000);
		myTimer.start();
	}

	@Override
	protected void initTitlebar() {
		super.initTitlebar();
		TitlebarUtil.setBackgroundTransparent(this);
		TitlebarUtil.showTitleName(HeadBandTestStepThreeActivity.this, "");
		TitlebarUtil.showIbLeft(HeadBandTestStepThreeActivity.this,
				R.drawable.title_back).setOnClickListener(new View.OnClickListener() {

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
		image = (ImageView) findViewById(R.id.headpadtest_stepthree_image);
		success = (ImageView) findViewById(R.id.headpadtest_stepthree_image_success);
		sign1=(CircleTestView) findViewById(R.id.headpadtest_stepthree_image_sign1);
		sign2=(CircleTestView) findViewById(R.id.headpadtest_stepthree_image_sign2);
		sign3=(CircleTestView) findViewById(R.id.headpadtest_stepthree_image_sign3);
		button = (Button) findViewById(R.id.headpadtest_stepthree_button);
	}

	@Override
	protected void loadView() {
		super.loadView();
		title.setText(R.string.headbandtest_stepthree_title);
		content1.setText(R.string.headbandtest_stepthree_content);
		image.setImageResource(R.drawable.test_haedband);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The label tells the button's role: change2Success sets btn_grade and
				// change2Error sets btn_retry; any other text does nothing.
				String str=button.getText().toString();
				if (str.equals(getString(R.string.btn_grade))) {
					ActivityStack.getScreenManager()
							.popAllActivityExceptOne(MonitorMainActivity_new.class);
					finish();
				} else if(str.equals(getString(R.string.btn_retry))) {
					change2Normal();
				}
			}
		});		
		sign1.start();
		sign2.turnOff();
		sign3.turnOff();
	}

	@Override
	protected void initHandler() {
		super.initHandler();
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_ACT:
					setSelected(msg.arg1);
					break;
				case HANDLER_ERROR:
					change2Error();
					break;
				case HANDLER_MIC:
					// Code 3 only leaves the screen when Constant.HAS_HEADSET is false: it opens
					// step two, clears the stack down to MonitorMainActivity_new and finishes.
					if (!Constant.HAS_HEADSET) {
						Intent intent = new Intent();
						intent.setClass(context,
								HeadBandTestStepTwoActivity.class);
						HeadBandTestStepThreeActivity.this.startActivity(intent);
						overridePendingTransition(R.anim.in_righttoleft,R.anim.out_righttoleft);
						ActivityStack.getScreenManager()
						.popAllActivityExceptOne(MonitorMainActivity_new.class);
						finish();
					}
					break;
				}
			}
		};
		// Cleared again in finish and onDestroy, so config never keeps this screen's handler after
		// it closes.
		config.setPillowTestHandler(handler);
	}
	
	
	// Reports an error when no signal arrives before the countdown ends
	private class MyTimer extends CountDownTimer{
		public MyTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			// Posted through the same handler, so a timeout ends in change2Error just like a code
			// 2 message.
			handler.sendEmptyMessage(HANDLER_ERROR);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			
		}
		
	}

	/**
	 * Step 1 moves the active marker to sign2 and cancels the timeout, so only the first step has
	 * a deadline; 2 moves it to sign3; 3 stops the test and shows success. Order is not checked,
	 * so a lone 3 jumps straight to success, and other values are ignored.
	 */
	private void setSelected(int which) {
		if (which == 1) {
			sign1.stop();
			sign2.start();
			if (myTimer != null) {
				myTimer.cancel();
				myTimer = null;
			}
		} else if (which == 2) {
			sign2.stop();
			sign3.start();
		} else if (which == 3) {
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
		SharedPreferencesUtil.setSleepMonitorType(context, 5);
		SharedPreferencesUtil.setHeadBandTestFinish(context, true);
		SharedPreferencesUtil.setFirstOpenSleepMode(context, false);
		umengStatisticSend();
	}

	private void change2Error() {
		sign1.stop();
		sign1.turnOff();
		// The text views stay hidden while their texts are swapped, so the error title, both lines
		// and the retry button appear together.
		title.setVisibility(View.GONE);
		content1.setVisibility(View.GONE);
		content2.setVisibility(View.GONE);
		title.setText(R.string.headbandtest_stepthree_error_title);
		content1.setText(R.string.headbandtest_stepthree_error_content1);
		content2.setText(R.string.headbandtest_stepthree_error_content2);
		button.setText(R.string.btn_retry);
		title.setVisibility(View.VISIBLE);
		content1.setVisibility(View.VISIBLE);
		content2.setVisibility(View.VISIBLE);
		button.setVisibility(View.VISIBLE);
		snoreTest.monitorStop();
		snoreTest.monitorDestory();
	}
	
	/**
	 * Resets the markers, restarts the test and timeout through init, and restores the first
	 * instructions; content2 stays hidden and the button invisible until the next success or
	 * error.
	 */
	private void change2Normal() {
		sign1.start();
		sign2.turnOff();
		sign3.turnOff();
		init();
		title.setVisibility(View.GONE);
		content1.setVisibility(View.GONE);
		content2.setVisibility(View.GONE);
		button.setVisibility(View.INVISIBLE);
		title.setText(R.string.headbandtest_stepthree_title);
		content1.setText(R.string.headbandtest_stepthree_content);
		title.setVisibility(View.VISIBLE);
		content1.setVisibility(View.VISIBLE);
	}

	private void umengStatisticSend() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("MNT_TEST", String.valueOf(2));
		MobclickAgent.onEvent(context, "MNT_TEST", map);
	}

}
