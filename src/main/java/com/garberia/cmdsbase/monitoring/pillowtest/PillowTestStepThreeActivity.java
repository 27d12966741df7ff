/*
 * Runs the pillow test. It starts the SnoreTest singleton with this screen's handler and a
 * one-minute MyTimer. Three CircleTestView markers then move as HANDLER_ACT messages arrive with
 * arg1 set to 1, 2 or 3. Act 1 cancels the timer, and act 3 stops the snore monitor and shows the
 * success view, which stores the result. When the timer runs out, or HANDLER_ERROR arrives, an
 * error view appears with a retry button that restarts the test through init. initHandler must run
 * before init, because init hands the handler to SnoreTest and config also keeps it.
 */
package com.garberia.cmdsbase.monitoring.pillowtest;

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

/**
 * 枕头测试的第三个步骤和第四个步骤的界面
 * 
 */
public class PillowTestStepThreeActivity extends BaseActivity {
	private final int HANDLER_ACT = 1;
	/**
	 * MyTimer.onFinish sends the literal 2, which equals this value, so the timeout reaches
	 * change2Error only while the two match.
	 */
	private final int HANDLER_ERROR = 2;
	private final int HANDLER_MIC = 3;
	
	private TextView title, content1, content2, content_success;
	private ImageView image, success;
	private Button button;
	private CircleTestView sign1, sign2, sign3;
	
	private SnoreTest snoreTest;
	/**
	 * Timeout for the first detection; set to null once act 1, finish or onDestroy cancels it.
	 */
	private MyTimer myTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getScreenManager().pushActivity(this);
		setContentView(R.layout.activity_headpadtest_stepthree);
		initHandler();
		init();
		initTitlebar();
		initView();
		loadView();
	}

	@Override
	public void finish() {
		super.finish();
		// Removes this screen's handler from config before the monitor and the timer are stopped.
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

		// SnoreTest is shared through getInstance, so setHandler points its messages at this
		// screen. A retry runs init again through change2Normal, which re-registers the handler,
		// restarts the test and creates a fresh timer.
		snoreTest = SnoreTest.getInstance(context);
		snoreTest.setHandler(handler);
		snoreTest.start();
		// Total time and interval are both 60000 ms, and onTick is empty, so only onFinish
		// matters, after one minute.
		myTimer = new MyTimer(60000L, 60000L);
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
		image = (ImageView) findViewById(R.id.headpadtest_stepthree_image);
		success = (ImageView) findViewById(R.id.headpadtest_stepthree_image_success);
		sign1 = (CircleTestView) findViewById(R.id.headpadtest_stepthree_image_sign1);
		sign2 = (CircleTestView) findViewById(R.id.headpadtest_stepthree_image_sign2);
		sign3 = (CircleTestView) findViewById(R.id.headpadtest_stepthree_image_sign3);
		button = (Button) findViewById(R.id.headpadtest_stepthree_button);
	}

	@Override
	protected void loadView() {
		super.loadView();

		title.setText(R.string.pillowtest_stepthree_title);
		content1.setText(R.string.pillowtest_stepthree_content);
		image.setImageResource(R.drawable.test_pillow);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button serves two states, told apart by its current label. The grade label
				// set by change2Success closes the test screens back to the monitor main screen.
				// The retry label set by change2Error restarts the test.
				String text = button.getText().toString();
				if(text.equals(getString(R.string.btn_grade))){
					ActivityStack.getScreenManager().popAllActivityExceptOne(MonitorMainActivity_new.class);
					finish();
				}else if (text.equals(getString(R.string.btn_retry))) {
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
					// Acted on only without a headset: the test moves to step two, the stack is
					// cleared down to the monitor main screen, and this screen finishes. With a
					// headset the message is ignored.
					if (!Constant.HAS_HEADSET) {
						Intent intent = new Intent();
						intent.setClass(context, PillowTestStepTwoActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.in_righttoleft,
								R.anim.out_righttoleft);
						ActivityStack.getScreenManager().popAllActivityExceptOne(MonitorMainActivity_new.class);
						finish();
					}
					break;
				}
			}
		};
		// Registered with config as well; finish and onDestroy clear it again.
		config.setPillowTestHandler(handler);
	}
	
	/**
	 * act comes from msg.arg1; values other than 1, 2 or 3 change nothing.
	 */
	private void setSelected(int act) {
		if (act == 1) {
			sign1.stop();
			sign2.start();
			
			// The first detection has arrived, so the one-minute timeout is cancelled and can no
			// longer bring up the error view.
			if (myTimer != null) {
				myTimer.cancel();
				myTimer = null;
			}
			
		} else if (act == 2) {
			sign2.stop();
			sign3.start();
			
		} else if (act == 3) {
			sign3.stop();
			
			// The monitor is stopped before the success view, as in change2Error.
			snoreTest.monitorStop();
			snoreTest.monitorDestory();
			
			change2Success();
		}
	}
	
	/**
	 * 有鼾声的结果界面
	 */
	private void change2Success() {
		title.setVisibility(View.GONE);
		content1.setVisibility(View.GONE);
		content2.setVisibility(View.GONE);
		content_success.setVisibility(View.VISIBLE);
		success.setVisibility(View.VISIBLE);
		button.setVisibility(View.VISIBLE);
		button.setText(R.string.btn_grade);
		
		// Stores the outcome: pillow test finished, monitor type 3, and first-open flag cleared.
		SharedPreferencesUtil.setPillowTestFinish(context, true);
		SharedPreferencesUtil.setSleepMonitorType(context, 3);
		SharedPreferencesUtil.setFirstOpenSleepMode(context, false);
		//统计事件m_test+1
		umengStatisticSend();
	}
	
	/**
	 * 测试失败，显示重试
	 */
	private void change2Error() {
		// The views are hidden, refilled with the error texts and shown again. The button now
		// carries the retry label that its click listener checks.
		sign1.stop();
		sign1.turnOff();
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
				
		// Because the monitor stops here, a retry has to start it again, which change2Normal does
		// through init.
		snoreTest.monitorStop();
		snoreTest.monitorDestory();
	}
	
	private void change2Normal() {
		// Example: after the timeout the user taps retry. sign1 runs again and init recreates the
		// test and the timer. The button is hidden and the step-three title and content return,
		// while content2 stays hidden.
		sign1.start();
		sign2.turnOff();
		sign3.turnOff();
		
		init();

		title.setVisibility(View.GONE);
		content1.setVisibility(View.GONE);
		content2.setVisibility(View.GONE);
		button.setVisibility(View.INVISIBLE);

		title.setText(R.string.pillowtest_stepthree_title);
		content1.setText(R.string.pillowtest_stepthree_content);

		title.setVisibility(View.VISIBLE);
		content1.setVisibility(View.VISIBLE);
	}
	
	private void umengStatisticSend(){
		HashMap<String, String> map = new HashMap<String,String>();
        // Same MNT_TEST event as the phone test, here with value 3.
        map.put("MNT_TEST", String.valueOf(3));
        MobclickAgent.onEvent(context, "MNT_TEST", map);
	}
	
	/**
	 * 一分钟没有连拍就算测试不成功，显示重做
	 */
	private class MyTimer extends CountDownTimer {
		public MyTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			handler.sendEmptyMessage(2);
		}

	}
}
