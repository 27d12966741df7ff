/*
 * Runs the sign-in screen: it collects a user name and password, or starts WeChat authorization.
 * It then calls a web service on a worker thread and stores the reply. The client key, member id,
 * product activation flags and the family record are saved to shared preferences and the local
 * family store. Each worker reports back by posting a numeric code to the activity's handler,
 * which dismisses the progress dialog and then syncs, notifies the main activity and finishes, or
 * opens the member-edit screen. The handler, currentIP and the two input flags are shared between
 * the UI callbacks and the background threads, so initHandler must run before any listener or
 * worker can post.
 */
package com.garberia.cmdsbase.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.login.dao.FamilyIfcImpl;
import com.garberia.cmdsbase.util.AppConstant;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.constant.Constant;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.dialog.MyProgressBarDialogUtil;
import com.garberia.cmdsbase.util.entity.Family;
import com.garberia.cmdsbase.util.entity.WXLoginUserEntity;
import com.garberia.cmdsbase.util.json.ReErrorCode;
import com.garberia.cmdsbase.util.json.SyncUtil;
import com.garberia.cmdsbase.util.myactivity.ActivityStack;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;
import com.garberia.cmdsbase.util.omeview.ResizeLayout;
import com.garberia.cmdsbase.util.other.OMEToast;
import com.garberia.cmdsbase.util.thread.MyThread;
import com.garberia.cmdsbase.util.web.CheckNetwork;
import com.garberia.cmdsbase.util.web.HttpUtil;
import com.garberia.cmdsbase.util.web.WebServiceUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import thirdpartylogin.WXLogin;

/***
 * 登入界面
 */
@SuppressLint("NewApi")
public class LoginActivity extends BaseActivity {

	/**
	 * The two input fields; un_line and pw_line are the underline views beneath them, recolored
	 * when their field gains or loses focus.
	 */
	private EditText userName, psw;
	private Button loginButton;
	private View un_line, pw_line;

	/**
	 * Written by the background thread started in getIp, so it can still be null when login or
	 * loginToWX reads it; it is sent as loginIP unchanged.
	 */
	private String currentIP; // 当前IP地址。
	private TextView register, forgetPSW;

	/**
	 * True while the matching field holds at least one character; the login button is enabled only
	 * when both are true.
	 */
	private boolean userName_Flag, psw_Flag;
	private LinearLayout qqLoginButton, wxLoginButton;

	/**
	 * Taken from the "qqlogin" intent extra in init and consumed once in onResume.
	 */
	private boolean qqlogin_auto_flag = false;
	/**
	 * Optional activity class from the "jumpClass" intent extra; startJumpClass opens it after a
	 * successful login, and null means no extra screen.
	 */
	private Class<?> jumpClass = null;
	/**
	 * Main activity handler from config; finish posts 3 or 4 to it depending on the stored login
	 * state.
	 */
	private Handler mainHandler;
	
	/**
	 * The handler's private codes are negative, which keeps them apart from the 0, 2000 and 6001
	 * codes the same handler receives.
	 */
	private static final int QQLOGIN_AUTO = -24;

	/** 微信登录信息 */
	private IWXAPI api;
	private WXLogin wxLogin;
	/**
	 * Posted to handler by WXLogin; only WXLOGIN_SUCCESS carries a payload, a WXLoginUserEntity in
	 * msg.obj.
	 */
	public static final int WXLOGIN_SUCCESS = -21; // 微信账号成功
	public static final int WXLOGIN_FAILED = -22;// 微信账号失败
	public static final int WXLOGIN_NOWX = -23; // 没有微信账号

	private ResizeLayout root;
	private LinearLayout qqlogin_linear;
	private RelativeLayout login_bottom;
	/**
	 * Sent by the root resize listener to hide or restore the bottom sections while the keyboard
	 * is up.
	 */
	private static final int INPUTMETHODSTART = -10;
	private static final int INPUTMETHODEND = -20;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// init runs before the views are bound, so the intent extras and the IP lookup are ready
		// early; initHandler must precede loadView because the listeners it attaches post to
		// handler.
		init();
		initTitlebar();
		initView();
		initHandler();
		loadView();
		// Keeps the keyboard hidden on entry, although the user name field is given focus just
		// below.
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		userName.setFocusable(true);
		userName.requestFocus();
	}


	@Override
	protected void onResume() {
		super.onResume();
		if(qqlogin_auto_flag){
			// The flag is cleared before the message is sent, so a later return to this activity
			// does not repeat the check.
			qqlogin_auto_flag = false;
			handler.sendEmptyMessage(QQLOGIN_AUTO);
		}
		Log.e("LoginActivity", "onResume: +++++++++++++++++++++++");
	}

	@Override
	protected void init() {
		jumpClass = null;
		mainHandler = config.getMainActivityHandler();
		if (getIntent() != null) {
			qqlogin_auto_flag = getIntent().getBooleanExtra("qqlogin", false);
			// Yields null when the extra is absent.
			jumpClass = (Class<?>) getIntent().getSerializableExtra("jumpClass");
		}
		// 获取IP
		getIp();
		userName_Flag = false;
		psw_Flag = false;
	}

	@Override
	protected void initView() {
		root = (ResizeLayout) findViewById(R.id.login_root);
		qqlogin_linear = (LinearLayout) findViewById(R.id.login_qqlogin_linear);
		login_bottom = (RelativeLayout) findViewById(R.id.login_bottom);
		userName = (EditText) findViewById(R.id.login_username);
		// Language code 1 (sent to the server as "cn") gets a numeric keypad for the user name;
		// any other code gets a text keyboard with the email-address variation.
		if (Constant.getLanguage(context) == 1) {
			userName.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else {
			userName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
		un_line = findViewById(R.id.login_username_line);
		psw = (EditText) findViewById(R.id.login_psw);
		pw_line = findViewById(R.id.login_psw_line);
		register = (TextView) findViewById(R.id.login_register);
		forgetPSW = (TextView) findViewById(R.id.login_forget);
		loginButton = (Button) findViewById(R.id.login_button);
		qqLoginButton = (LinearLayout) findViewById(R.id.login_qqlogin);
		wxLoginButton = (LinearLayout) findViewById(R.id.login_wxlogin);

		// The WXLogin helper is bound to this activity here; the WeChat button later passes it the
		// handler to report through.
		wxLogin = new WXLogin(activity);
	}


	@Override
	protected void loadView() {

		root.setOnResizeListener(new ResizeLayout.OnResizeListener() {

			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {

				// A shrinking height is read as the keyboard opening, for example h=700, oldh=1200
				// hides the sections; an equal or larger height restores them.
				if (h < oldh) {
					handler.sendEmptyMessage(INPUTMETHODSTART);
				} else {
					handler.sendEmptyMessage(INPUTMETHODEND);
				}

			}
		});

		// 显示用户名
		String username = SharedPreferencesUtil.getUserName(this);
		// Prefills the last user name saved after a successful password login.
		userName.setText(username);
		// 添加焦点事件
		userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
					setLineBackGround(un_line, R.color.white);
				} else {
					setLineBackGround(un_line, R.color.white30);
				}
			}
		});
		psw.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
					setLineBackGround(pw_line, R.color.white);
				} else {
					setLineBackGround(pw_line, R.color.white30);
				}
			}
		});
		// 点击注册
		register.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				MobclickAgent.onEvent(context, "REG_REGIST");
				// 注册
				Intent regist = null;
				// For language code 1 registration and password recovery open separate screens;
				// otherwise both open EnRegistActivity, told which mode to use by the
				// IsRegistration extra.
				if (Constant.getLanguage(context) == 1) {
					regist = new Intent(context, RegistActivity.class);
				} else {
					regist = new Intent(context, EnRegistActivity.class);
					regist.putExtra("IsRegistration", true);
				}
				startActivity(regist);
				// 动画
				overridePendingTransition(R.anim.in_righttoleft,
						R.anim.out_righttoleft);
			}
		});
		// 点击忘记密码
		forgetPSW.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Intent pwd = null;
				if (Constant.getLanguage(context) == 1) {
					pwd = new Intent(context, FindPSWActivity.class);
				} else {
					pwd = new Intent(context, EnRegistActivity.class);
					pwd.putExtra("IsRegistration", false);
				}
				startActivity(pwd);
				overridePendingTransition(R.anim.in_righttoleft,
						R.anim.out_righttoleft);
			}
		});

		// 输入框监听
		userName.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				String userName = s.toString();
				// Disable and then enable are both called: disable acts only if either flag is
				// false and enable acts only if both are true, so together they leave the button
				// matching the two flags.
				if (userName.length() == 0 || userName.equals("")) {
					userName_Flag = false;
					setTitleRightButtonDisable();
				} else {
					userName_Flag = true;
				}
				setTitleRightButtonEnable();
			}
		});

		// 输入框监听
		psw.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				String psw = s.toString();
				if (psw.length() == 0 || psw.equals("")) {
					psw_Flag = false;
					setTitleRightButtonDisable();
				} else {
					psw_Flag = true;
				}
				setTitleRightButtonEnable();
			}
		});

		// Starts disabled until both text watchers have seen input.
		loginButton.setEnabled(false);
		// 点击登入
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String userName = LoginActivity.this.userName.getText()
						.toString();
				final String passWord = LoginActivity.this.psw.getText().toString();
				// The user name is validated before the password, so with both empty only the user
				// name message is shown.
				if (userName.length() == 0 || userName.equals("")) {
					// 用户名为空
					showToast(R.string.login_error_empty_username);
				} else if (passWord.length() == 0 || passWord.equals("")) {
					// 密码为空
					showToast(R.string.login_error_empty_psw);
				} else {
					// The toast appears only when checkNetwork passes and checkNetwork3 fails;
					// when checkNetwork fails this handler does nothing more.
					if (CheckNetwork.checkNetwork(activity)) {
						if (CheckNetwork.checkNetwork3(context)) {
							// 登陆
							login(userName, passWord, currentIP);
						} else {
							OMEToast.show(context, R.string.checknet_login);
						}

					}
				}
			}
		});
		// QQ登录按钮
		qqLoginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CheckNetwork.checkNetwork(activity)) {
					if (!CheckNetwork.checkNetwork3(context)) {
						// 网络不可用
						OMEToast.show(context, R.string.checknet_login);
					}
				}
			}
		});
		
		
		// 微信登录
		wxLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(CheckNetwork.checkNetwork(activity)){
					if(CheckNetwork.checkNetwork3(context)){
						// The progress dialog opened here is closed by the handler when WXLogin
						// reports failure, or after the server reply to loginToWX.
						MyProgressBarDialogUtil.show(context, R.string.login_logining);
						wxLogin.login(handler);
					} else {
						// 网络不可用
						OMEToast.show(context, R.string.checknet_login);
					}
				}
				
			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	protected void initTitlebar() {
		// 标题 登录
		TitlebarUtil.showTitleName(this, R.string.login_login);
		ImageButton ibLeft = TitlebarUtil.showIbLeft(this, R.drawable.title_back);
		ibLeft.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				finish();
			}
		});

	}

	@Override
	protected void initHandler() {
		// Created on the UI thread during onCreate, so the worker threads post their results here
		// and the view changes run on the UI thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				Log.v("login", "errorcode::" + msg.what);
				switch (msg.what) {
				case INPUTMETHODSTART:
					qqlogin_linear.setVisibility(View.GONE);
					login_bottom.setVisibility(View.GONE);
					break;
				case INPUTMETHODEND:
					qqlogin_linear.setVisibility(View.VISIBLE);
					login_bottom.setVisibility(View.VISIBLE);
					break;
				// Code 0 means the server accepted the login and the family record was stored; the
				// 1.5 second delay leaves the success message visible before sync, notifying the
				// main activity, finish and the optional jump.
				case 0:// 登入成功
					MyProgressBarDialogUtil.dismiss2Msg(R.string.login_success);

					postDelayed(new Runnable() {
						public void run() {
							
							// 同步
							sync();
							
							// 通知主页已登录
							config.sendLoginHandler();
							finish();
							// 跳转到指定界面
							startJumpClass();
						}
					}, 1500);

					break;
				// Code 2000 stands for a null response, unparseable JSON or a failure to start the
				// worker thread.
				case 2000:// 网络连接错误
					MyProgressBarDialogUtil.dismiss2Msg(R.string.login_failed);
					OMEToast.show(context, ReErrorCode.reString(context, msg.what));
					break;
				// Code 6001 means login succeeded but the reply's info object was empty, so no
				// family member is stored; the user is sent to UserEditActivity and this activity
				// is pushed onto ActivityStack instead of finishing.
				case 6001:// 登入成功，之前没有家庭成员
					ActivityStack.getScreenManager().pushActivity(LoginActivity.this);
					MyProgressBarDialogUtil.dismiss();
					// 跳转到家庭成员管理界面
					Intent intent = new Intent(context, UserEditActivity.class);
					startActivity(intent);
					anim = 2;
					break;
				case WXLOGIN_SUCCESS: // 微信账号授权成功
					// The WeChat authorization result is passed on to loginToWX, which makes the
					// server call; the progress dialog stays open meanwhile.
					WXLoginUserEntity entity =(WXLoginUserEntity)msg.obj;
					loginToWX(entity);
					Log.v("WXLOGIN_SUCCESS", "entity::"+entity.toString());
					break;
				case WXLOGIN_FAILED: // 微信账号授权失败
					MyProgressBarDialogUtil.dismiss2Msg(R.string.login_failed);
					OMEToast.show(context, R.string.toast_login_failed);
					break;
				case WXLOGIN_NOWX: // 微信账号未安装
					MyProgressBarDialogUtil.dismiss2Msg(R.string.login_failed);
					OMEToast.show(context, R.string.toast_login_wx_unexist);
					break;
					
				case QQLOGIN_AUTO:
					// Posting with zero delay queues the network check behind any messages already
					// waiting; only the toast results, with no login attempt.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							if (CheckNetwork.checkNetwork(activity)) {
								if (!CheckNetwork.checkNetwork3(context)) {
									// 网络不可用
									OMEToast.show(context, R.string.checknet_login);
								}
							}
						}
					}, 0);
					break;
				// Any other server err_code lands here and is turned into a message by
				// ReErrorCode.reString.
				default:
					MyProgressBarDialogUtil.dismiss2Msg(R.string.login_failed);
					// 提示错误信息
					OMEToast.show(context, ReErrorCode.reString(context, msg.what));
					break;
				}
			};
		};
	}


	/***
	 * 登陆
	 * @param userName
	 * @param passWord
	 * @param getNetIp
	 */
	private void login(final String userName,final String passWord, final String getNetIp) {
		try {
			// The dialog is shown on the calling UI thread before the worker starts; every path in
			// the worker ends in sendMsg, which lets the handler close it.
			MyProgressBarDialogUtil.show(context, R.string.login_logining);
			MyThread.startNewThread(new Runnable() {
				@Override
				public void run() {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("username", userName);
					params.put("password", passWord);
					params.put("loginIP", getNetIp);
					params.put("appId", AppConstant.APPID);
					// The same language code that picks the input type decides whether "cn" or
					// "en" is sent.
					if (Constant.getLanguage(context)==1) {
						params.put("language", "cn");
					} else {
						params.put("language", "en");
					}

					// Blocking call, so it has to run on this worker thread; a null result is
					// reported as code 2000.
					String resultStr = WebServiceUtils.callDotNetWS("Login", params);
					Log.v("login", "params::"+params.keySet());
					Log.v("login", "resultStr::"+resultStr);

					if (resultStr != null) {
						try {
							JSONObject objs = new JSONObject(resultStr);
							// Any missing key or wrong type from here on throws JSONException,
							// which wipes shared preferences, including values this block has
							// already written, and reports 2000.
							int err_code= objs.getInt("err_code");
							String message = objs.getString("msg");
							if (err_code == 0) {

								JSONObject data = objs.getJSONObject("data");
								JSONObject info = data.getJSONObject("info");
								Log.v("LoginActivity", "familayObject="+info.toString());
								// 保存cilenKey
								SharedPreferencesUtil.setCilenKey(context, data.getString("clientKey"));
								// 保存memberId
								SharedPreferencesUtil.setMemberId(context, data.getInt("id"));
								// 保存用户名
								SharedPreferencesUtil.setUserName(context, userName);
								// 枕头激活
								SharedPreferencesUtil.setActivatePillow(context, data.getBoolean("is_activate_pillow"));
								// 头枕激活
								SharedPreferencesUtil.setActivateHeadPad(context, data.getBoolean("is_activate_headrest"));
								// 打鼾激活
								SharedPreferencesUtil.setActivateSnoreMonitor(context, data.getBoolean("is_activate_snoring"));
								// 床垫激活
								SharedPreferencesUtil.setActivateMattess(context, data.getBoolean("is_activate_mattress"));
								// 头环激活
								SharedPreferencesUtil.setActivateHeadBand(context, data.getBoolean("is_activate_headband"));
								// 手机激活
								SharedPreferencesUtil.setActivatePhone(context, data.getBoolean("is_activate_mobilephone"));
								// 无线枕激活
								SharedPreferencesUtil.setActivateWireless(context, data.getBoolean("is_activate_cmdspillow"));

								// length() counts the keys in info, so an empty object takes the
								// 6001 branch even though the key, id, name and activation flags
								// are already saved.
								if (info.length() > 0) {
									// 	保存家庭信息
									Family family = new Family();
									family.setMemberId( data.getInt("id"));
									family.setFamilyId(info.getInt("family_id"));
									family.setAvatar(info.getString("avatar"));
									family.setName(info.getString("name"));
									family.setRealName(info.getString("real_name"));
									family.setGender(info.getInt("gender"));
									family.setBirthday(info.getString("birthday"));
									family.setWeight((float)info.getDouble("weight"));
									family.setHeight(info.getInt("height"));
									family.setWaistline(info.getInt("waistline"));
									family.setHipline(info.getInt("hipline"));
									family.setPhone(info.getString("phone"));

									// 保存家属信息
									new FamilyIfcImpl(context).insert(family);

									//QQ登录
									SharedPreferencesUtil.setQQLogin(context, false);
									sendMsg(0, message);
									HashMap<String, String> logMap = new HashMap<String, String>();
									logMap.put("LOGIN", "0");
									MobclickAgent.onEvent(context, "LOGIN", logMap);
								} else {
									sendMsg(6001, message);
								}
							} else {
								sendMsg(err_code, message);
							}
						} catch (JSONException e) {
							// 清除sharedpreferences
							SharedPreferencesUtil.cleanSP(context);
							sendMsg(2000, null);
							e.printStackTrace();
						}
					} else {
						sendMsg(2000, null);
					}
				}
			});
		}catch (Exception e) {
			// Only failures while starting the thread reach this catch; errors inside run are
			// handled within the worker.
			sendMsg(2000, null);
			e.printStackTrace();
		}
	}


	/**
	 * 登录设备平台
	 * @param entity 微信授权信息（openId、accessToken、到期时间）
	 */
	private void loginToWX(final WXLoginUserEntity entity){
		try {
			MyThread.startNewThread(new Runnable() {
				public void run() {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("appId", AppConstant.APPID);
					// The open-platform login sends platform id 2 with the WeChat openId, token
					// and expiry, and an explicit null infoJson.
					params.put("platformId", 2);
					params.put("openId", entity.getOpenId());
					params.put("accessToken", entity.getAccessToken());
					params.put("expiryDate", entity.getExpiresIn());
					params.put("infoJson", null);
					// Uses the same possibly-null IP field that login uses.
					params.put("loginIP", currentIP);
					Log.v("loginToWX", "PARAMS::" + params.keySet());
					String resultStr = WebServiceUtils.callDotNetWS("LoginForOpenPlatform", params);
					Log.v("loginToWX", "resultStr::" + resultStr);
					if (resultStr != null) {
						try {
							JSONObject objs = new JSONObject(resultStr);
							int err_code= objs.getInt("err_code");
							String message = objs.getString("msg");
							// Parsing follows login, except that the user name and phone
							// activation are not stored and the WeChat flag is set instead of only
							// clearing QQ.
							if (err_code == 0) {
								JSONObject data = objs.getJSONObject("data");
								JSONObject info = data.getJSONObject("info");
								
								// 保存clientKey
								SharedPreferencesUtil.setCilenKey(context, data.getString("clientKey"));
								
								// 家属ID
								SharedPreferencesUtil.setMemberId(context, data.getInt("id"));
								
								// 产品激活状态
								SharedPreferencesUtil.setActivatePillow(context, data.getBoolean("is_activate_pillow"));
								SharedPreferencesUtil.setActivateHeadPad(context, data.getBoolean("is_activate_headrest"));
								SharedPreferencesUtil.setActivateSnoreMonitor(context, data.getBoolean("is_activate_snoring"));
								SharedPreferencesUtil.setActivateMattess(context, data.getBoolean("is_activate_mattress"));
								SharedPreferencesUtil.setActivateHeadBand(context, data.getBoolean("is_activate_headband"));
								SharedPreferencesUtil.setQQLogin(context, false); 
								SharedPreferencesUtil.setWXLogin(context, true);							//微信登陆
								
								// An empty info object again leads to 6001 and the member-edit
								// screen.
								if (info.length() > 0) {
									// 	保存家庭信息
									Family family = new Family();
									family.setMemberId( data.getInt("id"));
									family.setFamilyId(info.getInt("family_id"));
									family.setAvatar(info.getString("avatar"));
									family.setName(info.getString("name"));
									family.setRealName(info.getString("real_name"));
									family.setGender(info.getInt("gender"));
									family.setBirthday(info.getString("birthday"));
									family.setWeight((float)info.getDouble("weight"));
									family.setHeight(info.getInt("height"));
									family.setWaistline(info.getInt("waistline"));
									family.setHipline(info.getInt("hipline"));
									family.setPhone(info.getString("phone"));

									// Code 0 is posted only after the family record has been
									// inserted.
									new FamilyIfcImpl(context).insert(family);

									sendMsg(0, message);
								} else {
									sendMsg(6001, message);
								}
							} else {
								sendMsg(err_code, message);
							}
						} catch (JSONException e) {
							// 清除sharedpreferences
							SharedPreferencesUtil.cleanSP(context);
							sendMsg(2000, null);
							e.printStackTrace();
						}
					} else {
						sendMsg(2000, null);
					}
				}
			});
		}catch (Exception e) {
			sendMsg(2000, null);
			e.printStackTrace();
		}
	}
	/**
	 * 获取Ip地址
	 */
	private void getIp() {
		// The lookup starts only when checkNetwork3 passes; otherwise currentIP stays unset for
		// this activity instance.
		if (CheckNetwork.checkNetwork3(this)) {
			new Thread() {
				public void run() {
					try {
						// An exception here is printed and leaves currentIP unchanged.
						currentIP = HttpUtil.GetNetIp(context);
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
	}

	/**
	 * 发送错误信息
	 * 
	 * @param what
	 * @param msg
	 */
	private void sendMsg(int what, String msg) {
		// The handler chooses its case from what alone; obj carries the server message or null and
		// is not read for these codes.
		Message message = Message.obtain();
		message.what = what;
		message.obj = msg;
		handler.sendMessage(message);
	}

	/***
	 * 设置登录按钮可用
	 */
	private void setTitleRightButtonEnable() {
		// Both flags are needed, so filling just one field leaves the button disabled.
		if (userName_Flag && psw_Flag) {
			loginButton.setTextColor(getResources().getColor(R.color.white));
			loginButton.setEnabled(true);
		}
	}

	/***
	 * 设置登录按钮不可用
	 */
	private void setTitleRightButtonDisable() {
		// Either flag being false is enough to disable and dim the button.
		if (!userName_Flag || !psw_Flag) {
			loginButton.setTextColor(getResources().getColor(R.color.white30));
			loginButton.setEnabled(false);
		}
	}

	// 设置下划线背景
	private void setLineBackGround(View v, int rsc) {
		// setBackground exists from API 16; older devices use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			v.setBackground(getResources().getDrawable(rsc));
		} else {
			v.setBackgroundDrawable(getResources().getDrawable(rsc));
		}
	}

	/**
	 * 跳转到传入的界面
	 */
	private void startJumpClass() {
		// With no jumpClass extra, success just closes this screen.
		if (jumpClass != null) {
			startActivity(new Intent(context, jumpClass));
			activity.overridePendingTransition(R.anim.in_righttoleft,
					R.anim.out_righttoleft);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 同步
	 */
	private void sync() {
		// Sync runs only with a network connection, and its results go to a new handler.
		if (CheckNetwork.checkNetwork3(context)) {
			SyncUtil.SyncSleepThread(context, new Handler());
		}

	}

	@Override
	public void finish() {
		// Reports to the main activity with 3 when not logged in or 4 when logged in, using the
		// stored login state; this runs on every finish, including the title bar back button.
		super.finish();
		if(!SharedPreferencesUtil.isLoginIn(context)){
			if(null != mainHandler ){
				mainHandler.sendEmptyMessage(3);
			}
		}else {
			if(null != mainHandler ){
				mainHandler.sendEmptyMessage(4);
			}
		}
		
	}
}
