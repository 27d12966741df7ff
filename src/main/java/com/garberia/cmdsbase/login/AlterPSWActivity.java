/*
 * Lets a signed-in member change their password through three fields: old, new and confirm. Each
 * field sets a flag while it is non-empty, and the submit button is enabled only while all three
 * flags are true. On submit, the new and confirm texts must match and pass
 * DataCheckUtil.checkMainData, and the network must pass its checks. ChangePSW then calls the
 * ChangePassword web service on a background thread with the stored member id and client key. The
 * outcome code goes through sendMsg, and the handler built in initHandler either closes the screen
 * after 1.5 s or shows a failure text.
 */
package com.garberia.cmdsbase.login;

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
import android.widget.ImageView;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.data.DataCheckUtil;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.dialog.MyProgressBarDialogUtil;
import com.garberia.cmdsbase.util.json.ReErrorCode;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;
import com.garberia.cmdsbase.util.other.OMEToast;
import com.garberia.cmdsbase.util.thread.MyThread;
import com.garberia.cmdsbase.util.web.CheckNetwork;
import com.garberia.cmdsbase.util.web.WebServiceUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 修改密码
 * 
 */
public class AlterPSWActivity extends BaseActivity {
	private EditText oldpsw;
	private EditText newpsw;
	private EditText surepsw;
	private View old_line;
	private View new_line;
	private View sure_line;
	/**
	 * Each flag is true while its field is non-empty; setButtonEnable and setButtonDisable read
	 * all three.
	 */
	private boolean old_Flag;
	private boolean new_Flag;
	private boolean sure_Flag;
	private Button enter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alterpsw);
		init();
		initTitlebar();
		initView();
		loadView();
		initHandler();
	}

	@Override
	protected void init() {
		super.init();
		old_Flag = false;
		new_Flag = false;
		sure_Flag = false;
	}

	@Override
	protected void initTitlebar() {
		super.initTitlebar();
		TitlebarUtil.showTitleName(this, R.string.alterpsw);
		ImageView back = TitlebarUtil.showIbLeft(this, R.drawable.title_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				anim = 2;
				finish();
			}
		});

	}

	@Override
	protected void initView() {
		super.initView();
		oldpsw = (EditText) findViewById(R.id.alterpsw_old);
		newpsw = (EditText) findViewById(R.id.alterpsw_new);
		surepsw = (EditText) findViewById(R.id.alterpsw_sure_new);
		old_line = findViewById(R.id.alterpsw_old_line);
		new_line = findViewById(R.id.alterpsw_new_line);
		sure_line = findViewById(R.id.alterpsw_sure_line);
		enter = (Button) findViewById(R.id.alterpsw_button);
	}

	@Override
	protected void loadView() {
		super.loadView();
		oldpsw.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// The underline turns white while the field has focus and goes back to white30
					// when focus leaves; the other two fields follow the same pattern.
					setLineBackGround(old_line, R.color.white);
				} else {
					setLineBackGround(old_line, R.color.white30);
				}
			}
		});
		newpsw.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					setLineBackGround(new_line, R.color.white);
				} else {
					setLineBackGround(new_line, R.color.white30);
				}
			}
		});
		surepsw.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					setLineBackGround(sure_line, R.color.white);
				} else {
					setLineBackGround(sure_line, R.color.white30);
				}
			}
		});
		oldpsw.addTextChangedListener(new TextWatcher() {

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
				String old = s.toString();
				// Clearing a field clears its flag and disables the button, and the
				// setButtonEnable call after it re-enables only when all three flags are set.
				// Example: old and new are filled and confirm is cleared, so sure_Flag is false,
				// the button is disabled, and setButtonEnable does nothing.
				if (old.length() != 0 && !old.equals("")) {
					old_Flag = true;
				} else {
					old_Flag = false;
					setButtonDisable();
				}
				setButtonEnable();
			}
		});
		newpsw.addTextChangedListener(new TextWatcher() {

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
				String old = s.toString();
				if (old.length() != 0 && !old.equals("")) {
					new_Flag = true;
				} else {
					new_Flag = false;
					setButtonDisable();
				}
				setButtonEnable();
			}
		});
		surepsw.addTextChangedListener(new TextWatcher() {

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
				String old = s.toString();
				if (old.length() != 0 && !old.equals("")) {
					sure_Flag = true;
				} else {
					sure_Flag = false;
					setButtonDisable();
				}
				setButtonEnable();
			}
		});
		// The button starts disabled because init set all three flags to false and no text change
		// has fired yet.
		enter.setEnabled(false);
		enter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String oldstr = oldpsw.getText().toString();
				String newstr = newpsw.getText().toString();
				String surestr = surepsw.getText().toString();
				// Checks run in this order: new and confirm must match, then checkMainData runs on
				// the new password with bounds 6 and 30, then the two network checks. The old
				// password is only required to be non-empty.
				if (!newstr.equals(surestr)) {
					OMEToast.show(context, R.string.user_password_tip3);
				} else {
					if (!DataCheckUtil.checkMainData(newstr, 6, 30)) {
						OMEToast.show(context,
								R.string.user_error_password_combination_error);
					} else {
						// If checkNetwork(activity) is false, this listener does nothing more; the
						// checknet_login toast appears only when that check passes and
						// checkNetwork3 fails.
						if (CheckNetwork.checkNetwork(activity)) {
							if (CheckNetwork.checkNetwork3(context)) {
								ChangePSW(oldstr, newstr);
							} else {
								OMEToast.show(context, R.string.checknet_login);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * 修改密码
	 */
	private void ChangePSW(final String old, final String news) {
		try {
			// The progress dialog is shown before the worker starts; the handler's dismiss2Msg
			// calls close it on every outcome.
			MyProgressBarDialogUtil.show(context, R.string.altering);
			MyThread.startNewThread(new Runnable() {
				@Override
				public void run() {
					String METHOD_NAME = "ChangePassword";
					HashMap<String, String> PARAMS = new HashMap<String, String>();
					PARAMS.put("memberId",
							String.valueOf(SharedPreferencesUtil.getMemberId(context)));
					PARAMS.put("clientKey",
							SharedPreferencesUtil.getCilenKey(context));
					PARAMS.put("oldPassword", old);
					PARAMS.put("newPassword", news);
					String resultStr = WebServiceUtils.callDotNetWS(METHOD_NAME,
							PARAMS);
					Log.v("ChangePSW", "resultStr::" + resultStr);
					// A null reply, a body that is not JSON, or a reply without err_code or msg
					// all become code 2000.
					if (resultStr != null) {
						try {
							JSONObject jobj = new JSONObject(resultStr);
							int errcode = jobj.getInt("err_code");
							String errmsg = jobj.getString("msg");
							// err_code 0 reaches handler case 0, and any other server code is
							// passed through unchanged to the default branch. errmsg is handed to
							// sendMsg, but handleMessage below never reads msg.obj.
							if (errcode == 0) {
								sendMsg(0, errmsg);
							} else {
								sendMsg(errcode, errmsg);
							}
						} catch (Exception e) {
							sendMsg(2000, null);
							e.printStackTrace();
						}
					} else {
						sendMsg(2000, null);
					}
				}
			});
		} catch (Exception e) {
			// Catches failures while showing the dialog or starting the thread; failures inside
			// the worker are caught within run.
			sendMsg(2000, null);
			e.printStackTrace();
		}
	}

	@Override
	protected void initHandler() {
		super.initHandler();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Switches on the codes that ChangePSW passes to sendMsg: 0 for success, 2000 for
				// a missing or unreadable reply, and otherwise the server's err_code.
				switch (msg.what) {
				case 0:
					MyProgressBarDialogUtil
							.dismiss2Msg(R.string.user_find_password_reset_password_succeed);
					// The screen closes 1500 ms after the success text is shown, with anim set to
					// 2, as the back button does.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							anim = 2;
							finish();
						}
					}, 1500);
					break;
				// Case 2000 and the default branch do the same thing: they put the failure text in
				// the dialog and toast ReErrorCode.reString for msg.what.
				case 2000:
					MyProgressBarDialogUtil
							.dismiss2Msg(R.string.alterpsw_failed);
					OMEToast.show(context,
							ReErrorCode.reString(context, msg.what));
					break;
				default:
					MyProgressBarDialogUtil
							.dismiss2Msg(R.string.alterpsw_failed);
					OMEToast.show(context,
							ReErrorCode.reString(context, msg.what));
					break;
				}

			}
		};
	}

	@SuppressWarnings("deprecation")
	private void setLineBackGround(View view, int id) {
		// setBackground exists from API 16 (JELLY_BEAN) on; older devices use
		// setBackgroundDrawable, whose deprecation warning the annotation silences.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(getResources().getDrawable(id));
		} else {
			view.setBackgroundDrawable(getResources().getDrawable(id));
		}
	}

	/**
	 * This method only ever enables the button; turning it off is left to setButtonDisable.
	 */
	private void setButtonEnable() {
		if (new_Flag && old_Flag && sure_Flag) {
			enter.setTextColor(getResources().getColor(R.color.white));
			enter.setEnabled(true);
		}
	}

	/**
	 * Disables the button only when at least one flag is false; callers invoke it right after
	 * clearing a flag.
	 */
	private void setButtonDisable() {
		if (!new_Flag || !old_Flag || !sure_Flag) {
			enter.setTextColor(getResources().getColor(R.color.white30));
			enter.setEnabled(false);
		}
	}
}
