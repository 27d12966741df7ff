/*
 * Shows the signed-in family member's profile (avatar, nickname, member id) and lets the user
 * change the avatar, open the nickname or password screens, or log out. Changing the avatar is a
 * chain of steps: getPicDialog picks a file name and starts the camera or album, onActivityResult
 * sends the image to cropping and then reads the cropped file, uploadAvatar posts it as Base64 to
 * UploadPhoto on a worker thread, and on success SetFamily posts the updated family record. Every
 * outcome of that chain goes through sendMsg to mHandler, which dismisses the progress dialog and
 * closes the screen on code 0. The family field is shared by all of these steps: init sets it from
 * the intent, onResume replaces it with the first stored row, and the worker threads change its
 * avatar.
 */
package com.garberia.cmdsbase.vip;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.fragment.MainFragment;
import com.garberia.cmdsbase.login.AlterPSWActivity;
import com.garberia.cmdsbase.login.dao.FamilyIfc;
import com.garberia.cmdsbase.login.dao.FamilyIfcImpl;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.data.DataCheckUtil;
import com.garberia.cmdsbase.util.data.PixelConvertUtil;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.data.StringUtill;
import com.garberia.cmdsbase.util.dbhelp.DBHelper;
import com.garberia.cmdsbase.util.dialog.MyDialog;
import com.garberia.cmdsbase.util.dialog.MyProgressBarDialogUtil;
import com.garberia.cmdsbase.util.entity.Family;
import com.garberia.cmdsbase.util.json.ReErrorCode;
import com.garberia.cmdsbase.util.json.ToJsonUtil;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;
import com.garberia.cmdsbase.util.omeview.OvalHollowImageView;
import com.garberia.cmdsbase.util.other.OMEToast;
import com.garberia.cmdsbase.util.photo.BitmapUtil;
import com.garberia.cmdsbase.util.photo.FileUtils;
import com.garberia.cmdsbase.util.photo.PicUtils;
import com.garberia.cmdsbase.util.photo.SettingUtil;
import com.garberia.cmdsbase.util.thread.MyThread;
import com.garberia.cmdsbase.util.web.CheckNetwork;
import com.garberia.cmdsbase.util.web.StreamUtil;
import com.garberia.cmdsbase.util.web.WebServiceUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_avatar, ll_nickname, ll_changePSW, ll_logout,
			ll_memberid;
	private TextView tv_nickname, tv_memberid;
	private OvalHollowImageView iv_avatar;
	/**
	 * Name of the image file under BitmapUtil.PHOTO_DIR. It is set before the camera or album
	 * starts and read again when the results come back, so it must not change between the pick
	 * step and the crop step.
	 */
	private String fileName = "";
	private FamilyIfc ifc;
	private List<Family> familys;
	/**
	 * Profile being shown and edited. It stays null if neither the intent nor the local store
	 * supplies one, and loadView then skips all profile fields.
	 */
	private Family family;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myinfo);
		init();
		initView();
		loadView();
		initTitlebar();
		initHandler();
		MobclickAgent.onEvent(context, "PROFILE_ENTER");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the first stored family on every resume, so values written to the local store
		// while this screen was hidden are shown. If the store is empty or the query throws, the
		// previous family is kept.
		try {
			ifc = new FamilyIfcImpl(context);
			familys = ifc.findAll();
			if (familys != null && familys.size() > 0) {
				family = familys.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		loadView();
	}

	protected void init() {
		super.init();
		if (getIntent() != null) {
			// Gives the first value, which onResume then overrides if the store has rows. It is
			// null when the extra is absent.
			family = (Family) getIntent().getSerializableExtra("Family");
		}
	}

	protected void initView() {
		super.initView();
		iv_avatar = (OvalHollowImageView) findViewById(R.id.myinfo_iv_avatar);
		tv_nickname = (TextView) findViewById(R.id.myinfo_tv_nickname);

		ll_avatar = (LinearLayout) findViewById(R.id.myinfo_ll_avatar);
		ll_nickname = (LinearLayout) findViewById(R.id.myinfo_ll_nickname);
		ll_changePSW = (LinearLayout) findViewById(R.id.myinfo_ll_changePSW);
		ll_logout = (LinearLayout) findViewById(R.id.myinfo_ll_logout);
		ll_memberid = (LinearLayout) findViewById(R.id.myinfo_ll_memberid);

		ll_avatar.setOnClickListener(this);
		ll_nickname.setOnClickListener(this);
		ll_changePSW.setOnClickListener(this);
		ll_logout.setOnClickListener(this);
		ll_memberid.setClickable(false);

		tv_memberid = (TextView) findViewById(R.id.myinfo_tv_memberid);
	}

	protected void loadView() {
		super.loadView();
		if (family != null) {
			// An avatar stored as the literal text "null" is treated the same as no avatar.
			if (family.getAvatar() != null && !family.getAvatar().equals("")
					&& !family.getAvatar().equals("null")) {
				String imgPath = family.getAvatar();
				String rename = imgPath;
				// The avatar may be a full path or URL, but only its last segment names the cached
				// file. For example, "dir/sub/pic.jpg" becomes "pic.jpg". A value with no slash
				// splits into one piece and is used as it is. A null bitmap leaves the current
				// image in place.
				String[] file = imgPath.split("/");
				if (file.length != 1)
					rename = file[file.length - 1];
				Log.v("tttttt", "rename" + rename);
				Bitmap bitmap = BitmapUtil.getAvatarBitmap(context, rename);
				if (bitmap != null)
					iv_avatar.setImageBitmap(bitmap);
			}
			tv_nickname.setText(family.getName());
			tv_memberid.setText(String.valueOf(config.getMemberId()));

			Log.v("MyInfoActivity", "family::" + family.toString());
			Log.v("MyInfoActivity", "family::"
					+ SharedPreferencesUtil.getUserName(context));
		}
		// Accounts that signed in through QQ or WeChat have no local password, so the
		// change-password row is hidden for them.
		if (SharedPreferencesUtil.getQQLogin(context)
				|| SharedPreferencesUtil.getWXLogin(context)) {
			ll_changePSW.setVisibility(View.GONE);
		} else {
			ll_changePSW.setVisibility(View.VISIBLE);
		}
	}

	protected void initTitlebar() {
		super.initTitlebar();
		TitlebarUtil.showTitleName(this, R.string.info_title);
		ImageButton ib_left = TitlebarUtil.showIbLeft(this,
				R.drawable.title_back);
		ib_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void initHandler() {
		super.initHandler();
		// A Handler built without a looper uses the looper of the thread that creates it. That is
		// the main thread here, so results that worker threads send through sendMsg update the UI
		// safely.
		mHandler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Code 0 means the profile was saved. Closing waits for the success message's
				// dialog to be dismissed, so the user sees the message first.
				case 0:
					MyProgressBarDialogUtil
							.dismiss2Msg(R.string.more_user_management_add_tip_submited);
					MyProgressBarDialogUtil.dialog
							.setOnDismissListener(new DialogInterface.OnDismissListener() {

								public void onDismiss(DialogInterface dialog) {
									finish();
								}
							});
					break;
				// Code 2000 covers null responses and exceptions in the upload and save steps. It
				// carries no server message, so only the code is turned into text.
				case 2000:
					MyProgressBarDialogUtil
							.dismiss2Msg(R.string.more_user_management_add_tip_no_submited);
					OMEToast.show(context, ReErrorCode.reString(context,
							msg.what));
					break;
				// Any other code is a server error code or 3001 for no network. The server's own
				// message, if one was sent, is passed along to build the toast text.
				default:
					MyProgressBarDialogUtil
							.dismiss2Msg(R.string.more_user_management_add_tip_no_submited);
					OMEToast.show(
							context,
							ReErrorCode.reString(context, msg.what, msg.obj != null ? String
									.valueOf(msg.obj) : null));
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.myinfo_ll_avatar:
			getPicDialog();
			break;
		case R.id.myinfo_ll_nickname:
			intent = new Intent(MyInfoActivity.this,
					ChangeNicknameActivity.class);
			intent.putExtra("Family", family);
			startActivity(intent);
			overridePendingTransition(R.anim.in_righttoleft,
					R.anim.out_righttoleft);
			break;
		case R.id.myinfo_ll_changePSW:
			intent = new Intent(MyInfoActivity.this, AlterPSWActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_righttoleft,
					R.anim.out_righttoleft);
			break;
		case R.id.myinfo_ll_logout:
			showLogoutDialog();
			break;

		default:
			break;
		}
	}

	private void getPicDialog() {
		final Dialog changeAvatarDialog = new Dialog(context, R.style.myDialog2);
		View changeAvatarView = LayoutInflater.from(activity).inflate(
				R.layout.dialog_change_avatar, null);

		Button takePhoto = (Button) changeAvatarView
				.findViewById(R.id.changeAvatarDialog_takePhoto);
		Button album = (Button) changeAvatarView
				.findViewById(R.id.changeAvatarDialog_album);

		takePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each pick gets a new timestamped name. The camera writes its photo straight to
				// this name, and cropping later writes its output to it.
				fileName = getFileName() + ".jpg";
				BitmapUtil
						.showPicFromCamera2(activity, fileName, bitmap);
				changeAvatarDialog.dismiss();
			}
		});

		album.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The album does not write this file. The name is reserved here so that the later
				// crop step has a place to put its output.
				fileName = getFileName() + ".jpg";
				BitmapUtil.showPicFromPhotoAlbum(activity);
				changeAvatarDialog.dismiss();
			}
		});

		changeAvatarDialog.setContentView(changeAvatarView);
		changeAvatarDialog.show();
	}

	private String getFileName() {
		return "hypnotherapist_" + StringUtill.getTimeName();
	}

	private Bitmap bitmap = null;

	/**
	 * After confirmation, logout clears the mix tables and stops playback. Then it wipes
	 * preferences and config, deletes the family table, and sends 2022 to the mix settings
	 * handler. It refreshes MainFragment's mix audio before closing the screen.
	 */
	private void showLogoutDialog() {// 退出登录的Dialog
		MyDialog.Builder builder = new MyDialog.Builder(context);
		builder.setTitle(R.string.dialog_title_loginout);
		builder.setNegativeButton(R.string.btn_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.btn_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						DBHelper dbHelper = new DBHelper(context);
						dbHelper.cleanTable("mix_audio_sync");
						dbHelper.cleanTable("mix_custom");
						dbHelper.cleanTable("mix_audio_custom");
						dbHelper.cleanTable("mix_audio_sync");
						dbHelper.close();
						MyInfoActivity.this.stopMusic();
						SharedPreferencesUtil.cleanSP(context);
						config.clean();
						new FamilyIfcImpl(context).deleteTable();
						config.getMixSettingHandler().sendEmptyMessage(2022);
						MainFragment.newInstance().handleMixAudio();
						MyInfoActivity.this.finish();
					}

				});
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Pauses playback and resets MainFragment's counter and timers to its current choice. It then
	 * sets the isRoadSave and save flags in the "setting" preferences, with each flag written by
	 * its own commit.
	 */
	private void stopMusic() {
		MainFragment.newInstance().pauseMusic();
		MainFragment.newInstance().num = 0;
		MainFragment.newInstance().handleStartTime();
		MainFragment.newInstance().handleTime(MainFragment.newInstance().choice);
		SharedPreferences sp = context.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		sp.edit().putBoolean("isRoadSave", true).commit();
		sp.edit().putBoolean("save", true).commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The URI is worked out for every request code, but only the album branch uses it.
		Uri uri = BitmapUtil.getPicUriCallBack(requestCode, resultCode, data);// 获取图片的返回码
		String path;
		Log.e("hehe", "onActivityResult: data   " + data);
		Log.e("hehe", "onActivityResult: uri   " + uri);
		switch (requestCode) {
		case 0:// 拍照后的图片显示
			switch (resultCode) {
			case RESULT_OK:// 判断图片是否存在
				// The camera photo is cropped in place: the same fileName is both the crop source
				// and its output.
				if (!DataCheckUtil.isNull(fileName))
					PicUtils.showPicToCutPhoto(
							Uri.fromFile(new File(BitmapUtil.PHOTO_DIR,
									fileName)), this, fileName);
				break;
			case RESULT_CANCELED:
				// A cancelled capture clears the cached bitmap, so a later failed decode does not
				// show the old image.
				bitmap = null;
				break;
			default:
				break;
			}
			break;
		case 1:// 相册图片的显示
			if (uri != null) {
				path = BitmapUtil.getPath(uri, this);
				File file = new File(path);
				// Only files whose type is in this list go on to cropping. Any other file only
				// shows a toast, and fileName is left unused.
				if (FileUtils.isFitFileType(
						new String[] { "jpg", "png", "gif", "tif", "bmp",
								"jpeg" }, file)) {
					PicUtils.showPicToCutPhoto(Uri.fromFile(file), activity,
							fileName);
				} else {
					showToast(R.string.more_user_management_no_show_drawable);
				}
			}
			break;
		case 2:// 显示裁切后的图片
			Log.v("PersonalDataActivity", "PIC_FROM_CUTPHOTO");
			if (data != null) {
				// The save size comes from the settings. If the source file is larger than 512 KB
				// it is multiplied by ten: a 600 KB file gives 600 > 512, while exactly 512 KB
				// does not. For a file that does not exist yet, length() returns 0, so the size is
				// left unchanged.
				int size = SettingUtil.getPicSaveSize(this);
				System.out.println(fileName);
				File sourceFile = new File(BitmapUtil.PHOTO_DIR, fileName);
				try {
					Log.v("aaaaaaaaaa",
							"sourceFile.length()::" + sourceFile.length());
					if (sourceFile.length() / 1024 > 512) {
						size = size * 10;
					}
					PicUtils.showCutPhoto(data, size, sourceFile.getPath());
					// The avatar is set and uploaded only if the cropped file exists on disk. In
					// that case the avatar holds the local file name until the upload replaces it
					// with the server URL.
					if (isShowFilePic(sourceFile)) {
						family.setAvatar(fileName);
						uploadAvatar();
					}
				} catch (FileNotFoundException e) {
					showToast(R.string.error);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Decodes the file scaled down to fit a 73 dp square, shows it in the avatar view, and returns
	 * whether the file exists. If decoding throws, the previous bitmap, possibly null, is shown.
	 */
	private boolean isShowFilePic(File file) {
		boolean flag = file.exists();
		if (flag) {
			String path = file.getPath();
			int dip = 73; // 图片尺寸，默认73*73dp
			int width = PixelConvertUtil.dip2px(this, dip);
			int zoomSacle = PicUtils.getZoomSacleByHeightAndWidth(path, width,
					width);
			try {
				bitmap = PicUtils.getBitmapByZoomSacle(path, zoomSacle);
			} catch (Exception e) {
				e.printStackTrace();
			}
			iv_avatar.setImageBitmap(bitmap);
		}
		return flag;
	}

	private void uploadAvatar() {
		// The progress dialog opens before any check. Every outcome, 3001 included, reaches
		// mHandler, which is what dismisses it.
		MyProgressBarDialogUtil.show(context,
				R.string.setting_user_management_add_saving);
		if (CheckNetwork.checkNetwork3(activity)) {
			try {
				Log.v("SetFamily", "SetFamily is called");
				MyThread.startNewThread(new Runnable() {
					public void run() {
						try {
							System.out.println("bitmap != null");
							// Only the last path segment is used, so a file name stored with a
							// directory still opens the file directly under PHOTO_DIR.
							String rename = family.getAvatar();
							String[] file = rename.split("/");
							if (file.length != 1)
								rename = file[file.length - 1];
							if (rename != null) {
								FileInputStream in = new FileInputStream(
										BitmapUtil.PHOTO_DIR + "/" + rename);// 返回一个文件作为输入流
								Log.e("SetMember::UploadPhoto",
										"file="
												+ BitmapUtil.PHOTO_DIR + "/"
												+ rename);
								Log.e("SetMember::UploadPhoto",
										"in=" + in.toString());
								byte[] buffer = StreamUtil.read(in);

								// Base64.DEFAULT breaks the encoded text into lines, and the text
								// goes into photoStream exactly as produced.
								buffer = Base64.encode(buffer, Base64.DEFAULT);
								HashMap<String, String> params = new HashMap<String, String>();
								params.put("memberId", String.valueOf(config.getMemberId()));
								params.put("clientKey", config.getClientKey());
								params.put("photoStream", new String(buffer));

								String resultStr_ph = WebServiceUtils
										.callDotNetWS(
												"UploadPhoto",
												params);

								System.out
										.println("UploadPhoto::resultStr_ph ="
												+ resultStr_ph);

								if (resultStr_ph != null) {
									JSONObject json_ph = new JSONObject(
											resultStr_ph);
									// This service reports success as ret == 0 and returns the
									// stored file's name and url. The family's avatar becomes that
									// url, so SetFamily sends the remote address and not the local
									// file name.
									int errCode_ph = json_ph.getInt("ret");
									String msg_ph;
									if (errCode_ph == 0) {
										Log.e("SetMember::UploadPhoto",
												"照片提交成功");
										JSONObject data = json_ph
												.getJSONObject("data");
										rename = data.getString("name");
										family.setAvatar(data
												.getString("url"));
										Log.e("SetMember::UploadPhoto",
												"family="
														+ family.getAvatar());
										Log.e("SetMember::UploadPhoto",
												"rename=" + rename);
									} else {
										// When the upload is rejected, the error code is read from
										// err_code instead of ret, and SetFamily is not called.
										errCode_ph = json_ph.getInt("err_code");
										msg_ph = json_ph.getString("msg");
										sendMsg(errCode_ph, msg_ph);
										return;
									}
								} else {
									System.out
											.println("UploadPhoto::resultStr_ph =null");
									sendMsg(2000, null);
									return;
								}
							}
							// This is reached only after a successful upload. A rejected upload,
							// a null response or an exception thrown above skips it.
							SetFamily();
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
			sendMsg(3001, null);
		}
	}

	/**
	 * Sends the whole family record, converted to JSON, to SetFamily on a second worker thread.
	 * Unlike UploadPhoto, this service signals success with err_code == 0.
	 */
	private void SetFamily() {
		try {
			MyThread.startNewThread(new Runnable() {
				public void run() {
					try {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("memberId", String.valueOf(config.getMemberId()));
						params.put("clientKey", config.getClientKey());
						params.put("familyId", String.valueOf(family.getFamilyId()));
						params.put("infoJson",
								ToJsonUtil.user2String(context, family));
						// the client key is kept out of the log
						System.out.println("PARAMS=" + params.keySet());
						String resultStr = WebServiceUtils.callDotNetWS(
								"SetFamily", params);
						System.out.println("SetMember::resultStr =" + resultStr);
						if (resultStr != null) {
							try {
								JSONObject json = new JSONObject(resultStr);
								int errCode = json.getInt("err_code");
								String msg = json.getString("msg");
								// On success, the local row, the config's family-change state and
								// the stored user name are updated before code 0 is sent. The
								// handler then closes the screen.
								if (errCode == 0) {
									new FamilyIfcImpl(context)
											.updateByID(family);
									config.isFamilyChange();

									SharedPreferencesUtil.setUserName(context,
											family.getName());
									sendMsg(errCode, msg);
								} else {
									sendMsg(errCode, msg);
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
	}

	@Override
	protected void sendMsg(int msgCode, Object msgObj) {
		// Message.obtain reuses a pooled message. If mHandler has not been created yet, the
		// message is dropped without being sent.
		Message msg = Message.obtain();
		msg.what = msgCode;
		msg.obj = msgObj;
		Log.v("sendMsg", "msg.what=" + msg.what);
		if (mHandler != null)
			mHandler.sendMessage(msg);
	}

}
