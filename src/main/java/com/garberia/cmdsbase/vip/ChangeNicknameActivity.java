/*
 * Lets the user rename the Family passed in through the intent and saves the new name to the
 * "SetFamily" web service. Save is enabled only while the text is non-empty and differs from the
 * starting name. Pressing it checks the text, puts the name on the Family, shows a progress dialog
 * and uploads on a worker thread. On a zero err_code the worker also updates the local record and
 * the stored user name. Every outcome becomes a message code sent through sendMsg to mHandler,
 * which closes the dialog and either finishes or shows an error toast.
 */
package com.garberia.cmdsbase.vip;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.login.dao.FamilyIfcImpl;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.data.DataCheckUtil;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.dialog.MyProgressBarDialogUtil;
import com.garberia.cmdsbase.util.entity.Family;
import com.garberia.cmdsbase.util.json.ReErrorCode;
import com.garberia.cmdsbase.util.json.ToJsonUtil;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;
import com.garberia.cmdsbase.util.omeview.ClearEditText;
import com.garberia.cmdsbase.util.other.OMEToast;
import com.garberia.cmdsbase.util.thread.MyThread;
import com.garberia.cmdsbase.util.web.CheckNetwork;
import com.garberia.cmdsbase.util.web.WebServiceUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNicknameActivity extends BaseActivity {
	private ClearEditText et_nickname;
	private Button bt_save;
	private Family family;
	private Handler mHandler;
	/**
	 * Holds the name shown when the screen opened; enableSave compares the current text against
	 * it, and it stays "" when the Family has no name.
	 */
	private String sNickname = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chang_nickname);
		// init must run before initView, which reads family; initHandler runs last, so any sendMsg
		// before it is dropped by the null check in sendMsg.
		init();
		initTitlebar();
		initView();
		initHandler();
	}

	@Override
	protected void init() {
		super.init();

		if (getIntent() != null) {
			// initView calls family.getName(), so this extra under the key "Family" is expected to
			// be present.
			family = (Family) getIntent().getSerializableExtra("Family");
		}
	}

	@Override
	protected void initTitlebar() {
		super.initTitlebar();
		TitlebarUtil.showTitleName(this,
				R.string.useredit_nickname_hint);
		TitlebarUtil.showIbLeft(this, R.drawable.title_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// 保存
		bt_save = TitlebarUtil.showBtnRight(activity, R.string.btn_save);
		// Save starts disabled with the hint colour, and only enableSave changes it after that.
		bt_save.setEnabled(false);
		bt_save.setTextColor(getResources().getColor(R.color.hint_foreground_holo_light));
		bt_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeNickname();
			}

		});
	}

	
	private void changeNickname() {
		// A true result from StringFilter rejects the text with a toast; empty text then does
		// nothing, since the button is already disabled for it.
		if (DataCheckUtil.StringFilter(et_nickname.getText().toString())) {
			OMEToast.show(context, R.string.userNameError);
		} else {
			if (et_nickname.getText().toString() != null
					&& !et_nickname.getText().toString().equals("")) {
				// The new name is written onto family before the upload, so the object keeps it
				// even if the server rejects it.
				family.setName(et_nickname.getText().toString());

				uploadFamily();
			}
		}
	}

	@Override
	protected void initView() {
		super.initView();
		et_nickname = (ClearEditText) findViewById(R.id.changeNickname_et_nickname);
		if(family.getName()!=null){
			sNickname = family.getName();
			et_nickname.setText(sNickname);
			// The text is set before the TextWatcher is attached, so loading the original name
			// does not run enableSave.
			et_nickname.setSelection(sNickname.length());
		}
		
		et_nickname.addTextChangedListener(new TextWatcher() {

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
				enableSave();
			}

		});
	}
	@Override
	protected void initHandler(){
		super.initHandler();
		 mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Codes: 0 is success; 2000 is a local failure (null or unparseable reply, or an
				// exception); 3001 is no network; any other code is the server's err_code with its
				// msg.
				switch (msg.what) {
				case 0:
					MyProgressBarDialogUtil.dismiss2Msg(R.string.more_user_management_add_tip_submited);
					// finish is put off until the dialog is dismissed instead of being called at
					// once.
					MyProgressBarDialogUtil.dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
							@Override
							public void onDismiss(DialogInterface arg0) {
								finish();
							}});
					break;
				case 2000:
					MyProgressBarDialogUtil.dismiss2Msg(R.string.more_user_management_add_tip_no_submited);
					OMEToast.show(context,
							ReErrorCode.reString(context, msg.what));
					break;

				default:
					String data = null;
					if (msg.obj != null) {
						data = String.valueOf(msg.obj);
					}

					// A server error code is turned into text together with the server's msg, if
					// there is one.
					String reStr = ReErrorCode.reString(context, msg.what, data);
					MyProgressBarDialogUtil.dismiss2Msg(R.string.more_user_management_add_tip_no_submited);
					OMEToast.show(context, reStr);
					break;
				}
			}			
		};
	}
	
	private void enableSave(){
		// With a starting name "Tom", typing "Tom" or clearing the field keeps Save disabled,
		// while "Tim" enables it.
		if(!et_nickname.getText().toString().equals(sNickname)&&et_nickname.getText().toString().length()!=0){
			bt_save.setEnabled(true);
			bt_save.setTextColor(getResources().getColor(R.color.bgWhite));
		}else{
			bt_save.setEnabled(false);
			bt_save.setTextColor(getResources().getColor(R.color.hint_foreground_holo_light));
		}
	}
	
	private void uploadFamily() {
		// The dialog is shown before the network check, so the 3001 path also needs the handler to
		// dismiss it.
		MyProgressBarDialogUtil.show(context, R.string.setting_user_management_add_saving);
		if (CheckNetwork.checkNetwork3(activity)) {
			try {
				MyThread.startNewThread(new Runnable() {

					@Override
					public void run() {
						try {
							HashMap map = new HashMap();
							map.put("memberId",
									config.getMemberId());
							map.put("clientKey",
									config.getClientKey());
							map.put("familyId", family.getFamilyId());
							map.put("infoJson",
									ToJsonUtil.user2String(context, family));
							System.out.println("PARAMS=" + map.toString());
							// This is a blocking network call, which is why it runs on the
							// MyThread worker rather than the UI thread.
							String resultStr = WebServiceUtils.callDotNetWS(
									"SetFamily", map);

							System.out.println("SetMember::resultStr ="
									+ resultStr);
							if (resultStr != null) {
								JSONObject json;
								try {
									json = new JSONObject(resultStr);
									int err_code = json.getInt("err_code");
									String msg = json.getString("msg");
									// The local database, the config change flag and the saved
									// user name are updated only after the server accepts the
									// change.
									if (err_code == 0) {									
										new FamilyIfcImpl(context).updateByID(family);
										config.isFamilyChange();
										SharedPreferencesUtil.setUserName(
												context, family.getName());
										sendMsg(0, msg);
									} else {
										sendMsg(err_code, msg);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									sendMsg(2000, null);
								}
							} else {
								sendMsg(2000, null);
							}
						} catch (Exception e) {
							System.out.println("UploadPhoto::Exception");
							sendMsg(2000, null);
							e.printStackTrace();
						}

					}
				});
			} catch (Exception e) {
				Log.e("SetMember", "e.getMessagexx():" + e.getMessage());
				sendMsg(2000, null);
				e.printStackTrace();
			}
		} else {
			// No network: the handler's default branch closes the dialog and shows the text for
			// 3001.
			sendMsg(3001, null);
		}
	}
	
	@Override
	protected void sendMsg(int what, Object data) {
		// Message.obtain reuses a pooled Message; mHandler was created on the UI thread in
		// onCreate, so handleMessage runs there even when the worker calls this.
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = data;
		Log.v("sendMsg", "msg.what=" + msg.what);
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

}
