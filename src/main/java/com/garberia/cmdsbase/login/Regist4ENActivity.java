/*
 * Registers an account by email and password through the "Register" web service. While it sets up,
 * it looks up the device's IP on a background thread and stores it for the request. A single
 * listener (this activity) recolors the field underlines on focus and, after any text change,
 * re-checks all three fields to enable or disable the finish button. Tapping finish validates the
 * input, then a worker thread sends the request and reports a code through sendMsg to the Handler.
 * On success the Handler logs an analytics event and, one second later, shows a dialog that leads
 * to LoginActivity.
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
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮箱注册界面
 */
public class Regist4ENActivity extends BaseActivity implements View.OnFocusChangeListener, TextWatcher {

	//邮箱，密码，确认密码
	private EditText edit_email, edit_psw, edit_insure;

	//下划线
	private View line_email, line_psw, line_insure;

	//标题成功按钮
	private Button title_right;

	//Ip
	private String currentIP;

	/* (non-Javadoc)
	 * @see com.garberia.cmdsbase.util.myactivity.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initHandler runs before init here, and init starts the IP lookup. initView must precede
		// loadView, which attaches listeners to the fields it finds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist4en);
		initHandler();
		//基础初始化
		init();
		//标题栏初始化
		initTitlebar();
		//界面初始化
		initView();
		//加载activity布局
		loadView();
	}

	/* (non-Javadoc)
	 * @see com.garberia.cmdsbase.util.myactivity.BaseActivity#init()
	 */
	@Override
	protected void init() {
		super.init();
		getIp();
	}

	/* (non-Javadoc)
	 * @see com.garberia.cmdsbase.util.myactivity.BaseActivity#initTitlebar()
	 */
	@Override
	protected void initTitlebar() {
		super.initTitlebar();

		// title栏的初始化
		TitlebarUtil.showTitleName(this, R.string.register_register);
		TitlebarUtil.showIbLeft(this, R.drawable.title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back icon finishes the screen directly, without any confirmation dialog.
				anim = 2;
				finish();
			}
		});
		title_right = TitlebarUtil.showBtnRight(this, R.string.btn_finish);
		title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Values are trimmed before checking, so "abc123 " and "abc123" count as the same
				// password. The order is mismatch, email format, password format, then
				// confirmation format, and only the first failure is shown.
				String email = edit_email.getText().toString().trim();
				String psw = edit_psw.getText().toString().trim();
				String insure = edit_insure.getText().toString().trim();
				if (!psw.equals(insure)) {
					//两次密码输入不同
					showToast(R.string.newpsw_error_not_same_psw);
				} else {
					if (!DataCheckUtil.checkData(email)) {
						showToast(R.string.user_error_regist_email_error);
					} else if (!DataCheckUtil.checkMainData(psw, 6, 30)) {
						showToast(R.string.user_error_password_combination_error);
					} else if (!DataCheckUtil.checkMainData(insure, 6, 30)) {
						showToast(R.string.user_error_password_combination_error);
					} else {
						// currentIP is filled asynchronously by getIp and may still be null when
						// this runs.
						registerByEmail(email, psw, currentIP);
					}
				}
			}
		});

		// Disabled until setTitleRightButton finds all three fields non-empty.
		title_right.setEnabled(false);

	}

	/* (non-Javadoc)
	 * @see com.garberia.cmdsbase.util.myactivity.BaseActivity#initView()
	 */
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

	/* (non-Javadoc)
	 * @see com.garberia.cmdsbase.util.myactivity.BaseActivity#loadView()
	 */
	@Override
	protected void loadView() {
		super.loadView();
		//设置焦点监听
		edit_email.setOnFocusChangeListener(this);
		edit_psw.setOnFocusChangeListener(this);
		edit_insure.setOnFocusChangeListener(this);
		//设置内容变化监听
		edit_email.addTextChangedListener(this);
		edit_psw.addTextChangedListener(this);
		edit_insure.addTextChangedListener(this);
	}

	/* (non-Javadoc)
	 * @see com.garberia.cmdsbase.util.myactivity.BaseActivity#initHandler()
	 */
	@Override
	protected void initHandler() {
		super.initHandler();
		// Code 0 means success. Code 2000 means a local failure and is looked up by the code
		// alone. Any other code is a server err_code, shown together with the server "msg" carried
		// in msg.obj.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				//成功
				case 0:
					//注册统计
					MobclickAgent.onEvent(context, "REG_SETPWD");
					//邮箱注册，关闭ProgressDialog
					MyProgressBarDialogUtil.dismiss2Msg(R.string.register_regist_succed);
					//延时1秒后显示成功对话框
					postDelayed(new Runnable() {
						@Override
						public void run() {
							showSuccessDialog();
						}
					}, 1000);
					break;
				case 2000:
					// 请求失败
					MyProgressBarDialogUtil.dismiss2Msg(R.string.register_regist_failed);
					OMEToast.show(context, ReErrorCode.reString(context, msg.what));
					break;
				default:
					MyProgressBarDialogUtil.dismiss2Msg(R.string.register_regist_failed);
					OMEToast.show(context, ReErrorCode.reString(context, msg.what, msg.obj.toString()));
					break;
				}
			}
		};
	}

	/**
	 * 设置下划线背景
	 * @param v
	 * @param id 
	 */
	@SuppressLint("NewApi")
	private void setLineBackGround(View v, int id) {
		if (Build.VERSION.SDK_INT >= 16) {
			// View.setBackground exists from API 16. Older devices fall back to
			// setBackgroundDrawable.
			v.setBackground(getResources().getDrawable(id));
		} else {
			v.setBackgroundDrawable(getResources().getDrawable(id));
		}
	}

	/**
	 * 按焦点状态设置下划线颜色
	 * @param v
	 * @param hasFocus 
	 */
	private void setLineBackGround(View v, boolean hasFocus) {
		// White marks the focused field and textBlue2 the others.
		if (hasFocus) {
			setLineBackGround(v, R.color.white);
		} else {
			setLineBackGround(v, R.color.textBlue2);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Views with other ids are ignored.
		switch (v.getId()) {
		case R.id.activity_regist4en_email:
			setLineBackGround(line_email, hasFocus);
			break;

		case R.id.activity_regist4en_psw:
			setLineBackGround(line_psw, hasFocus);
			break;

		case R.id.activity_regist4en_psw_insure:
			setLineBackGround(line_insure, hasFocus);
			break;
		}
	}

	/**
	 * 当三个输入框都有输入时，才允许按下按钮。
	 */
	private void setTitleRightButton() {
		String email = edit_email.getText().toString().trim();
		String psw = edit_psw.getText().toString().trim();
		String insure = edit_insure.getText().toString().trim();
		if (email.length() == 0 || email.equals("") || psw.length() == 0 || psw.equals("") || insure.length() == 0 || insure.equals("")) {
			setTitleRightButtonDisable();
		} else {
			setTitleRightButtonEnable();
		}
	}

	/**
	 * 允许按下按钮。
	 */
	private void setTitleRightButtonEnable() {
		title_right.setTextColor(getResources().getColor(R.color.white));
		title_right.setEnabled(true);
	}

	/**
	 * 不允许按下按钮。
	 */
	private void setTitleRightButtonDisable() {
		title_right.setTextColor(getResources().getColor(R.color.hint_foreground_dark));
		title_right.setEnabled(false);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every change in any field re-checks all three, so it does not matter which field
		// changed.
		setTitleRightButton();
	}

	/**
	 * 获取本机ip地址方法
	 */
	private void getIp() {
		//检查网络状态是否连接上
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

	/**
	 * 邮箱注册
	 * @param email
	 * @param password
	 * @param ip
	 */
	private void registerByEmail(final String email, final String password, final String ip) {
		try {
			MyProgressBarDialogUtil.show(this, R.string.saving);
			MyThread.startNewThread(new Runnable() {

				@Override
				public void run() {
					try {

						// Fields go into one map with a fixed "type" of 3. The whole map is
						// serialized to a single JSON string and sent as the "dataJson" parameter.
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("type", 3);
						params.put("appid", AppConstant.APPID);
						params.put("email", email);
						params.put("password", password);
						params.put("ip", ip);
						//设置语言
						params.put("language", Constant.getLanguage(context));
						
						JSONObject obj = new JSONObject(params);
						String data = obj.toString();
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("dataJson", data);
						String resultStr = WebServiceUtils.callDotNetWS("Register", map);

						if (null != resultStr) {
							try {
								JSONObject resultJson = new JSONObject(resultStr);
								System.out.println("resultStr =" + resultStr);
								// "ret", "err_code" and "msg" must all be present, or a
								// JSONException sends code 2000.
								int ret = resultJson.getInt("ret");
								int err_code = resultJson.getInt("err_code");
								String err_msg = resultJson.getString("msg");
								// Success sends code 0 with no object. Failure passes the server
								// message as obj so the handler's default case can show it.
								if (ret == 0) {
									//邮箱注册成功
									sendMsg(0);
								} else {
									//发送注册失败的消息
									sendMsg(err_code, err_msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								sendMsg(2000, null);
							}
						} else {
							//发送注册失败的消息
							sendMsg(2000, null);
						}
					} catch (Exception e) {
						// Any other failure in the worker is reported as 2000, which dismisses the
						// progress dialog with the failed text.
						e.printStackTrace();
						//发送注册失败的消息
						sendMsg(2000, null);
					}

				}
			});
		} catch (Exception e) {
			// Covers failures while showing the dialog or starting the thread.
			e.printStackTrace();
			//发送注册失败的消息
			sendMsg(2000, null);
		}

	}

	/**
	 * 显示成功Dialog
	 */
	private void showSuccessDialog() {
		// The only button is OK. It pops every activity except MainActivity, then opens
		// LoginActivity and finishes this screen.
		MyDialog.Builder builder = new MyDialog.Builder(context);
		builder.setTitle(R.string.register_email_success);
		// 登录
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ActivityStack.getScreenManager().popAllActivityExceptOne(MainActivity.class);
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
				anim = 2;
				finish();
			}
		});

		builder.create().show();
	}
}
