/*
 * Lets a user who has just verified a phone number choose a password, then finishes registration
 * with it. onCreate reads the phone number from the launching intent and starts a background
 * lookup of the network IP. It then builds the title bar, binds the two password fields and
 * installs the handler. Two text watchers keep newPSW_Flag and insure_Flag set only while both
 * fields are non-empty and equal, and the title bar's finish button is enabled just then. Tapping
 * finish calls the Register web service on a worker thread, and its result code comes back through
 * sendMsg to the handler, which shows success, an already-registered prompt or an error.
 */
package com.garberia.cmdsbase.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import com.garberia.cmdsbase.util.web.CheckNetwork;
import com.garberia.cmdsbase.util.web.HttpUtil;
import com.garberia.cmdsbase.util.web.WebServiceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPassWordActivity extends BaseActivity {

	private Button title_Right;
	private EditText newPSW, insure;
	private View newPSW_line, insure_line;

	/**
	 * phoneNumber comes from the "PhoneNumber" intent extra. currentIP is filled by getIp's
	 * background thread and stays null until that lookup returns, so an early submit sends a null
	 * ip.
	 */
	private String phoneNumber, currentIP;
	/**
	 * Written by the two text watchers; the finish button is enabled only when both are true.
	 */
	private boolean newPSW_Flag, insure_Flag;
	/**
	 * Both field texts are captured when finish is tapped, but only is is sent as the password.
	 */
	private String np, is;
	private Activity activity;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpsw);
		// init runs first so phoneNumber and the IP lookup are ready, and initView must run before
		// loadView because loadView attaches listeners to the fields it finds.
		init();
		initTitlebar();
		initView();
		loadView();
		initHandler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyProgressBarDialogUtil.remove();
	}

	protected void init() {
		super.init();
		activity = SetPassWordActivity.this;
		// Any exception while reading the extra is swallowed, leaving phoneNumber null.
		try {
			if (getIntent() != null) {
				phoneNumber = getIntent().getStringExtra("PhoneNumber");
			}
		} catch (Exception e) {
		}
		getIp();
	}

	@SuppressLint("NewApi")
	protected void initTitlebar() {
		super.initTitlebar();
		TitlebarUtil.showTitleName(this, R.string.setpsw_setpsw);
		// The back arrow asks for confirmation through showDialog rather than closing the screen
		// at once.
		TitlebarUtil.showIbLeft(SetPassWordActivity.this, R.drawable.title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

		title_Right = TitlebarUtil.showBtnRight(this, R.string.btn_finish);
		// The dimmed white30 colour marks the disabled state, the same colour
		// setTitleRightButtonDisable uses.
		title_Right.setTextColor(getResources().getColor(R.color.white30));
		title_Right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				np = newPSW.getText().toString();
				is = insure.getText().toString();
				// The confirmation text must pass DataCheckUtil.checkMainData with bounds 6 and 30
				// before anything is sent.
				if (DataCheckUtil.checkMainData(is, 6, 30) == false) {
					showToast(R.string.user_error_password_combination_error);
				} else if (DataCheckUtil.checkMainData(is, 6, 30) == false) {
					showToast(R.string.user_error_password_combination_error);
				} else {
					// If the first network check fails nothing is shown here; if only
					// checkNetwork3 fails, a toast asks the user to check the connection.
					if (CheckNetwork.checkNetwork(activity)) {
						if (CheckNetwork.checkNetwork3(context)) {
							registByPhone(phoneNumber, is, currentIP);
						} else {
							OMEToast.show(context, R.string.checknet_login);
						}
					}
				}
			}
		});
		// Starts disabled until the watchers see two equal, non-empty entries.
		title_Right.setEnabled(false);
	}

	protected void initView() {
		super.initView();
		newPSW = (EditText) findViewById(R.id.setpsw_psw);
		newPSW_line = findViewById(R.id.setpsw_psw_line);
		insure = (EditText) findViewById(R.id.setpsw_insure);
		insure_line = findViewById(R.id.setpsw_insure_line);
	}

	@SuppressLint("NewApi")
	protected void loadView() {
		super.loadView();
		// A focused field's underline turns white and goes back to white30 when focus leaves.
		newPSW.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					setLineBackGround(newPSW_line, R.color.white);
				} else {
					setLineBackGround(newPSW_line, R.color.white30);
				}
			}
		});
		insure.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					setLineBackGround(insure_line, R.color.white);
				} else {
					setLineBackGround(insure_line, R.color.white30);
				}
			}
		});
		newPSW.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				String insuretext = insure.getText().toString();
				// Example: new "abc123" with confirmation "abc123" sets both flags true, while
				// "abc12" clears newPSW_Flag and disables the button.
				if (text.length() != 0 && !text.equals("")) {
					if (!text.equals(insuretext)) {
						newPSW_Flag = false;
						setTitleRightButtonDisable();
					} else if (text.equals(insuretext)) {
						newPSW_Flag = true;
						insure_Flag = true;
					} else {
						newPSW_Flag = true;
					}
				} else {
					newPSW_Flag = false;
					setTitleRightButtonDisable();
				}
				// Called after every branch, but it only acts when both flags are true, so it
				// never undoes a disable made just above.
				setTitleRightButtonEnable();
			}
		});
		insure.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				String InsureText = s.toString();
				String newPSWTeext = newPSW.getText().toString();
				// An empty confirmation or one that differs from the new password clears
				// insure_Flag; a match sets both flags, because either field can be the last one
				// edited.
				if (InsureText.length() == 0 || InsureText.equals("")) {
					insure_Flag = false;
					setTitleRightButtonDisable();
				} else if (!newPSWTeext.equals(InsureText)) {
					insure_Flag = false;
					setTitleRightButtonDisable();
				} else if (newPSWTeext.equals(InsureText)) {
					newPSW_Flag = true;
					insure_Flag = true;
				} else {
					insure_Flag = true;
				}
				setTitleRightButtonEnable();
			}
		});
	}

	protected void initHandler() {
		super.initHandler();
		// Receives the codes that registByPhone passes to sendMsg: 0 for success, a server
		// err_code, or 2000 for a local failure.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// On success an analytics event is logged, this activity is pushed on the
				// ActivityStack and the progress dialog is dismissed with a success message.
				case 0:
					MobclickAgent.onEvent(context, "REG_SETPWD");
					ActivityStack.getScreenManager().pushActivity(activity);
					MyProgressBarDialogUtil.dismiss2Msg(R.string.register_regist_succed);
					// The 1500 ms delay lets the success message be seen before the confirmation
					// dialog appears.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							showSuccessDialog();
						}
					}, 1500);
					break;
				// Code 25 closes every activity except MainActivity and offers a dialog to go to
				// login, under the phone-already-registered message.
				case 25:
					MyProgressBarDialogUtil.dismiss();
					ActivityStack.getScreenManager().popAllActivityExceptOne(MainActivity.class);
					showCustomDialog(context, R.string.user_error_verify_phone_regesited_error);
					break;
				// 2000 gets the same handling as any other code, with ReErrorCode turning the code
				// into the toast text.
				case 2000:
					MyProgressBarDialogUtil.dismiss2Msg(R.string.register_regist_failed);
					OMEToast.show(context, ReErrorCode.reString(context, msg.what));
					break;
				default:
					MyProgressBarDialogUtil.dismiss2Msg(R.string.register_regist_failed);
					OMEToast.show(context, ReErrorCode.reString(context, msg.what));
					break;
				}
			}
		};
	}

	/**
	 * Confirming the dialog clears the activity stack down to MainActivity, opens LoginActivity
	 * and finishes this screen, with anim set to 2.
	 */
	private void showSuccessDialog() {
		MyDialog.Builder dialog = new MyDialog.Builder(context);
		dialog.setTitle(R.string.register_email_success);
		dialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ActivityStack.getScreenManager().popAllActivityExceptOne(MainActivity.class);
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
				anim = 2;
				finish();
			}
		});
		dialog.create().show();
	}

	/**
	 * Shows a saving dialog, then does the network call on a MyThread worker so the UI thread is
	 * not blocked. Results go only through sendMsg.
	 */
	public void registByPhone(final String phone, final String password, final String getNetIp) {
		try {
			MyProgressBarDialogUtil.show(this, R.string.saving);
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					try {
						String infoJson = null;
						String resultStr = null;
						HashMap<String, Object> map = new HashMap<String, Object>();
						// The request JSON carries type 3, the app id, the phone under the "email"
						// key, the password, the ip and language "en". It is sent as the single
						// "dataJson" property.
						map.put("type", 3);
						map.put("appid", AppConstant.APPID);
						map.put("email", phone);
						map.put("password", password);
						map.put("ip", getNetIp);
						map.put("language", "en");
						JSONObject jsonObject = new JSONObject(map);
						infoJson = jsonObject.toString();
						HashMap<String, String> properties = new HashMap<String, String>();
						properties.put("dataJson", infoJson);
						Log.v("test4444", "WebService 开始执行！");
						resultStr = WebServiceUtils.callDotNetWS("Register", properties);
						Log.v("test4444", "resultStr=" + resultStr);
						if (resultStr != null) {
							try {
								JSONObject obj = new JSONObject(resultStr);
								System.out.println("resultStr =" + resultStr);
								// A missing "ret" or "err_code" makes getInt throw JSONException,
								// which is reported as 2000.
								int ret = obj.getInt("ret");
								int err_code = obj.getInt("err_code");
								// ret 0 means success; otherwise the server's err_code is passed
								// on unchanged for the handler to switch on.
								if (ret == 0) {
									sendMsg(0);
								} else {
									sendMsg(err_code);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								sendMsg(2000, null);
							}
						} else {
							sendMsg(2000, null);
						}
					} catch (Exception e) {
						Log.e("registByPhone", "e.getMessagexx():" + e.getMessage());
						e.printStackTrace();
						sendMsg(2000, null);
					}
				}
			};
			MyThread.startNewThread(runnable);
		} catch (Exception e) {
			Log.e("registByPhone", "e.getMessagexx():" + e.getMessage());
			e.printStackTrace();
			sendMsg(2000, null);
		}
	}

	private void getIp() {
		// The lookup runs only when checkNetwork3 passes; otherwise currentIP is left null.
		if (CheckNetwork.checkNetwork3(this)) {
			new Thread() {
				@Override
				public void run() {
					try {
						currentIP = HttpUtil.GetNetIp(context);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	private void setTitleRightButtonEnable() {
		if (newPSW_Flag && insure_Flag) {
			title_Right.setTextColor(getResources().getColor(R.color.white));
			title_Right.setEnabled(true);
		}
	}

	private void setTitleRightButtonDisable() {
		if (!newPSW_Flag || !insure_Flag) {
			title_Right.setTextColor(getResources().getColor(R.color.white30));
			title_Right.setEnabled(false);
		}
	}

	/**
	 * The errorCode parameter is a string resource id used as the dialog title. Confirming opens
	 * LoginActivity and finishes this screen; cancel only closes the dialog.
	 */
	public void showCustomDialog(Context context, int errorCode) {
		MyDialog.Builder dialog = new MyDialog.Builder(context);
		dialog.create();
		dialog.setTitle(errorCode);
		dialog.setPositiveButton(R.string.user_register_dialog_btn_login, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(SetPassWordActivity.this, LoginActivity.class);
				SetPassWordActivity.this.startActivity(intent);
				dialog.dismiss();
				anim = 2;
				finish();
			}
		});
		dialog.setNegativeButton(R.string.user_register_dialog_btn_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Leave confirmation, used by both the back arrow and the back key. Confirming drops all
	 * activities except MainActivity and returns to LoginActivity.
	 */
	private void showDialog() {
		MyDialog.Builder dialog = new MyDialog.Builder(context);
		dialog.setTitle(R.string.dialog_title_setpswout);
		dialog.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ActivityStack.getScreenManager().popAllActivityExceptOne(MainActivity.class);
				dialog.dismiss();
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
				anim = 2;
				finish();
			}
		});
		dialog.create().show();
	}

	@SuppressLint("NewApi")
	private void setLineBackGround(View view, int color) {
		// setBackground exists from API 16; older versions use setBackgroundDrawable. The colour
		// resource is loaded as a drawable either way.
		if (Build.VERSION.SDK_INT >= 16) {
			view.setBackground(getResources().getDrawable(color));
		} else {
			view.setBackgroundDrawable(getResources().getDrawable(color));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the leave confirmation instead of finishing directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog();
		}
		// Returns true for every key code, so each key event is treated as handled here and none
		// reaches the default handling.
		return true;
	}
}
