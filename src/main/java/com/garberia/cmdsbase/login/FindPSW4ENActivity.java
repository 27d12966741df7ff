/*
 * Lets a user request a password reset by email, reusing the English registration layout with only
 * the email field left visible. The title bar's finish button is enabled only while the trimmed
 * email is non-empty, and tapping it validates the address before starting a request. The request
 * runs on a worker thread that calls the ResetPasswordByEmail web service and reports its outcome
 * through sendMsg as a code. The handler built in initHandler switches on that code on the main
 * thread, and on success it opens a dialog that returns the user to the login screen.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garberia.cmdsbase.MainActivity;
import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.AppConstant;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.constant.Constant;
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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPSW4ENActivity extends BaseActivity {

	/**
	 * The title bar's finish button; it starts disabled and follows the email field's content.
	 */
	private Button title_right;

	private EditText edit_email;
	private EditText edit_psw;
	private EditText edit_insure;
	private View line_email;
	private View line_psw;
	private View line_insure;

	/** 设备当前的ip */
	private String currentIP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist4en);
		initHandler();
		init();
		initTitlebar();
		initView();
		loadView();
	}

	@Override
	protected void init() {
		super.init();
	}

	@Override
	protected void initTitlebar() {
		super.initTitlebar();
		TitlebarUtil.showTitleName(this, R.string.findpsw_findpsw);
		TitlebarUtil.showIbLeft(this, R.drawable.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets anim to 2 before finishing, as the success dialog also does.
				anim = 2;
				finish();
			}
		});
		title_right = TitlebarUtil.showBtnRight(this, R.string.btn_finish);
		title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = edit_email.getText().toString().trim();
				// If DataCheckUtil rejects the trimmed address, a toast is shown and no request is
				// sent.
				if (!DataCheckUtil.checkData(email)) {
					showToast(R.string.user_error_regist_email_error);
					return;
				}
				findPasswordByEmail(email);
			}
		});

		// It starts disabled because setTitleRightButton only runs after the first edit.
		title_right.setEnabled(false);

	}

	@Override
	protected void initView() {
		super.initView();
		edit_email = (EditText) findViewById(R.id.activity_regist4en_email);
		edit_psw = (EditText) findViewById(R.id.activity_regist4en_psw);
		edit_insure = (EditText) findViewById(R.id.activity_regist4en_psw_insure);

		line_email = findViewById(R.id.activity_regist4en_email_line);
		line_psw = findViewById(R.id.activity_regist4en_psw_line);
		line_insure = findViewById(R.id.activity_regist4en_psw_insure_line);
	}

	@Override
	protected void loadView() {
		super.loadView();

		// The shared registration layout also holds password and confirm fields; hiding them and
		// their underlines leaves only the email input.
		edit_psw.setVisibility(View.GONE);
		edit_insure.setVisibility(View.GONE);
		line_psw.setVisibility(View.GONE);
		line_insure.setVisibility(View.GONE);

		edit_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				setLineBackGround(line_email, hasFocus);
			}
		});

		edit_email.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The enabled state is re-checked after every edit, so clearing the field disables
				// the button again.
				setTitleRightButton();
			}
		});

	}

	@Override
	protected void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Code 0 means the server returned ret 0: the progress dialog shows a success
				// message, and the dialog appears 1000 ms later.
				case 0: // 成功
					MyProgressBarDialogUtil
							.dismiss2Msg(R.string.register_regist_succed);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							showSuccessDialog();
						}
					}, 1000);
					break;
				// Code 2000 carries no server text in msg.obj, so reString is called with the code
				// alone.
				case 2000: // 这里的2000用来区别原本的ResultData中的错误码
							// 如果是此错误码则说明只是连接或解析数据的过程中出错
					MyProgressBarDialogUtil
							.dismiss2Msg(R.string.register_regist_failed);
					OMEToast.show(context, ReErrorCode.reString(context,
							msg.what));
					break;
				// Any other code is the server's err_code, and msg.obj holds the server's msg
				// string.
				default:
					MyProgressBarDialogUtil
							.dismiss2Msg(R.string.register_regist_failed);
					OMEToast.show(context, ReErrorCode.reString(context,
							msg.what, msg.obj.toString()));
					break;
				}
			}
		};
	}

	private void getIp() {
		if (CheckNetwork.checkNetwork3(this)) {
			new Thread() {
				public void run() {
					try {
						currentIP = HttpUtil.GetNetIp(context);
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
	}

	@SuppressLint("NewApi")
	private void setLineBackGround(View line, int id) {
		// setBackground exists from API 16, so older devices use setBackgroundDrawable; the lint
		// suppression covers this branch.
		if (Build.VERSION.SDK_INT >= 16) {
			line.setBackground(getResources().getDrawable(id));
		} else {
			line.setBackgroundDrawable(getResources().getDrawable(id));
		}
	}

	private void setLineBackGround(View line, boolean hasFocus) {
		if (hasFocus) {
			// A focused field gets a white underline, and an unfocused one gets textBlue2.
			setLineBackGround(line, R.color.white);
		} else {
			setLineBackGround(line, R.color.textBlue2);
		}
	}

	private void setTitleRightButtonEnable() {
		title_right.setTextColor(getResources().getColor(R.color.white));
		title_right.setEnabled(true);
	}

	private void setTitleRightButtonDisable() {
		title_right.setTextColor(getResources().getColor(
				R.color.hint_foreground_dark));
		title_right.setEnabled(false);
	}

	private void setTitleRightButton() {
		String email = edit_email.getText().toString().trim();

		// Because of the trim, an address of only spaces counts as empty and keeps the button
		// disabled.
		if (email.length() == 0 || email.equals("")) {
			setTitleRightButtonDisable();
		} else {
			setTitleRightButtonEnable();
		}
	}

	/** 根据邮箱，重置密码 */
	private void findPasswordByEmail(final String email) {
		try {
			// The progress dialog is shown before the thread starts, and every handler branch
			// dismisses it.
			MyProgressBarDialogUtil.show(this, R.string.saving);
			MyThread.startNewThread(new Runnable() {

				@Override
				public void run() {
					try {
						// The request sends three fields: the app id, the email as typed, and the
						// current language from Constant.
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("appId", AppConstant.APPID);
						params.put("email", email);
						params.put("language", Constant.getLanguage(context));
						String resultStr = WebServiceUtils.callDotNetWS(
								"ResetPasswordByEmail", params);
						// A null reply from callDotNetWS is treated as a connection error and
						// reported as 2000.
						if (resultStr != null) {
							try {
								JSONObject jsonObject = new JSONObject(
										resultStr);
								Log.v("findPasswordByEmail", "resultStr ="
										+ resultStr);
								// If any of ret, err_code or msg is missing, getInt or getString
								// throws JSONException, and the catch reports 2000.
								int ret = jsonObject.getInt("ret");
								int err_code = jsonObject.getInt("err_code");
								String msg = jsonObject.getString("msg");
								// Only ret decides success. On failure err_code becomes the
								// message code and msg its text; for example, ret 1 with err_code
								// 5 sends code 5.
								if (ret == 0) {
									sendMsg(0); // 成功
								} else {
									sendMsg(err_code, msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								sendMsg(2000, null);
							}
						} else {
							// 链接错误
							sendMsg(2000, null);
						}

					} catch (Exception e) {
						// This catches any other exception in the request or parsing and reports
						// it as 2000.
						e.printStackTrace();
						sendMsg(2000, null);
					}
				}
			});
		} catch (Exception e) {
			// This catches failures that occur before the worker runs, such as while showing the
			// dialog or starting the thread.
			e.printStackTrace();
			sendMsg(2000, null);
		}
	}

	/** 成功 提示框 */
	private void showSuccessDialog() {
		MyDialog.Builder builder = new MyDialog.Builder(context);
		builder.setTitle(R.string.register_email_success);
		builder.setPositiveButton(R.string.btn_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Every activity except MainActivity is popped before LoginActivity
						// starts, so back navigation skips the reset screens.
						ActivityStack.getScreenManager().popAllActivityExceptOne(MainActivity.class);
						Intent intent = new Intent(context,
								LoginActivity.class);
						startActivity(intent);
						anim = 2;
						finish();
					}
				});
		builder.create().show();
	}

}
