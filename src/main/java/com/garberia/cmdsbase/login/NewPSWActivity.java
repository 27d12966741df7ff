/*
 * Lets a user set a new password after a code check, using the phone number and integer code
 * passed in the starting Intent, then sends both to the "ChangePasswordForForgotPWD" web service.
 * The save button stays disabled until both password fields have text; two TextWatchers keep a
 * flag per field to track this. Tapping save checks the fields, shows a progress dialog and starts
 * a worker thread. The worker reports a result code through sendMsg to the Handler built in
 * initHandler, which shows the outcome and, on success, returns to LoginActivity.
 */
package com.garberia.cmdsbase.login;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garberia.cmdsbase.MainActivity;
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
import com.garberia.cmdsbase.util.web.WebServiceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新密码页面
 */
@SuppressLint("NewApi")
public class NewPSWActivity extends BaseActivity {

	/**
	 * Save button in the title bar. It starts disabled, is switched on and off by the text
	 * watchers, and can be enabled only while newPSW_Flag and insure_Flag are both true.
	 */
	private Button title_Right;

	//电话号码
	private String phone;

	//密码框
	private EditText newPSW, insure;

	/**
	 * Underline views below the two password fields, recolored by setLineBackGround when their
	 * field gains or loses focus.
	 */
	private View newPSW_line, insure_line;

	//编辑框是否改变的标志
	private boolean newPSW_Flag, insure_Flag;

	//验证码
	private int code;

	/**
	 * Call order matters: init reads the extras first, and initView must run before loadView
	 * because loadView attaches listeners to newPSW and insure, which stay null until
	 * findViewById. The save listener reads the fields only when tapped, so initTitlebar can run
	 * before initView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newpsw);
		//基础初始化
		init();
		initTitlebar();
		initView();
		// 初始化Handler
		initHandler();
		//加载activity布局
		loadView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//清除界面的Progressbar窗口
		MyProgressBarDialogUtil.remove();
	}

	/**
	 * 基础初始化
	 */
	@Override
	protected void init() {
		super.init();
		// getExtras() returns null when the Intent carries no extras, so the caller must supply
		// "Phone" and "Code". A missing "Code" makes getInt return 0.
		phone = getIntent().getExtras().getString("Phone");
		code = getIntent().getExtras().getInt("Code");
		//初始化标志
		newPSW_Flag = false;
		insure_Flag = false;
	}

	/**
	 * 标题栏初始化
	 */
	@Override
	@SuppressLint("NewApi")
	protected void initTitlebar() {
		TitlebarUtil.showTitleName(this, R.string.newpsw_newpsw);
		// The back icon opens the same leave-confirmation dialog as the hardware back key.
		TitlebarUtil.showIbLeft(this, R.drawable.title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

		title_Right = TitlebarUtil.showBtnRight(this, R.string.btn_save);
		title_Right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in a fixed order and only the first failure is shown: empty new
				// password, empty confirmation, mismatch, then the format check with bounds 6 and
				// 30. For example, "abc123" and "abc124" pass both empty checks but differ, so
				// only the not-same toast appears and no request is sent.
				String newPSW_str = newPSW.getText().toString();
				String insure_str = insure.getText().toString();
				// 确认密码框
				if (null == newPSW_str || newPSW_str.length() == 0 || newPSW_str.equals("")) {
					OMEToast.show(context, R.string.newpsw_error_empty_newpsw);
				} else {
					if (null == insure_str || insure_str.length() == 0 || insure_str.equals(""))
						OMEToast.show(context, R.string.newpsw_error_empty_insure);
					else {
						if (!newPSW_str.equals(insure_str)) {
							//两次密码输入不同
							OMEToast.show(context, R.string.newpsw_error_not_same_psw);
						} else {
							//检查密码格式
							if (DataCheckUtil.checkMainData(newPSW_str, 6, 30)) {
								changePasswordForForgotPWD(phone, code, newPSW_str);
							} else {
								OMEToast.show(context, R.string.user_error_password_combination_error);
							}
						}
					}
				}
			}
		});
		// Starts disabled so save cannot be tapped before both fields have text.
		title_Right.setEnabled(false);
	}

	/**
	 * 初始化
	 */
	@Override
	protected void initView() {
		super.initView();
		newPSW = (EditText) findViewById(R.id.newpsw_psw);
		newPSW_line = findViewById(R.id.newpsw_psw_line);
		insure = (EditText) findViewById(R.id.newpsw_insure);
		insure_line = findViewById(R.id.newpsw_insure_line);
	}

	/**
	 * 初始化Handler
	 */
	@Override
	protected void initHandler() {
		super.initHandler();
		// msg.what carries the codes sent from changePasswordForForgotPWD: 0 for success, 2000 for
		// a null or unparsable response, otherwise the server's err_code. Code 6 gets its own
		// fixed message instead of the ReErrorCode lookup.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 6:
					MyProgressBarDialogUtil.dismiss();
					//没有权限重置密码
					OMEToast.show(context, R.string.user_find_password_reset_password_failed_have_no_permission);
					break;
				//修改密码成功
				case 0:
					//关闭progress dialog,显示修改密码成功
					MyProgressBarDialogUtil.dismiss2Msg(R.string.user_find_password_reset_password_succeed);
					//回到登录页面
					postDelayed(new Runnable() {

						@Override
						public void run() {
							// Runs 1500 ms after the success message so the user can read it. It
							// then clears the activity stack, opens LoginActivity and finishes
							// this screen.
							ActivityStack.getScreenManager().popAllActivityExceptOne(null);
							Intent intent = new Intent(context, LoginActivity.class);
							startActivity(intent);
							anim = 2;
							finish();
						}
					}, 1500);

					break;

				// 请求失败
				case 2000:
					MyProgressBarDialogUtil.dismiss();
					OMEToast.show(context, R.string.newpsw_error_failed);
					break;

				default:
					// Any other server err_code is turned into display text by ReErrorCode.
					MyProgressBarDialogUtil.dismiss();
					//显示错误码对应的信息
					OMEToast.show(context, ReErrorCode.reString(context, msg.what));

					break;
				}
			}
		};
	}

	/**
	 * 加载activity布局
	 */
	@SuppressLint("NewApi")
	@Override
	protected void loadView() {
		super.loadView();

		//当newPSW获得或失焦时改变颜色
		newPSW.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			@SuppressLint("NewApi")
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					setLineBackGround(newPSW_line, R.color.white);

				} else {
					setLineBackGround(newPSW_line, R.color.textBlue2);

				}
			}
		});
		//当insure获得或失焦时改变颜色
		insure.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@SuppressLint("NewApi")
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					setLineBackGround(insure_line, R.color.white);

				} else {
					setLineBackGround(insure_line, R.color.textBlue2);

				}
			}
		});

		//newPSW输入有改变的标志的改变
		newPSW.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The flag records whether this field is non-empty. Disable runs only when the
				// field is empty, and enable runs after every change but acts only when both flags
				// are true. For example, typing "a" here while insure is empty sets newPSW_Flag
				// true, but insure_Flag is false, so the button stays disabled.
				String email = s.toString();
				if (email.length() == 0 || email.equals("")) {
					newPSW_Flag = false;
					setTitleRightButtonDisable();
				} else {
					newPSW_Flag = true;
				}
				setTitleRightButtonEnable();
			}
		});

		//insure输入有改变的标志的改变
		insure.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Mirrors the newPSW watcher for the confirmation field, updating insure_Flag.
				String email = s.toString();
				if (email.length() == 0 || email.equals("")) {
					insure_Flag = false;
					setTitleRightButtonDisable();
				} else {
					insure_Flag = true;
				}
				setTitleRightButtonEnable();
			}
		});
	}

	/**
	 * 发送改密码请求
	 * @param phone
	 * @param code
	 * @param password
	 */
	private void changePasswordForForgotPWD(final String phone, final int code, final String password) {
		try {
			// The progress dialog is shown on the UI thread before the worker starts. The handler
			// dismisses it when a result code arrives.
			MyProgressBarDialogUtil.show(this, R.string.saving);
			//请求修改密码Json包
			MyThread.startNewThread(new Runnable() {

				@Override
				public void run() {
					try {
						// The request sends the phone, new password, the int code from the Intent
						// and the app id as separate parameters.
						Map<String, Object> params = new HashMap<String, Object>();
						//电话号码
						params.put("phoneNumber", phone);
						Log.d("changePasswordForForgotPWD::phoneNumber", phone);
						//新密码
						params.put("newPassword", password);
						//验证码
						params.put("verifyCode", code);

						// appid
						params.put("appId", AppConstant.APPID);

						// 发送修改密码请求
						String resultStr = WebServiceUtils.callDotNetWS("ChangePasswordForForgotPWD",
								params);

						// A null response from callDotNetWS is reported as the local failure code
						// 2000.
						if (null != resultStr) {
							try {
								JSONObject resultJson = new JSONObject(resultStr);
								System.out.println("resultStr =" + resultStr);
								int ret = resultJson.getInt("ret");
								int err_code = resultJson.getInt("err_code");

								// Success depends only on ret being 0. Both "ret" and "err_code"
								// must be present, or getInt throws JSONException and local code
								// 2000 is sent.
								if (ret == 0) {
									// 修改密码成功
									sendMsg(0, null);
								} else {
									//发送修改失败的消息
									sendMsg(err_code, null);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								//发送修改失败的消息
								sendMsg(2000, null);
							}
						} else {
							//发送修改失败的消息
							sendMsg(2000, null);
						}
					} catch (Exception e) {
						// Other exceptions in the worker are only logged and no code is sent.
						Log.e("changePasswordForForgotPWD", "e.getMessagexx():" + e.getMessage());
						e.printStackTrace();
					}
				}
			});

		} catch (Exception e) {
			Log.e("changePasswordForForgotPWD", "e.getMessagexx():" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 当两个输入框都有输入时，才允许按下按钮。
	 */
	private void setTitleRightButtonEnable() {
		// Both flags must be true. A single non-empty field leaves the button as it was.
		if (newPSW_Flag && insure_Flag) {
			title_Right.setTextColor(getResources().getColor(R.color.white));
			title_Right.setEnabled(true);
		}
	}

	/**
	 * 有输入框为空时，不允许按下按钮。
	 */
	private void setTitleRightButtonDisable() {
		// Acts when either flag is false, greying the text and disabling the button.
		if (!newPSW_Flag || !insure_Flag) {
			title_Right.setTextColor(getResources().getColor(R.color.hint_foreground_dark));
			title_Right.setEnabled(false);
		}
	}

	/**
	 * 抛出选择Dialog
	 */
	private void showDialog() {
		// Leave-confirmation dialog. Cancel only dismisses it, while OK leaves for the login
		// screen.
		MyDialog.Builder builder = new MyDialog.Builder(context);
		// 设置Title
		builder.setTitle(R.string.dialog_title_newpswout);
		// 取消，关闭Dialog
		builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 关闭对话框
				dialog.dismiss();
			}
		});

		// 跳转到登录页面
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Pops activities through ActivityStack twice, first keeping MainActivity and then
				// with null. Only after that is LoginActivity started and this screen finished.
				ActivityStack.getScreenManager().popAllActivityExceptOne(MainActivity.class);
				// 关闭对话框
				dialog.dismiss();
				// 清空Stack，跳转到LoginPage页面
				ActivityStack.getScreenManager().popAllActivityExceptOne(null);
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
				anim = 2;
				finish();
			}
		});
		builder.create().show();
	}

	/**
	 * 设置edittext的下划线颜色
	 */
	@SuppressLint("NewApi")
	private void setLineBackGround(View item, int resid) {
		// View.setBackground exists from API 16. Older devices fall back to setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16) {
			item.setBackground(getResources().getDrawable(resid));
		} else {
			item.setBackgroundDrawable(getResources().getDrawable(resid));
		}
	}

	/**
	 * Returns true for every key, so all key presses stop here. Back opens the confirmation dialog
	 * instead of closing the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			showDialog();
		}
		return true;
	}
}
