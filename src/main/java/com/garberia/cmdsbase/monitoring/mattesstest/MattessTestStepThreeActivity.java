/*
 * Runs the mattress test itself. It starts the shared SnoreTest analysis with this screen's
 * handler and a 60 second timeout, then moves three CircleTestView markers forward as messages
 * arrive. A HANDLER_ACT message with arg1 3 stops the analysis and shows the success state, which
 * stores the result through SharedPreferencesUtil and sends an analytics event. A HANDLER_ERROR
 * message, which the timer posts if step 1 never arrives, shows the error state, and its retry
 * button restarts the test. finish and onDestroy both release the handler, the analysis and the
 * timer.
 */
package com.garberia.cmdsbase.monitoring.mattesstest;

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

//测试界面
public class MattessTestStepThreeActivity extends BaseActivity
{
	/**
	 * HANDLER_ACT carries the step number in arg1. HANDLER_ERROR switches to the error state.
	 * HANDLER_MIC leaves for the check screen.
	 */
	private final int HANDLER_ACT = 1;
	private final int HANDLER_ERROR = 2;
	private final int HANDLER_MIC = 3;

	private SnoreTest snoreTest;
	/**
	 * Timeout for the first step. It is set to null whenever it is cancelled.
	 */
	private MyTimer myTimer;

	private TextView title;
	private TextView content1;
	private TextView content2;
	private TextView content_success;
	private ImageView image;
	private ImageView success;
	/**
	 * Markers for steps one to three. setSelected stops one marker and starts the next.
	 */
	private CircleTestView sign1;
	private CircleTestView sign2;
	private CircleTestView sign3;
	private Button button;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ActivityStack.getScreenManager().pushActivity(this);
		setContentView(R.layout.activity_headpadtest_stepthree);
		// initHandler must run before init, because init hands the handler field to snoreTest. In
		// the other order the analysis would receive the handler from before this screen assigns
		// its own.
		initHandler();
		init();
		initTitlebar();
		initView();
		loadView();
	}

	/**
	 * Clearing the pillow-test handler in config stops config from routing messages here. The
	 * analysis, the timeout and all three marker animations are stopped after super.finish.
	 */
	public void finish()
	{
		super.finish();

		config.setPillowTestHandler(null);
		
		if (snoreTest != null)
		{
			snoreTest.monitorStop();
			snoreTest.monitorDestory(); // 销毁打鼾分析对象
		}

		if (myTimer != null)
		{
			myTimer.cancel();
			myTimer = null;
		}

		sign1.stop();
		sign2.stop();
		sign3.stop();
	}

	@Override
	protected void onDestroy()
	{
		// Destroyed without finish, for example on a configuration change: the test and its
		// timeout stop here, and a new screen starts them again.
		if (!isFinishing())
		{
			config.setPillowTestHandler(null);
			snoreTest.monitorStop();
			snoreTest.monitorDestory();
			if (myTimer != null)
			{
				myTimer.cancel();
				myTimer = null;
			}
		}
		super.onDestroy();
	}

	protected void init()
	{
		super.init();
		// change2Normal calls this again on retry, so each call fetches the analysis, points it at
		// this handler, starts it and starts a fresh timeout.
		snoreTest = SnoreTest.getInstance(context); // 获得打鼾分析对象
		snoreTest.setHandler(handler);
		snoreTest.start();

		// Duration and interval are both 60000 ms. onTick therefore does no work, and onFinish
		// fires once after 60 s unless setSelected(1) cancels the timer first.
		myTimer = new MyTimer(60000L, 60000L);
		myTimer.start();
	}

	protected void initTitlebar()
	{
		super.initTitlebar();
		TitlebarUtil.setBackgroundTransparent(this);
		TitlebarUtil.showTitleName(this, "");
		ImageView ibLeft = TitlebarUtil.showIbLeft(this, R.drawable.title_back);
		ibLeft.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				anim = 2;
				finish();
			}
		});
	}

	@Override
	protected void initView()
	{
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

	protected void loadView()
	{
		super.loadView();
		
		title.setText(R.string.mattesstest_stepthree_title);
		content1.setText(R.string.mattesstest_stepthree_content);
		
		image.setImageResource(R.drawable.test_mattress);

		// The button's text tells which state the screen is in. After success, btn_grade pops all
		// stacked activities except MonitorMainActivity_new and finishes. After an error,
		// btn_retry restarts the test. Any other text does nothing.
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String text = button.getText().toString();
				if (text.equals(getString(R.string.btn_grade)))
				{
					ActivityStack.getScreenManager().popAllActivityExceptOne(MonitorMainActivity_new.class);
					finish();
				} 
				else if (text.equals(getString(R.string.btn_retry)))
				{
					change2Normal();
				}
			}
		});

		// Start state: the first marker runs and the other two stay off until messages advance
		// them.
		sign1.start();
		sign2.turnOff();
		sign3.turnOff();

	}

	protected void initHandler()
	{
		super.initHandler();
		handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case HANDLER_ACT:
				{
					setSelected(msg.arg1);
				}
					break;

				case HANDLER_ERROR:
				{
					change2Error();
				}
					break;

				case HANDLER_MIC:
				{
					// This only acts when Constant.HAS_HEADSET is false. It opens the check
					// screen, pops the stacked activities except MonitorMainActivity_new, then
					// finishes, which also stops the analysis.
					if(!Constant.HAS_HEADSET)
					{
						Intent intent = new Intent();
						intent.setClass(context, MattessTestStepTwoActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
						ActivityStack.getScreenManager().popAllActivityExceptOne(MonitorMainActivity_new.class);
						finish();
					}
				}
					break;

				default:
					break;
				}
			}
		};
		// Registering with config lets code holding config post step, error and microphone
		// messages to this screen.
		config.setPillowTestHandler(handler);
	}

	/**
	 * Step 1 moves from the first to the second marker and cancels the timeout, so the 60 s limit
	 * only covers the first step. Step 2 moves to the third marker. Step 3 stops the analysis and
	 * shows success. Any other value is ignored.
	 */
	private void setSelected(int act)
	{
		if (act == 1)
		{
			sign1.stop();
			sign2.start();
			if (myTimer != null)
			{
				myTimer.cancel();
				myTimer = null;
			}
		} 
		else if (act == 2)
		{
			sign2.stop();
			sign3.start();
		}
		else if (act == 3)
		{
			sign3.stop();
			snoreTest.monitorStop();
			snoreTest.monitorDestory();
			change2Success();
		}
	}

	/**
	 * Hides the instructions and shows the success image, text and grade button. It then stores
	 * that the mattress test finished, sets the sleep monitor type to 4 and clears the first-open
	 * flag before sending the event.
	 */
	private void change2Success()
	{
		title.setVisibility(View.GONE);
		content1.setVisibility(View.GONE);
		content2.setVisibility(View.GONE);
		content_success.setVisibility(View.VISIBLE);
		success.setVisibility(View.VISIBLE);
		button.setVisibility(View.VISIBLE);
		button.setText(R.string.btn_grade);

		SharedPreferencesUtil.setMattessTestFinish(context, true);
		SharedPreferencesUtil.setSleepMonitorType(context, 4);
		SharedPreferencesUtil.setFirstOpenSleepMode(context, false);
		umengStatisticSend();
	}

	/**
	 * Turns the first marker off and swaps the texts to the head-pad error strings with a retry
	 * button. It also stops the analysis; change2Normal undoes all of this.
	 */
	private void change2Error()
	{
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

		snoreTest.monitorStop();
		snoreTest.monitorDestory();
	}

	/**
	 * Resets the markers and calls init again, which restarts the analysis and a new 60 s timeout.
	 * It then restores the test texts; content2 stays hidden and the button is invisible while the
	 * test runs.
	 */
	private void change2Normal()
	{
		sign1.start();
		sign2.turnOff();
		sign3.turnOff();
		
		init();
		title.setVisibility(View.GONE);
		content1.setVisibility(View.GONE);
		content2.setVisibility(View.GONE);
		button.setVisibility(View.INVISIBLE);
		title.setText(R.string.mattesstest_stepthree_title);
		content1.setText(R.string.mattesstest_stepthree_content);
		title.setVisibility(View.VISIBLE);
		content1.setVisibility(View.VISIBLE);
	}

	private class MyTimer extends CountDownTimer
	{

		public MyTimer(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		public void onTick(long millisUntilFinished)
		{
			
		}

		public void onFinish()
		{
			handler.sendEmptyMessage(HANDLER_ERROR);
		}
	}

	/**
	 * Reports one MNT_TEST event through MobclickAgent, with the value 3 under the same key.
	 */
	private void umengStatisticSend()
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("MNT_TEST", String.valueOf(3));
		MobclickAgent.onEvent(context, "MNT_TEST", map);
	}
}
