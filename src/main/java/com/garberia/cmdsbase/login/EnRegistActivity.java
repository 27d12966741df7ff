/*
 * Asks for an email address and either continues registration on SetPassWordActivity or requests a
 * password reset, depending on the IsRegistration extra. The submit button is enabled only while
 * the trimmed field is non-empty. The address must pass DataCheckUtil.checkData before either path
 * runs. The reset path calls the ResetPasswordByEmail web service on a background thread. It
 * reports the outcome through sendMsg to the handler built in initHandler, which shows success or
 * an error text built by ReErrorCode.
 */
package com.garberia.cmdsbase.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.AppConstant;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.constant.Constant;
import com.garberia.cmdsbase.util.data.DataCheckUtil;
import com.garberia.cmdsbase.util.dialog.MyProgressBarDialogUtil;
import com.garberia.cmdsbase.util.json.ReErrorCode;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;
import com.garberia.cmdsbase.util.omeview.EmailAutoCompleteTextView;
import com.garberia.cmdsbase.util.other.OMEToast;
import com.garberia.cmdsbase.util.thread.MyThread;
import com.garberia.cmdsbase.util.web.WebServiceUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 英文注册
 * 
 */
public class EnRegistActivity extends BaseActivity implements OnClickListener {
	private EmailAutoCompleteTextView user_region_clear_cet;
	private Button login_button;
	/**
	 * Defaults to true, so the screen acts as registration when the extra is absent.
	 */
	private boolean IsRegistration=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_en_regist_new);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		init();
		initTitlebar();
		initView();
		initHandler();
		// init must run before initTitlebar, because the title text depends on IsRegistration,
		// which init reads from the intent.
		loadView();
	}
	@Override
	protected void init() {
		if(getIntent()!=null){
			IsRegistration=getIntent().getBooleanExtra("IsRegistration", true);
		}
	}
	@Override
	protected void initHandler() {
		super.initHandler();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Code 0 shows the success text; the screen closes 1000 ms later only when
				// Constant.getLanguage returns 2, and otherwise stays open.
				case 0:
					MyProgressBarDialogUtil
							.dismiss2Msg(R.string.submit_suceed);
					postDelayed(new Runnable() {
						@Override
						public void run() {
							if (Constant.getLanguage(context) == 2) {
								finish();
							}
						}
					}, 1000);
					break;
				case 2000:
					MyProgressBarDialogUtil.dismiss();
					// When msg.obj is present it is turned into a string and passed to
					// ReErrorCode.reString as a parameter; the 2000 case and the default branch
					// are handled the same way.
					String param = null;
					if (msg.obj != null) {
						param = String.valueOf(msg.obj);
					}
					String str = ReErrorCode
							.reString(context, msg.what, param);
					OMEToast.show(context, str);
					break;
				default:
					MyProgressBarDialogUtil.dismiss();
					String param1 = null;
					if (msg.obj != null) {
						param1 = String.valueOf(msg.obj);
					}
					String str1 = ReErrorCode.reString(context, msg.what,
							param1);
					OMEToast.show(context, str1);
					break;
				}

			}
		};
	}

	@SuppressLint("NewApi")
	@Override
	protected void initTitlebar() {
		ImageView back=TitlebarUtil.showIbLeft(this, R.drawable.title_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		if(IsRegistration){
			TitlebarUtil.showTitleName(this, R.string.register_register);
		}else{
			TitlebarUtil.showTitleName(this, R.string.findpsw_findpsw);
		}
	}

	@Override
	protected void initView() {
		user_region_clear_cet = (EmailAutoCompleteTextView) findViewById(R.id.user_region_clear_cet);
		login_button = (Button) findViewById(R.id.login_button);
		login_button.setOnClickListener(this);
		login_button.setEnabled(false);
		/**
		 * 当邮箱输入框输入值发生变化时
		 */
		user_region_clear_cet.addTextChangedListener(new TextWatcher() {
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
				// The check trims whitespace, so a field holding only spaces keeps the button
				// disabled.
				if (user_region_clear_cet.getText().toString().trim().length() > 0) {
					//如果邮箱输入框里面有值，那么就激活按钮，将按钮字体改为白色
					login_button.setEnabled(true);
					login_button.setTextColor(getResources().getColor(R.color.bgWhite));
				} else {
					//如果邮箱输入框里面没有值，那么就禁用按钮，将按钮字体改为半透明白色
					login_button.setEnabled(false);
					login_button.setTextColor(getResources().getColor(R.color.white30));
				}

			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_button:
			// The same trimmed text is validated and then used; invalid text shows the email error
			// toast, and neither path runs.
			if (DataCheckUtil.checkData(user_region_clear_cet.getText().toString().trim())) {
				if(IsRegistration){
					Intent intent=new Intent(this, SetPassWordActivity.class);
					// The trimmed email is put under the extra key "PhoneNumber", alongside the
					// IsRegistration flag.
					intent.putExtra("PhoneNumber", user_region_clear_cet.getText().toString().trim());
					intent.putExtra("IsRegistration", IsRegistration);
					startActivity(intent);
				}else{
					ResetPasswordByEmail(user_region_clear_cet.getText().toString().trim());		
				}
			} else
				OMEToast.show(context,
						R.string.user_login_email_error_tips);
			break;
		default:
			break;
		}
	}
	 	private void ResetPasswordByEmail(final String email){
		try {
			// The progress dialog opens before the worker starts; whichever handler branch
			// receives the result closes it.
			MyProgressBarDialogUtil.show(EnRegistActivity.this,R.string.processing);  
			MyThread.startNewThread(new Runnable() {
				@Override
				public void run() {
					String METHOD_NAME="ResetPasswordByEmail";
					HashMap<String, String> PARAMS=new HashMap<String, String>();
					PARAMS.put("email", email);
					PARAMS.put("appId", AppConstant.APPID);
					// The language is fixed to "en", and appId comes from AppConstant.APPID.
					PARAMS.put("language", "en");
					Log.v("test", "PARAMS：："+PARAMS.toString());
					String resultStr=WebServiceUtils.callDotNetWS(METHOD_NAME, PARAMS);
					Log.v("test", "邮箱找回密码返回的resultStr：："+resultStr);
					if (resultStr != null) {
						try {
							JSONObject jobj = new JSONObject(resultStr);
							int errcode = jobj.getInt("err_code");
							String errmsg = jobj.getString("msg");
							// Every err_code, including 0 for success, is forwarded unchanged,
							// with the server's msg as the second argument to sendMsg.
							sendMsg(errcode, errmsg);
						} catch (JSONException e) {
							sendMsg(2000, null);
							e.printStackTrace();
						}
					}else{
						sendMsg(2000, null);	
					}
				}
			});
		} catch (Exception e) {
			// Catches failures while showing the dialog or starting the worker thread.
			sendMsg(2000, null);	
			e.printStackTrace();
		}

	}

}
