/*
 * Runs the first step of phone registration: the user enters an 11-digit number, asks for an SMS
 * code, types it in and submits it for checking before moving on to SetPSWActivity. Both server
 * calls run on worker threads through MyThread. Each builds a parameter map for
 * WebServiceUtils.callDotNetWS, reads `ret` and `err_code` from the JSON reply, and reports back
 * only through sendMsg, so all UI changes happen in the Handler. Two flags set by text watchers
 * control the title bar's next button. A 60-second countdown, started only after a successful
 * send, locks the request button until it may be pressed again.
 */
package com.garberia.cmdsbase.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.AppConstant;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.data.DataCheckUtil;
import com.garberia.cmdsbase.util.dialog.MyDialog;
import com.garberia.cmdsbase.util.dialog.MyProgressBarDialogUtil;
import com.garberia.cmdsbase.util.json.ReErrorCode;
import com.garberia.cmdsbase.util.myactivity.ActivityStack;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;
import com.garberia.cmdsbase.util.other.OMEToast;
import com.garberia.cmdsbase.util.thread.MyThread;
import com.garberia.cmdsbase.util.web.CheckNetwork;
import com.garberia.cmdsbase.util.web.HttpUtil;
import com.garberia.cmdsbase.util.web.WebServiceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class RegistActivity extends BaseActivity {

    private Button   identify;         // 获取验证码。

    private EditText phoneNum;         // 手机号码。
    private View     phoneNum_line;

    private EditText identifyNum;      // 验证码。
    private View     identifyNum_line;

    private Button   title_Right;      // 下一步。
    /**
     * Set to true by the phone watcher only when the text is exactly 11 characters long. Together
     * with identify_Flag, it decides whether the next button is enabled.
     */
    private boolean  phone_Flag;       // 手机有没有输入的Flag。
    private boolean  identify_Flag;    // 验证码有没有输入的Flag。

    /**
     * Holds the trimmed number captured when the code is requested. The next button passes this
     * value, not the field's current text, to the verification call and then to SetPSWActivity.
     */
    private String   phoneNumber;      // 手机号码。
    /**
     * Filled in on a worker thread by getIp and sent with the code request. It stays null if the
     * network check fails, the lookup throws, or the lookup has not finished yet.
     */
    private String   currentIP;        // 当前IP地址。
    /**
     * Parsed from the code field when next is pressed, and sent as an Intent extra when
     * verification succeeds.
     */
    private int      verifyCode;       // 验证码。

    private String   timerUintString;  // 验证码读秒单位内容
    private String   timerTextString;  // 验证码读秒提示内容

    // 验证码读秒秒数Timer。
    private MyCountDownTimer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpsw);
        init();
        getIp();
        // initTitlebar must run before loadView, because the text watchers call the enable and
        // disable helpers, which use title_Right. initView must also run before loadView, which
        // attaches listeners to the views it finds.
        initTitlebar();
        initView();
        loadView();
        // `new Handler()` called here binds to the main thread's Looper, so messages sent from
        // worker threads are handled on the UI thread.
        initHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();
    	Log.e("RegistActivity", "onResume: ");
	
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks, so onTick and onFinish do not touch the button after the
        // activity is destroyed. The timer is created in init, so it is non-null here.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * 变量初始化。
     */
    @Override
    protected void init() {
        super.init();

        ActivityStack.getScreenManager().pushActivity(this);        
        phone_Flag = false;
        identify_Flag = false;
        // These strings are read once, so each onTick only joins the prefix, the remaining seconds
        // and the unit.
        timerUintString = getResources().getString(R.string.user_verify_btn_reverify_unit);
        timerTextString = getResources().getString(R.string.user_verify_btn_reverify);
        // 生成验证码Timer对象。
        timer = new MyCountDownTimer(60000, 1000);
    }

    /**
     * 头标题栏设定。
     */
    @Override
    @SuppressLint("NewApi")
    protected void initTitlebar() {
        super.initTitlebar();

        TitlebarUtil.showTitleName(this, R.string.register_register);

        // 返回按钮。
        TitlebarUtil.showIbLeft(this, R.drawable.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anim = 2;
                finish();
            }
        });

        // 下一步按钮。
        title_Right = TitlebarUtil.showBtnRight(this, R.string.nextstep);
        title_Right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure, each with its own toast:
                // empty phone, then a length other than 11, then an empty code.
                String phoneNumString = phoneNum.getText().toString();
                String identifyNumString = identifyNum.getText().toString();
                // 手机号码检测。
                if ((phoneNumString.length() == 0) || phoneNumString.equals("")) {
                    showToast(R.string.findpsw_error_empty_phone);
                    return;
                }
                if (phoneNumString.length() != 11) {
                    showToast(R.string.findpsw_error_length_phone);
                    return;
                }

                if ((identifyNumString.length() == 0) || identifyNumString.equals("")) {
                    showToast(R.string.findpsw_error_empty_identify);
                    return;
                }
                try {
                    // Integer.valueOf throws for non-digit text or numbers beyond int range, such
                    // as "12a4" or "99999999999", and the catch shows the unknown-code toast
                    // without calling the server. Leading zeros are dropped, so "0123" becomes
                    // 123.
                    verifyCode = Integer.valueOf(identifyNum.getText().toString());
                    checkVerityCode(phoneNumber, verifyCode);
                } catch (Exception e) {
                    showToast(R.string.findpsw_error_unknow_identify);
                    e.printStackTrace();
                }
                return;
            }
        });
        // The button starts disabled and only the text watchers turn it on, once both flags are
        // true.
        title_Right.setEnabled(false);
    }

    /**
     * 控件初始化。
     */
    @Override
    protected void initView() {
        super.initView();

        identify = (Button) findViewById(R.id.findpsw_get_indentify);

        phoneNum = (EditText) findViewById(R.id.findpsw_phone);
        phoneNum_line = findViewById(R.id.findpsw_phone_line);
        identifyNum = (EditText) findViewById(R.id.findpsw_identify);
        identifyNum_line = findViewById(R.id.findpsw_identify_line);
        
        // Stays disabled until the phone watcher sees 11 characters.
        identify.setEnabled(false);
    }

    @SuppressLint("NewApi")
    @Override
    protected void loadView() {
        super.loadView();

        // Each underline turns white while its field has focus and textBlue2 when focus leaves.
        phoneNum.setOnFocusChangeListener(new View.OnFocusChangeListener() { // 设置焦点
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setLineBackGround(phoneNum_line, R.color.white);
                } else {
                    setLineBackGround(phoneNum_line, R.color.textBlue2);
                }
            }
        });

        identifyNum.setOnFocusChangeListener(new View.OnFocusChangeListener() { // 设置焦点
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
                phoneNumber = phoneNum.getText().toString().trim();
                // Needs a network connection and a non-empty field. processingData checks the
                // untrimmed text, so input made only of spaces passes here and is left to
                // isPhoneNumberValid.
                if (CheckNetwork.checkNetwork(activity) && processingData(phoneNum)) {
                    boolean s = DataCheckUtil.isPhoneNumberValid(phoneNumber);
                    if (s) {
                        getVerifyCode(phoneNumber, currentIP);
                        identify.setTextColor(getResources().getColor(R.color.hint_foreground_holo_light));
                        // Disabled at once so the request cannot be repeated while the call runs.
                        // The Handler re-enables it on code 25 or the default branch; after a
                        // successful send, the countdown's onFinish does.
                        identify.setEnabled(false);
                    } else {
                        showTip(R.string.user_register_phone_error);
                    }
                }
            }
        });

        phoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit recomputes phone_Flag from scratch. setTitleRightButtonEnable then
                // runs every time but acts only when both flags are true. So 10 characters leave
                // next disabled, while 11 characters with a code already typed enable it.
                String phoneNumString = s.toString();
                if ((phoneNumString.length() == 0) || phoneNumString.equals("")) {
                    phone_Flag = false;
                    setTitleRightButtonDisable();
                } else {
                    if (phoneNumString.length() != 11) {
                        phone_Flag = false;
                        setTitleRightButtonDisable();
                    } else {
                        phone_Flag = true;
                    }
                }
                setTitleRightButtonEnable();
                // The request button's enabled state, background and text colour follow
                // phone_Flag: active drawable and colour-state-list text for a valid length,
                // disabled drawable and hint colour otherwise.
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
        });

        identifyNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty code sets identify_Flag. Whether it is numeric is checked only
                // when next is pressed.
                String phoneNumString = s.toString();
                if ((phoneNumString.length() == 0) || phoneNumString.equals("")) {
                    identify_Flag = false;
                    setTitleRightButtonDisable();
                } else {
                    identify_Flag = true;
                }
                setTitleRightButtonEnable();
            }
        });
    }

    @Override
    protected void initHandler() {
        super.initHandler();
        handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                Log.v("RegistActivity", "msg.what::" + msg.what);
                // Codes 0 and 6000 are the success values chosen by checkVerityCode and
                // getVerifyCode. Every other value is either the server's err_code or the 2000
                // fallback that both request methods send on parse failures, empty replies or
                // exceptions.
                switch (msg.what) {
                    case 0 : // 验证成功
                        MyProgressBarDialogUtil.dismiss();                        
                        // post runs the navigation after the current message has been handled. It
                        // passes the same phoneNumber and verifyCode that were just verified.
                        post(new Runnable() {
                            public void run() {
                                Intent intent = new Intent(RegistActivity.this.context, SetPSWActivity.class);
                                intent.putExtra("PhoneNumber", phoneNumber);
                                intent.putExtra("VerifyCode", verifyCode);
                                RegistActivity.this.startActivity(intent);
                                anim = 1;
                                finish();
                            }
                        });    
                        break;
                    case 25 : // 手机号码已注册。  
                    	MyProgressBarDialogUtil.dismiss();
                        identify.setEnabled(true);
                        identify.setBackgroundResource(R.drawable.btn_findpsw_style);
                        identify.setTextColor(getResources().getColorStateList(R.drawable.btn_text_drawable));
                        // The request button was re-enabled above, so the user can either enter
                        // another number or take the dialog's login option.
                        showCustomDialog(RegistActivity.this.context, R.string.user_error_verify_phone_regesited_error);
                        break;
                    case 6000 : // 发送验证码。
                    	MobclickAgent.onEvent(context, "REG_VERIFY");
                        // The countdown starts only here, after the server has accepted the send.
                        timer.start();
                        MyProgressBarDialogUtil.dismiss();
                        OMEToast.show(context, R.string.findpsw_sending_identify);
                        break;
                    default :
                        MyProgressBarDialogUtil.dismiss();
                        identify.setEnabled(true);
                        identify.setBackgroundResource(R.drawable.btn_findpsw_style);
                        identify.setTextColor(getResources().getColorStateList(R.drawable.btn_text_drawable));
                        // The default branch restores the request button and lets ReErrorCode turn
                        // the numeric code into a message.
                        OMEToast.show(context, ReErrorCode.reString(context, msg.what));
                        break;
                }
            }
        };
    }

    private void getIp() {
        // If checkNetwork3 returns false, no lookup is started and currentIP stays null.
        if (CheckNetwork.checkNetwork3(this)) {
            MyThread.startNewThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The lookup runs on a worker thread and writes the field directly.
                        // Nothing waits for it to finish.
                        currentIP = HttpUtil.GetNetIp(context);
                        System.out.println("getIp currentIP=" + currentIP);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 数据处理(非空验证），返回
     */
    private Boolean processingData(EditText view) {
        // Returns true for any non-empty text, including text made only of spaces, because nothing
        // is trimmed.
        if (view.getText().toString().length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 当手机号码已经注册时，显示专用的顶层Dialog，提示去登录页面登录。
     */
    private void showCustomDialog(Context context, int content) {
        MyDialog.Builder builder = new MyDialog.Builder(context);
        builder.create();
        builder.setTitle(content);
		builder.setPositiveButton(R.string.user_register_dialog_btn_login, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Login opens LoginActivity and finishes this screen. Cancel only closes the
				// dialog and leaves the registration screen open.
				Intent intent = new Intent(RegistActivity.this, LoginActivity.class);
				startActivity(intent);
				dialog.dismiss();
				anim = 2;
				finish();
			}
		});
        builder.setNegativeButton(R.string.user_register_dialog_btn_cancel, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
    
    /**
	 * 获取手机验证码方法
	 * 
	 */
	private void getVerifyCode(String ph, String ip) {
		final String phone = ph;
		final String ip2 = ip;
		// A new map is made for each call. Only one failure branch can run per call, so each
		// analytics event carries the single key that branch adds.
		HashMap err_map = new HashMap();
		try {
		    // The progress dialog is shown here on the calling thread, and every Handler branch
		    // dismisses it.
		    MyProgressBarDialogUtil.show(this, R.string.processing);
			MyThread.startNewThread(new Runnable() {
				public void run() {
					try {
						HashMap hmRequest = new HashMap();
						hmRequest.put("phoneNumber", phone);
						hmRequest.put("ip", ip2);
						hmRequest.put("appId", AppConstant.APPID);
						// The request carries the phone number, the current IP (possibly null) and
						// the app id.
						String resultStr = WebServiceUtils.callDotNetWS("GetSMSVerifyCodeForRegister", hmRequest);
						System.out.println("GetSMSVerifyCodeForRegister::resultStr =" + resultStr);
						if (resultStr != null) {
							try {
								JSONObject jsonObject = new JSONObject(resultStr);
								// getInt throws JSONException when `ret` or `err_code` is missing
								// or cannot be converted to int; that case ends in the 2000
								// branch.
								int ret = jsonObject.getInt("ret");
								int err_code = jsonObject.getInt("err_code");
								// A ret of 0 maps to 6000, so the Handler starts the countdown.
								// Any other ret forwards err_code itself, for example 25, which
								// the Handler treats as an already-registered number.
								if (ret == 0) {
									sendMsg(6000);
								} else
									sendMsg(err_code);
							} catch (JSONException e) {
								err_map.put("json解析错误", "1000006");
								MobclickAgent.onEvent(context, "getVerifyCode", err_map);
								showToast("json解析错误：" + resultStr);
								e.printStackTrace();
								sendMsg(2000);
							}
						} else {
							err_map.put("服务器返回为空", "1000007");
							MobclickAgent.onEvent(context, "getVerifyCode", err_map);
							showToast("服务器返回为空");
							sendMsg(2000);
						}
					} catch (Exception e) {
						e.printStackTrace();
						err_map.put("APP输入逻辑错误", "1000008");
						MobclickAgent.onEvent(context, "getVerifyCode", err_map);
						showToast("APP输入逻辑错误");
						sendMsg(2000);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			showToast("线程出错");
			err_map.put("线程出错", "1000009");
			MobclickAgent.onEvent(context, "getVerifyCode", err_map);
			sendMsg(2000);
		}
	}
	
	/**
     * 检验验证码
     */
    private void checkVerityCode(String phoneString, final int verifyCode) {
        final String ph = phoneString;
        try {
        	MyProgressBarDialogUtil.show(this, R.string.processing);
            MyThread.startNewThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HashMap hmRequest = new HashMap();
                        hmRequest.put("phoneNumber", ph);
                        // verifyCode is boxed into the map as an Integer.
                        hmRequest.put("verifyCode", verifyCode);
                        String resultStr = WebServiceUtils.callDotNetWS("CheckSMSVerifyCodeForRegister", hmRequest);
                        System.out.println("CheckSMSVerifyCodeForRegister::resultStr =" + resultStr);
                        if (resultStr != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(resultStr);
                                int ret = jsonObject.getInt("ret");
                                int err_code = jsonObject.getInt("err_code");
                                // A ret of 0 sends 0, which the Handler treats as verified and
                                // navigates on; any other ret forwards err_code.
                                if (ret == 0) {
                                    sendMsg(0);
                                } else
                                    sendMsg(err_code);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                sendMsg(2000);
                            }
                        } else {
                            sendMsg(2000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendMsg(2000);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            sendMsg(2000);
        }
    }
    /**
     * 发送消息
     * 
     * @param msgWhat
     *            消息标志位
     */
    @Override
    public void sendMsg(int msgWhat) {
        // 制造一个消息
        android.os.Message msg = android.os.Message.obtain();
        msg.what = msgWhat;
        // sendMessage from a worker thread queues the message on the Handler's main-thread Looper.
        // handleMessage reads only `what`.
        handler.sendMessage(msg);
    }

    // 请求验证码重新发送的读秒Timer。
    private class MyCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture
         *            总时长，毫秒。
         * @param countDownInterval
         *            时间间隔。
         */
        private MyCountDownTimer(long millisInFuture, long countDownInterval) {
            // Built in init with 60000 ms in total and 1000 ms between ticks.
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            identify.setEnabled(false);
            // Remaining seconds come from integer division: 59400 ms gives 59, so the label reads
            // prefix + 59 + unit.
            identify.setText(timerTextString + millisUntilFinished / 1000 + timerUintString);
            identify.setBackgroundResource(R.drawable.btn_findpsw_disable);
            identify.setTextColor(getResources().getColor(R.color.hint_foreground_holo_light));
        }

        @Override
        public void onFinish() {
            identify.setEnabled(true);
            // The label switches to the re-send text from the same resource used as the tick
            // prefix, and the button becomes active again.
            identify.setText(R.string.user_verify_btn_reverify);
            identify.setBackgroundResource(R.drawable.btn_findpsw_style);
            identify.setTextColor(getResources().getColorStateList(R.drawable.btn_text_drawable));
        }
    }

    /**
     * 当手机号码和验证码均已输入时，设置右侧"下一步"按钮可用。
     */
    private void setTitleRightButtonEnable() {
        // Acts only when both flags are true; otherwise it leaves the button as it is.
        if (phone_Flag && identify_Flag) {
			title_Right.setTextColor(getResources().getColor(R.color.white));
			title_Right.setEnabled(true);
        }
    }

    /**
     * 当手机号码或验证码未输入时，设置右侧"下一步"按钮不可用。
     */
    private void setTitleRightButtonDisable() {
        // Acts when either flag is false, greying the text and disabling the button.
        if (!phone_Flag || !identify_Flag) {
			title_Right.setTextColor(getResources().getColor(R.color.hint_foreground_dark));
			title_Right.setEnabled(false);
        }
    }

    /**
     * 改变下划线的颜色。
     * 
     * @param v
     *            下划线控件。
     * @param id
     *            要改变的颜色。
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void setLineBackGround(View v, int id) {
        // View.setBackground exists from API 16. Older versions fall back to setBackgroundDrawable
        // with the same drawable.
        if (Build.VERSION.SDK_INT >= 16) {
            v.setBackground(getResources().getDrawable(id));
        } else {
            v.setBackgroundDrawable(getResources().getDrawable(id));
        }
    }
}
