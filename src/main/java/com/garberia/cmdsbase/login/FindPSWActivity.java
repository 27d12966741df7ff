/*
 * Runs a password-recovery screen: the user enters an 11-digit phone number, requests an SMS
 * verification code, then submits that code and moves on to NewPSWActivity. Two text watchers keep
 * phone_Flag and identify_Flag in step with the two fields, and these flags decide whether the
 * title bar's next-step button and the request-code button are enabled. Each web call runs on a
 * worker thread, turns the JSON ret and err_code fields into a message code, and posts it through
 * sendMsg to the main-thread Handler, which dismisses the progress dialog and updates the UI. A
 * successful code request starts a 60-second countdown on the request button.
 */
package com.garberia.cmdsbase.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.AppConstant;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.data.DataCheckUtil;
import com.garberia.cmdsbase.util.dialog.MyProgressBarDialogUtil;
import com.garberia.cmdsbase.util.json.ReErrorCode;
import com.garberia.cmdsbase.util.myactivity.ActivityStack;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;
import com.garberia.cmdsbase.util.other.OMEToast;
import com.garberia.cmdsbase.util.thread.MyThread;
import com.garberia.cmdsbase.util.web.CheckNetwork;
import com.garberia.cmdsbase.util.web.HttpUtil;
import com.garberia.cmdsbase.util.web.WebServiceUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FindPSW界面 找回密码界面，用户忘记密码之后可以通过FindPSW找回密码
 */
@SuppressLint("NewApi")
public class FindPSWActivity extends BaseActivity {
	
	/** 获取验证码计时器 */
	private MyCountDownTimer timer;

	/** 获取短信验证码 */
	private Button identify;

	/** 输入的手机号 */
	private EditText phoneNum;

	/** 手机号编辑框的下划线 */
	private View phoneNum_line;

	/** 输入的验证码 */
	private EditText identifyNum;

	/** 验证码的下划线 */
	private View identifyNum_line;

	/** 标题中的下一步按钮 */
	private Button title_Right;

	/** 手机是否输入 */
	private boolean phone_Flag;

	/** 验证码是否输入 */
	private boolean identify_Flag;

	/** 当前的用户IP地址 */
	private String currentIP;

	/** 处理网络请求结果的message消息 */
	private Handler handler;
	
	/** 倒计时显示的文本text */
	private String timerTextString;
	
	/** 倒计时显示的文本单位 */
	private String timerUintString;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_findpsw);
		// The order matters: init creates the timer and reads the countdown strings, and
		// initTitlebar creates title_Right before loadView attaches watchers that call the
		// enable/disable helpers. initHandler must also run before any request, because sendMsg
		// posts to handler.
		init();
		initTitlebar();
		initView();
		initHandler();
		loadView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Removes any progress dialog that MyProgressBarDialogUtil still holds when the screen
		// comes back to the foreground.
		MyProgressBarDialogUtil.remove();
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling stops further onTick or onFinish callbacks from touching the button after the
		// activity is gone; timer is never null here because init creates it in onCreate.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	protected void init() {
		phone_Flag = false;
		identify_Flag = false;
		ActivityStack.getScreenManager().pushActivity(this);
		// The IP lookup runs in the background, so currentIP stays null until it finishes, and a
		// request made before then puts null in the request's ip entry.
		getIp();
		timerUintString = getResources().getString(R.string.user_verify_btn_reverify_unit);
		timerTextString = getResources().getString(R.string.user_verify_btn_reverify);
		// 60000 ms with a 1000 ms interval gives roughly one tick per second; a tick at 59500 ms
		// remaining shows 59 on the button.
		timer = new MyCountDownTimer(60000, 1000);
	}

	@Override
	protected void initView() {
		identify = (Button) findViewById(R.id.findpsw_get_indentify);
		phoneNum = (EditText) findViewById(R.id.findpsw_phone);
		phoneNum_line = findViewById(R.id.findpsw_phone_line);
		identifyNum = (EditText) findViewById(R.id.findpsw_identify);
		identifyNum_line = findViewById(R.id.findpsw_identify_line);
		// The request button stays disabled until the phone watcher sees exactly 11 characters.
		identify.setEnabled(false);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initTitlebar() {

		TitlebarUtil.showTitleName(this, R.string.findpsw_findpsw);
		TitlebarUtil.showIbLeft(this, R.drawable.title_back)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						anim = 2;
						finish();
					}
				});
		title_Right = TitlebarUtil.showBtnRight(this, R.string.nextstep);
		title_Right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = phoneNum.getText().toString();
				String code=identifyNum.getText().toString();
				// The checks run in order: phone empty, phone length not 11, code empty, and only
				// the first failure shows a toast. The length is measured on the untrimmed text,
				// while the request sends trimmed text.
				if(phone.length() == 0 || phone.equals("")){
					OMEToast.show(FindPSWActivity.this.context, R.string.findpsw_error_empty_phone);
				}
				else if(phone.length() != 11){
					OMEToast.show(FindPSWActivity.this.context, R.string.findpsw_error_length_phone);
				}
				else if(code.length() == 0 || code.equals("")){
					OMEToast.show(FindPSWActivity.this.context,R.string.findpsw_error_empty_identify);
				}
				
				else{
					if (CheckNetwork.checkNetwork(activity)) {
						// The code is sent as an int parsed from the trimmed field; when
						// checkNetwork returns false, no request is made.
						checkSMSVerifyCodeForForgotPWD(
								phoneNum.getText().toString().trim(),
								Integer.parseInt(identifyNum.getText()
										.toString().trim()));
					}
				}
			}
		});
		// Next stays disabled until both watchers have set their flags.
		title_Right.setEnabled(false);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initHandler() {
		super.initHandler();
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// Message codes: 1 means the code was verified, 0 means a code was sent, and 2000
				// means the code request failed locally. Any other value, including server
				// err_code values and 2001 from failed checks, reaches default and is shown
				// through ReErrorCode.
				switch (msg.what) {
				case 1:
					MyProgressBarDialogUtil.dismiss();
					// Phone and code are read again from the fields when the message is handled
					// and passed as the "Phone" String and "Code" Integer extras.
					Intent intent = new Intent(context, NewPSWActivity.class);
					intent.putExtra("Phone", phoneNum.getText().toString()
							.trim());
					intent.putExtra(
							"Code",
							Integer.valueOf(identifyNum.getText().toString()
									.trim()));
					startActivity(intent);
					overridePendingTransition(R.anim.in_righttoleft,
							R.anim.out_righttoleft);
					break;

				case 0:
					// The countdown starts only after the server confirms the code was sent; the
					// button was already disabled when it was tapped.
					timer.start();
					MyProgressBarDialogUtil.dismiss();
					break;
				
				case 2000:
					MyProgressBarDialogUtil.dismiss();
					// The request button is re-enabled with its active style so the user can try
					// again.
					identify.setEnabled(true);
					identify.setBackgroundResource(R.drawable.btn_findpsw_style);
					identify.setTextColor(getResources().getColorStateList(R.drawable.btn_text_drawable));
					OMEToast.show(context,R.string.findpsw_error_get_identify);
					break;

				// The default case also re-enables the request button, even when the failure came
				// from the verify call.
				default:
					identify.setEnabled(true);
					MyProgressBarDialogUtil.dismiss();
					identify.setEnabled(true);
					identify.setBackgroundResource(R.drawable.btn_findpsw_style);
					identify.setTextColor(getResources().getColorStateList(R.drawable.btn_text_drawable));
					OMEToast.show(
							context,
							ReErrorCode.reString(context, msg.what));
					break;
				}
			}

		};

	}

	@Override
	protected void loadView() {
		phoneNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// A focused field gets a white underline; losing focus switches it to textBlue2.
				if (hasFocus) {
					setLineBackGround(phoneNum_line, R.color.white);
				} else {
					setLineBackGround(phoneNum_line, R.color.textBlue2);
				}
			}
		});
		identifyNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					setLineBackGround(identifyNum_line, R.color.white);
				} else {
					setLineBackGround(identifyNum_line, R.color.textBlue2);
				}
			}
		});
		identify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = phoneNum.getText().toString();
				if(phone.length() == 0 || phone.equals("")){
					showToast(R.string.findpsw_error_empty_phone);
				}
				else if(phone.length() != 11){
					showToast(R.string.findpsw_error_length_phone);
				}else {
					if (CheckNetwork.checkNetwork(context)) {
						// Two layers of phone checks apply: the length must be 11, then
						// DataCheckUtil.isPhoneNumberValid must accept the number, otherwise
						// showTip is shown. The button is disabled right after the request starts,
						// so a second tap cannot send another request before the handler replies.
						if (DataCheckUtil.isPhoneNumberValid(phoneNum.getText().toString().trim())) {
						getSMSVerifyCodeForForgotPWD(
								phoneNum.getText().toString().trim(), currentIP);
						identify.setTextColor(getResources().getColor(R.color.hint_foreground_holo_light));
						identify.setEnabled(false);
						} else {
							showTip(R.string.user_register_phone_error);
						}
					}
				}
			
					
				}


		});
		phoneNum.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable arg0) {
				String phone = arg0.toString();
				// phone_Flag is true only for exactly 11 characters. Calling both helpers is
				// harmless, because each one checks both flags itself: disable acts only if a flag
				// is false, and enable acts only if both are true.
				if (phone.length() == 0 || phone.equals("")) {
					phone_Flag = false;
					setTitleRightButtonDisable();
				} else {
					if (phone.length() != 11) {
						phone_Flag = false;
						setTitleRightButtonDisable();
					} else {
						phone_Flag = true;
					}
				}
				setTitleRightButtonEnable();

				// On every edit, the request button's enabled state and style follow phone_Flag.
				if (phone_Flag) {
					identify.setEnabled(true);
					identify.setBackgroundResource(R.drawable.btn_findpsw_style);
					identify.setTextColor(getResources().getColorStateList(R.drawable.btn_text_drawable));
				} else {
					identify.setEnabled(false);
					identify.setBackgroundResource(R.drawable.btn_findpsw_disable);
					identify.setTextColor(getResources().getColor(R.color.hint_foreground_holo_light));
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

		});

		identifyNum.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable arg0) {
				String code = arg0.toString();
				// Any non-empty code sets identify_Flag; its length is not checked.
				if (code.length() == 0 || code.equals("")) {
					identify_Flag = false;
					setTitleRightButtonDisable();
				} else {
					identify_Flag = true;
				}
				setTitleRightButtonEnable();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

		});

	}

	/**
	 * 功能:获取验证码 方法:getSMSVerifyCodeForForgotPWD 输入:手机号,ip地址
	 * 输出:err_code,ret
	 */
	private void getSMSVerifyCodeForForgotPWD(final String phoneString,
			final String getNetIp) {
		try {
			MyProgressBarDialogUtil.show(this, R.string.processing);
			MyThread.startNewThread(new Runnable() {
				public void run() {

					try {
						HashMap<String, Object> map = new HashMap<String, Object>();
						// Sends phoneNumber, ip and appId to the GetSMSVerifyCodeForForgotPWD web
						// method.
						map.put("phoneNumber", phoneString);
						map.put("ip", getNetIp);
						map.put("appId", AppConstant.APPID);
						String resultStr = WebServiceUtils.callDotNetWS(
								"GetSMSVerifyCodeForForgotPWD", map);
						if (resultStr != null) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(resultStr);
								System.out.println("resultStr =" + resultStr);
								// getInt throws JSONException when a key is missing, which leads
								// to message 2000. For example, a reply with ret 1 and err_code 5
								// posts message 5, and the handler shows ReErrorCode's text for 5.
								int ret = jsonObject.getInt("ret");
								int errCode = jsonObject.getInt("err_code");
								if (ret == 0) {
									sendMsg(0, null);
								} else {
									sendMsg(errCode, null);
								}
							} catch (JSONException e5) {
								e5.printStackTrace();
								sendMsg(2000, null);
							}
						}

							else {
								// A null reply is treated like a parse failure and posts 2000.
								sendMsg(2000, null);
							}
						
					} catch (Exception e1) {
						e1.printStackTrace();
						sendMsg(2000, null);
					}


				}

			});
		} catch (Exception e) {
			// This outer catch only covers failures in showing the dialog or starting the thread;
			// no message is posted from here.
			e.printStackTrace();

		}

	}

	/**
	 * 功能:提交验证码 方法:checkSMSVerifyCodeForForgotPWD 参数:2个 输入:手机号,验证码
	 * 输出:err_code,ret
	 */
	private void checkSMSVerifyCodeForForgotPWD(final String phone, final int code) {

		try {
			MyProgressBarDialogUtil.show(this, R.string.processing);
			MyThread.startNewThread(new Runnable() {
				public void run() {

					try {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("phoneNumber", phone);
						// verifyCode goes into the map as a boxed int, not text.
						map.put("verifyCode", code);
						String resultStr = WebServiceUtils.callDotNetWS(
								"CheckSMSVerifyCodeForForgotPWD", map);
						if (resultStr != null) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(resultStr);
								int ret = jsonObject.getInt("ret");
								int errCode = jsonObject.getInt("err_code");
								

								if (ret == 0) {
									// ret 0 posts 1, which makes the handler open NewPSWActivity.
									sendMsg(1, null);
								}
								else {
									sendMsg(errCode, null);
								}

							} catch (JSONException e) {
								e.printStackTrace();
								// Parse and call failures post 2001, which has no case of its own
								// and falls to the handler's default branch.
								sendMsg(2001, null);
							}

						} else {
							sendMsg(2001, null);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
						sendMsg(2001, null);
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * 获取用户的IP地址
	 */
	private void getIp() {
		// When checkNetwork3 returns false, no lookup starts and currentIP stays null.
		if (CheckNetwork.checkNetwork3(FindPSWActivity.this)) {
			new Thread() {
				public void run() {
					try {
						// currentIP is written on this background thread and read later on the
						// main thread when the request button is tapped.
						currentIP = HttpUtil.GetNetIp(context);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}

	}

	/**
	 * 发送message
	 * 
	 * @param what
	 * @param Obj
	 */
	private void sendMsg(int what, String Obj) {
		// Message.obtain takes a pooled message; sendMsg is called from worker threads, and the
		// handler delivers to handleMessage on the thread that created it in initHandler.
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = Obj;
		handler.sendMessage(msg);
	}

	/**
	 * 使标题右边的下一步按钮可用
	 */
	private void setTitleRightButtonEnable() {
		// Next turns white and becomes enabled only when both the phone and code flags are true.
		if (phone_Flag && identify_Flag) {
			title_Right
					.setTextColor(getResources().getColor(R.color.white));
			title_Right.setEnabled(true);
		}

	}

	/**
	 * 使标题右边的下一步按钮不可用
	 */
	private void setTitleRightButtonDisable() {
		// Next is greyed out and disabled when either flag is false.
		if (!phone_Flag || !identify_Flag) {
			title_Right.setTextColor(getResources().getColor(
					R.color.hint_foreground_dark));
			title_Right.setEnabled(false);
		}

	}

	/**
	 * 设置编辑框下划线的背景
	 */
	private void setLineBackGround(View view, int id) {
		// View.setBackground exists from API 16, so older devices fall back to the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16) {
			view.setBackground(getResources().getDrawable(id));
		} else {
			view.setBackgroundDrawable(getResources().getDrawable(id));
		}
	}

	/**
	 * This inner timer drives the request button directly: it disables the button each tick and
	 * restores it when the countdown finishes.
	 */
	private class MyCountDownTimer extends CountDownTimer {


		private MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			identify.setEnabled(false);
			// The label joins the reverify text, the whole seconds left and the unit string.
			identify.setText(timerTextString + millisUntilFinished /1000 +timerUintString);
			identify.setBackgroundResource(R.drawable.btn_findpsw_disable);
			identify.setTextColor(getResources().getColor(R.color.hint_foreground_holo_light));

		}

		@Override
		public void onFinish() {
			identify.setEnabled(true);
			// onFinish restores the plain reverify label without a seconds count and re-enables
			// the button.
			identify.setText(R.string.user_verify_btn_reverify);
			identify.setBackgroundResource(R.drawable.btn_findpsw_style);
			identify.setTextColor(getResources().getColorStateList(R.drawable.btn_text_drawable));
		}
	}

}
