/*
 * Handles the step where a user who already has a phone number and verify code sets a password,
 * then sends both to the Register web service. init reads the phone number and verify code from
 * the launching Intent and starts a public IP lookup in the background. The text watchers keep two
 * flags, and the title-bar finish button is enabled only when both password fields are non-empty
 * and equal. Clicking finish checks the password and the network, then calls registByPhone. That
 * method runs the request on a worker thread and reports a result code through sendMsg. The
 * handler from initHandler turns that code into a success path, an account-exists dialog or an
 * error toast.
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

import org.json.JSONException;
import org.json.JSONObject;

public class SetPSWActivity  extends BaseActivity
{

	
	// 新密码 
	private EditText newPSW;
	
	//newPassword Underline
	private View newPSW_line;
	
	// 确认密码
	private EditText insure;
	
	//insure Underline
	private View insure_line;

	//右边按钮
	private Button title_Right;

	/**
	 * Keeps a reference to this activity for the anonymous listeners, where this would name the
	 * listener instead.
	 */
	private Activity activity;

	/**
	 * Set by the watchers; the finish button is enabled only while this and insure_Flag are both
	 * true.
	 */
	private boolean newPSW_Flag;
	
	private boolean insure_Flag;

	/**
	 * Refreshed on each finish click and passed to registByPhone as the password.
	 */
	private String insurePassword;
	
	/**
	 * Written by the thread started in getIp; it stays null if that lookup has not finished or was
	 * never started, and that value is sent as "ip".
	 */
	private String currentIP;
	
	private String phoneNumber;
	
	/**
	 * Falls back to 0 when the Intent has no "VerifyCode" extra.
	 */
	private int verifyCode;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpsw);
		
		// initView must run before loadView, because loadView attaches listeners to the fields
		// that initView looks up.
		init();
		initTitlebar();
		initView();
		loadView();
		initHandler();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// 结束加载条
		MyProgressBarDialogUtil.remove();
	}

	@Override
	protected void init()
	{
		super.init();
		activity = this;
		// Any exception while reading the extras is swallowed, leaving phoneNumber null and
		// verifyCode 0.
		try
		{
			if (getIntent() != null)
			{
				phoneNumber = getIntent().getStringExtra("PhoneNumber");
				verifyCode = getIntent().getIntExtra("VerifyCode", 0);
			}
		}
		catch (Exception e)
		{
		}
		getIp();

	}

	@SuppressLint("NewApi")
	@Override
	protected void initTitlebar()
	{
		super.initTitlebar();
		TitlebarUtil.showTitleName(SetPSWActivity.this, R.string.setpsw_setpsw);
		TitlebarUtil.showIbLeft(SetPSWActivity.this, R.drawable.title_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDialog();
			}
		});
		title_Right = TitlebarUtil.showBtnRight(SetPSWActivity.this, R.string.btn_finish);
		title_Right.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String newPassword = newPSW.getText().toString();
				insurePassword = insure.getText().toString();
				// Finish is only clickable when both fields match, so checking the confirmation
				// field with bounds 6 and 30 also covers the new password.
				if(!DataCheckUtil.checkMainData(insurePassword, 6, 30))
				{
					showToast(R.string.user_error_password_combination_error);
					return;
				}

				if (!DataCheckUtil.checkMainData(insurePassword, 6, 30)) {
					showToast(R.string.user_error_password_combination_error);
					return;
				}
				// If checkNetwork fails nothing is shown here; if only checkNetwork3 fails, a
				// network toast appears instead of a request.
				if (CheckNetwork.checkNetwork(activity)) {
					if (CheckNetwork.checkNetwork3(context)) {
						registByPhone(phoneNumber, insurePassword, verifyCode, currentIP);
					} else {
						OMEToast.show(context, R.string.checknet_login);
					}
				}
			}
		});
		// Starts disabled; only the text watchers can enable it.
		title_Right.setEnabled(false);
	}

	@Override
	protected void initView()
	{
		super.initView();
		newPSW = (EditText) findViewById(R.id.setpsw_psw);
		newPSW_line = findViewById(R.id.setpsw_psw_line);
		
		insure = (EditText) findViewById(R.id.setpsw_insure);
		insure_line = findViewById(R.id.setpsw_insure_line);
	}

	@SuppressLint("NewApi")
	@Override
	protected void loadView()
	{
		super.loadView();
		newPSW.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 获得焦点时下划线为白色，失去焦点时为蓝色
				if (hasFocus) {
					// The underline turns white while its field has focus and textBlue2 when focus
					// leaves.
					setLineBackGround(newPSW_line,R.color.white);
				}else{
					setLineBackGround(newPSW_line,R.color.textBlue2);
				}
			}
		});
		insure.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					setLineBackGround(insure_line,R.color.white);
				}else{
					setLineBackGround(insure_line,R.color.textBlue2);
				}
			}
		});
		
		newPSW.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				String newPSWEdit = s.toString();
				String insureEdit = insure.getText().toString();
				// Example: new "abc123" and confirmation "abc123" set both flags true; new "abc12"
				// against "abc123" clears newPSW_Flag and disables the button.
				if (newPSWEdit.length() != 0 && !newPSWEdit.equals(""))
				{
					if(!newPSWEdit.equals(insureEdit))
					{
						newPSW_Flag = false;
						setTitleRightButtonDisable();
					}
					else if(newPSWEdit.equals(insureEdit))
					{
						newPSW_Flag = true;
						insure_Flag = true;
					}
					else
					{
						newPSW_Flag = true;
					}
				}
				else
				{
					newPSW_Flag = false;
					setTitleRightButtonDisable();
				}
				
				// Called after every edit, but it changes nothing unless both flags are true, so a
				// disable just above stays in effect.
				setTitleRightButtonEnable();
				
			}
		});
		insure.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				String insureEdit = s.toString();
				String newPSWEdit = newPSW.getText().toString();
				// Mirrors the new-password watcher: an empty or different confirmation clears
				// insure_Flag, and a match sets both flags.
				if (insureEdit.length() == 0 || insureEdit.equals(""))
				{
					insure_Flag = false;
					setTitleRightButtonDisable();
				}
				// Runs only when the field is not empty, so the match check decides the
				// final flag state.
				else if(!newPSWEdit.equals(insureEdit))
				{
					insure_Flag = false;
					setTitleRightButtonDisable();
				}
				else if(newPSWEdit.equals(insureEdit))
				{
					newPSW_Flag = true;
					insure_Flag = true;
				}
				else
				{
					insure_Flag = true;
				}
				
				setTitleRightButtonEnable();
			}
		});
		

	}

	@Override
	protected void initHandler()
	{
		super.initHandler();
		// Created with no explicit looper during onCreate, so handleMessage runs on the UI thread
		// even when sendMsg is called from the worker thread.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{

				super.handleMessage(msg);

				
				switch (msg.what)
				{
				// On success the screen stays for 1500 ms so the success message can be read, then
				// every activity except MainActivity is popped and login opens.
				case 0://success
					MobclickAgent.onEvent(context, "REG_SETPWD");
					ActivityStack.getScreenManager().pushActivity(activity);
			       	MyProgressBarDialogUtil.dismiss2Msg(R.string.register_regist_succed);
					postDelayed(new Runnable() {
						
						@Override
						public void run() {
							
							ActivityStack.getScreenManager().popAllActivityExceptOne(MainActivity.class);
					       	Intent intent = new Intent(context, LoginActivity.class);
					       	startActivity(intent);
							anim=2;
					       	finish();
						}
					}, 1500);
					break;
				// Clears the stack down to MainActivity, then offers a dialog that leads to login.
				case 25: // 业务逻辑错误 ，账号存在
					MyProgressBarDialogUtil.dismiss();
					ActivityStack.getScreenManager().popAllActivityExceptOne(MainActivity.class);
					showCustomDialog(context, R.string.user_error_verify_phone_regesited_error);
					break;
				// 2000 is the local code for a null response, unparseable JSON or any exception in
				// registByPhone, and it is handled the same way as server error codes.
				case 2000:
					MyProgressBarDialogUtil.dismiss2Msg(R.string.register_regist_failed);
					OMEToast.show(context, ReErrorCode.reString(context,msg.what));
					break;
				default:
					MyProgressBarDialogUtil.dismiss2Msg(R.string.register_regist_failed);
					OMEToast.show(context, ReErrorCode.reString(context,msg.what));
					break;

				}

			}
		};
	}
	
	/**
	 * Packs type 2, app id, phone, verify code, password, IP and language into one JSON string.
	 * That string is sent as the single dataJson parameter of Register. Example: a reply
	 * {"ret":1,"err_code":25} sends 25 to the handler, while {"ret":0,...} sends 0.
	 */
	private void registByPhone(final String phone,final String password,final int verifyCode,final String getNetIp)
	{
		
		try {
			MyProgressBarDialogUtil.show(this, R.string.saving);
			MyThread.startNewThread(new Runnable()
			{
				
				@Override
				public void run()
				{
					try
					{
						HashMap<String, Object> mHashMap = new HashMap<String, Object>();
						mHashMap.put("type", 2);
						mHashMap.put("appid",AppConstant.APPID);
						mHashMap.put("phone", phone);
						mHashMap.put("verify_code", verifyCode);
						mHashMap.put("password", password);
						mHashMap.put("ip", getNetIp);
						mHashMap.put("language", Constant.getLanguage(context));
						JSONObject mJSONObject = new JSONObject(mHashMap);
						String json = mJSONObject.toString();
						
			       		// 参数：
			    		HashMap<String, Object> params = new HashMap<String, Object>();
			    		params.put("dataJson", json);
			    		// Runs on the worker thread, so this blocking web service call does not
			    		// hold up the UI.
			    		String resultStr = WebServiceUtils.callDotNetWS("Register",params);
						if (resultStr != null)
						{
							try
							{
								JSONObject result = new JSONObject(resultStr);
								System.out.println("resultStr ="+resultStr);
								// getInt throws JSONException if either key is missing, and that
								// path sends 2000.
								int ret = result.getInt("ret");
								int err = result.getInt("err_code");
								if (ret == 0)
								{	
									sendMsg(0);
								}
								else
								{
									sendMsg(err);
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
								sendMsg(2000, null);
							}
							
						}
						else
						{
							sendMsg(2000, null);
						}
						
					}
					catch (Exception e)
					{
						Log.e("registByPhone", "e.getMessagexx():" + e.getMessage());
						e.printStackTrace();
						sendMsg(2000, null);
					}
				}
			});
		}
		catch (Exception e)
		{
			// Covers failures while showing the progress dialog or starting the thread; errors
			// inside the thread are caught separately.
			Log.e("registByPhone", "e.getMessagexx():" + e.getMessage());
			e.printStackTrace();
			sendMsg(2000, null);
		}
		
		
	}
	
	private void getIp()
	{
		// If checkNetwork3 fails, no lookup is started and currentIP stays null.
		if(CheckNetwork.checkNetwork3(this))
		{
			new Thread(){
				public void run() {
					try {
						// A failed lookup only prints the stack trace and leaves currentIP
						// unchanged.
						currentIP = HttpUtil.GetNetIp(context);
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
	}
	
	// 两次密码都有效且一致时，完成按钮可用
	private void setTitleRightButtonEnable()
	{
		// Needs both flags; with either false this method leaves the button as it is.
		if(newPSW_Flag&&insure_Flag)
		{
			title_Right.setTextColor(this.getResources().getColor(R.color.white));
			title_Right.setEnabled(true);
		}
	}
	// 任一密码无效或不一致时，完成按钮不可用
	private void setTitleRightButtonDisable()
	{
		// Disables the button and greys its text as soon as either flag is false.
		if(!newPSW_Flag||!insure_Flag)
		{
			title_Right.setTextColor(this.getResources().getColor(R.color.hint_foreground_dark));
			title_Right.setEnabled(false);
		}
	}
	

	/**
	 * The positive button opens login and finishes this screen; the negative button only closes
	 * the dialog and stays here.
	 */
	private void showCustomDialog(Context context,int titleId)
	{
		MyDialog.Builder builder_1 = new MyDialog.Builder(context);
		builder_1.create();
		builder_1.setTitle(titleId);
		builder_1.setPositiveButton(R.string.user_register_dialog_btn_login, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent = new Intent(SetPSWActivity.this, LoginActivity.class);
				startActivity(intent);
				dialog.dismiss();
				anim=2;
				finish();
			}
		});

		builder_1.setNegativeButton(R.string.user_register_dialog_btn_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder_1.show();
	}
	
	/**
	 * Asks the user to confirm leaving. Confirming clears every activity except MainActivity and
	 * opens login, and cancelling keeps the entered passwords.
	 */
	private void showDialog()
	{
		MyDialog.Builder builder = new MyDialog.Builder(context);
    	builder.setTitle(R.string.dialog_title_setpswout);
		builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				ActivityStack.getScreenManager().popAllActivityExceptOne(MainActivity.class);
				dialog.dismiss();
				Intent intent = new Intent(context, LoginActivity.class);
		    	startActivity(intent);
				anim=2;
		    	finish();
			}
		});

		builder.create().show();
	}

	@SuppressLint("NewApi")
	private void setLineBackGround(View view,int colorId){
		// setBackground exists only from API 16; older devices use setBackgroundDrawable, and
		// either way the color resource is loaded as a drawable.
		if (Build.VERSION.SDK_INT >= 16) {
			view.setBackground(getResources().getDrawable(colorId));
		} else {
			view.setBackgroundDrawable(getResources().getDrawable(colorId));
		}
	}
	@Override
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
	{
		// Returning true consumes the back key, so the activity does not finish unless the user
		// confirms in showDialog.
		if(paramInt==KeyEvent.KEYCODE_BACK)
		{
			showDialog();
			return true;
		}
		return super.onKeyDown(paramInt, paramKeyEvent);
	}

}
