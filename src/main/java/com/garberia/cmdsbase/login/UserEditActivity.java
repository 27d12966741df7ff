/*
 * Lets the user enter a new family member's profile (nickname, birthday, gender and an optional
 * avatar) and save it to a web service and then to local storage. Three text watchers set a flag
 * per required field, and the title-bar save button is enabled only while all three are set.
 * Saving validates the fields, checks the network, and runs ensure, which uploads the cropped
 * photo if there is one and then calls addFamily to post the profile. Both steps report result
 * codes that the handler turns into a progress-dialog message, and on success it returns to
 * MainActivity. The photo path runs from the picker dialog through camera or album, then crop,
 * then isShowFilePic, with fileName shared by every step.
 */
package com.garberia.cmdsbase.login;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garberia.cmdsbase.MainActivity;
import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.login.dao.FamilyIfc;
import com.garberia.cmdsbase.login.dao.FamilyIfcImpl;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.data.DataCheckUtil;
import com.garberia.cmdsbase.util.data.PixelConvertUtil;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.data.StringUtill;
import com.garberia.cmdsbase.util.dialog.MyDatePickerDialog;
import com.garberia.cmdsbase.util.dialog.MyDialog;
import com.garberia.cmdsbase.util.dialog.MyProgressBarDialogUtil;
import com.garberia.cmdsbase.util.entity.Family;
import com.garberia.cmdsbase.util.json.ReErrorCode;
import com.garberia.cmdsbase.util.myactivity.ActivityStack;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;
import com.garberia.cmdsbase.util.omeview.MyWheel4;
import com.garberia.cmdsbase.util.omeview.OvalHollowImageView;
import com.garberia.cmdsbase.util.other.OMEToast;
import com.garberia.cmdsbase.util.photo.BitmapUtil;
import com.garberia.cmdsbase.util.photo.FileUtils;
import com.garberia.cmdsbase.util.photo.PicUtils;
import com.garberia.cmdsbase.util.photo.ReNameBitmapUtil;
import com.garberia.cmdsbase.util.photo.SettingUtil;
import com.garberia.cmdsbase.util.thread.MyThread;
import com.garberia.cmdsbase.util.web.CheckNetwork;
import com.garberia.cmdsbase.util.web.StreamUtil;
import com.garberia.cmdsbase.util.web.WebServiceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserEditActivity extends BaseActivity implements View.OnClickListener {

	private Button title_Right;

	private FamilyIfc ifc;
	/**
	 * Filled in step by step: the name on save, the avatar after a successful upload, the other
	 * fields in initFamily, and the ids once AddFamily succeeds.
	 */
	private Family family;
	/**
	 * File name under BitmapUtil.PHOTO_DIR that the camera, crop, upload and rename steps all use;
	 * the picker dialog sets a new one only while bitmap is null.
	 */
	private String fileName = "";
	/**
	 * Non-null once a cropped avatar has been decoded, and that makes ensure upload the file named
	 * by fileName.
	 */
	private Bitmap bitmap = null;

	private InputMethodManager imm;

	private ScrollView sc;
	/** 图片编辑框 */
	private Dialog pic_style_Dialog;
	/** 分行视图 */
	private View[] line;
	/**
	 * Index order in line matters: 0 nickname, 1 birthday, 2 sex, 3 height, 4 weight, matching the
	 * argument passed to changeLine.
	 */
	private View nickName_line, brithday_line, sex_line, height_line, weight_line;
	/** 是否已填写 */
	private boolean nickName_Flag, birthday_Flag, sex_Flag;

	private OvalHollowImageView photo;
	private EditText nickName;
	private TextView birthday, sex, height, height_unit, weight, weight_unit;
	private RelativeLayout birthday_layout, sex_layout, height_layout, weight_layout;
	/** 性别数据 */
	private List<String> gender_list;
	/** 身高数据 */
	private List<String> height_list;
	/** 体重数据 */
	private List<String> weight_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order below matters: init creates the dialog, lists and line array that initView and
		// loadView fill and use, and initTitlebar must create title_Right before any watcher can
		// enable it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_useredit);

		init();
		initTitlebar();
		initView();
		initHandler();
		loadView();
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Removes any progress dialog left from an earlier save when the screen comes back to the
		// front.
		MyProgressBarDialogUtil.remove();
	}

	@Override
	protected void init() {
		super.init();
		ifc = new FamilyIfcImpl(context);
		family = new Family();
		imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The picker dialog is built only once, here, and reused by every photo click.
		pic_style_Dialog = getPicDialog();
		line = new View[5];
		gender_list = new ArrayList<String>();
		height_list = new ArrayList<String>();
		weight_list = new ArrayList<String>();

		// The male entry must stay at index 0 and the female entry at index 1, because the sex
		// click handler chooses the initial wheel index by comparing against the male string.
		gender_list.add(getResources().getString(R.string.genderMale));
		gender_list.add(getResources().getString(R.string.genderFemale));

		nickName_Flag = false;
		birthday_Flag = false;
		sex_Flag = false;
	}

	@Override
	protected void initTitlebar() {
		super.initTitlebar();
		TitlebarUtil.showTitleName(this, R.string.info_title);
		title_Right = TitlebarUtil.showBtnRight(this, R.string.btn_save);
		title_Right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isNullByTv runs first, so a missing field shows its toast even when there is no
				// network; the text from the name field is copied into family just before the save
				// starts.
				if (isNullByTv() && CheckNetwork.checkNetwork(activity)) {
					if (CheckNetwork.checkNetwork3(context)) {
						family.setName(nickName.getText().toString());
						ensure();
					} else {
						OMEToast.show(context, R.string.checknet_login);
					}
				}
			}
		});
		// Starts disabled; only setTitleRightButtonEnable turns it on, once all three required
		// flags are true.
		title_Right.setEnabled(false);
	}

	@Override
	protected void initView() {
		super.initView();
		sc = (ScrollView) findViewById(R.id.useredit_scrollview);
		nickName = (EditText) findViewById(R.id.useredit_nickname);
		nickName_line = findViewById(R.id.useredit_nickname_line);
		birthday_layout = (RelativeLayout) findViewById(R.id.useredit_birthday_layout);
		birthday = (TextView) findViewById(R.id.useredit_birthday);
		brithday_line = findViewById(R.id.useredit_birthday_line);
		sex_layout = (RelativeLayout) findViewById(R.id.useredit_sex_layout);
		sex = (TextView) findViewById(R.id.useredit_sex);
		sex_line = findViewById(R.id.useredit_sex_line);
		height_layout = (RelativeLayout) findViewById(R.id.useredit_height_layout);
		height = (TextView) findViewById(R.id.useredit_height);
		height_line = findViewById(R.id.useredit_height_line);
		height_unit = (TextView) findViewById(R.id.useredit_height_unit);
		weight_layout = (RelativeLayout) findViewById(R.id.useredit_weight_layout);
		weight = (TextView) findViewById(R.id.useredit_weight);
		weight_line = findViewById(R.id.useredit_weight_line);
		weight_unit = (TextView) findViewById(R.id.useredit_weight_unit);
		photo = (OvalHollowImageView) findViewById(R.id.useredit_photo);

		line[0] = nickName_line;
		line[1] = brithday_line;
		line[2] = sex_line;
		line[3] = height_line;
		line[4] = weight_line;

	}

	@Override
	protected void loadView() {
		super.loadView();
		nickName.setOnClickListener(this);
		photo.setOnClickListener(this);
		birthday_layout.setOnClickListener(this);
		sex_layout.setOnClickListener(this);
		height_layout.setOnClickListener(this);
		weight_layout.setOnClickListener(this);

		//  添加监听器
		nickName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Both tests check for empty text. Calling disable and then enable is safe: enable
				// acts only when all three flags are true, so after an empty value the button
				// stays disabled.
				if (s.length() == 0 && s.toString().equals("")) {
					nickName_Flag = false;
					setTitleRightButtonDisable();
				} else {
					nickName_Flag = true;
				}
				setTitleRightButtonEnable();
			}
		});

		birthday.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same rule as the nickname watcher; the birthday text is set only by the date
				// picker callback.
				if (s.length() == 0 && s.toString().equals("")) {
					birthday_Flag = false;
					setTitleRightButtonDisable();
				} else {
					birthday_Flag = true;
				}
				setTitleRightButtonEnable();
			}
		});

		sex.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same rule again; the sex text is changed through the wheel view rather than by
				// typing.
				if (s.length() == 0 && s.toString().equals("")) {
					sex_Flag = false;
					setTitleRightButtonDisable();
				} else {
					sex_Flag = true;
				}
				setTitleRightButtonEnable();
			}
		});

		// Highlights the nickname row first.
		changeLine(0);
	}

	@Override
	protected void initHandler() {
		super.initHandler();
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// what 0 means the member was saved; 1500, 2000 and every other code show the
				// failure tip along with the message ReErrorCode gives for that code.
				switch (msg.what) {
					case 0:
						MyProgressBarDialogUtil.dismiss2Msg(R.string.more_user_management_add_tip_submited);

						// 1.5秒后清除堆栈，跳转到首页
						postDelayed(new Runnable() {

							@Override
							public void run() {
								// After 1500 ms, every activity except MainActivity is popped and
								// this one is finished, which leaves the user on the main screen.
								ActivityStack.getScreenManager().popAllActivityExceptOne(MainActivity.class);
								anim = 2;
								finish();
							}
						}, 1500);
						break;
					case 1500:
						MyProgressBarDialogUtil.dismiss2Msg(R.string.more_user_management_add_tip_no_submited);
						showToast(ReErrorCode.reString(context, msg.what));
						break;
					case 2000:
						MyProgressBarDialogUtil.dismiss2Msg(R.string.more_user_management_add_tip_no_submited);
						showToast(ReErrorCode.reString(context, msg.what));

						break;
					default:
						MyProgressBarDialogUtil.dismiss2Msg(R.string.more_user_management_add_tip_no_submited);
						showToast(ReErrorCode.reString(context, msg.what));
						break;
				}
			}
		};

	}

	/**
	 * 改变行的背景色
	 * 
	 * @param i
	 */
	@SuppressLint("NewApi")
	private void changeLine(int i) {
		// Clearing focus takes the cursor out of the nickname field even when its own row is
		// chosen. i must be from 0 to 4, or line[i] throws ArrayIndexOutOfBoundsException.
		nickName.clearFocus();
		for (int j = 0; j < line.length; j++) {
			setLineBackGround(line[j], R.color.white30);
		}
		setLineBackGround(line[i], R.color.white);
	}

	@Override
	public void onClick(View v) {
		Calendar c;
		DatePickerDialog mDatePickerDialog2;
		switch (v.getId()) {
			case R.id.useredit_photo:
				pic_style_Dialog.show();
				break;
			case R.id.useredit_nickname:
				changeLine(0);
				break;
			case R.id.useredit_birthday_layout:
				changeLine(1);
				c = Calendar.getInstance();
				// The picker starts on today's date. DatePicker months count from zero, so the
				// month gets 1 added and nothing is zero-padded: month index 2 and day 5 become
				// "…-3-5".
				mDatePickerDialog2 = new MyDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						birthday.setText((year + "-" + (monthOfYear + 1) + "-" + dayOfMonth));
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				mDatePickerDialog2.show();
				break;
			case R.id.useredit_sex_layout:
				changeLine(2);
				// Any text other than the male string, including empty text, starts the wheel on
				// index 1 (female).
				int sex_cur = 0;
				String text = sex.getText().toString();
				if (!text.equals(getResources().getString(R.string.genderMale))) {
					sex_cur = 1;
				}
				// The keyboard is hidden first so it does not cover the wheel.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				new MyWheel4(UserEditActivity.this, sex, gender_list, sex_cur, sc, getResources().getString(R.string.useredit_sex_hint), "");
				break;
			case R.id.useredit_height_layout:
				changeLine(3);
				String text2 = height.getText().toString();
				int hight_i = 0;
				// Empty text and "-1" leave the value at 0; any other text is parsed as a decimal
				// integer, and Integer.valueOf throws on text that is not a number.
				if (!(text2.equals("") || text2 == null || text2.equals("-1"))) {
					hight_i = Integer.valueOf(text2);
				}
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				break;
			case R.id.useredit_weight_layout:
				changeLine(4);
				String text3 = weight.getText().toString();
				int weight_i = 0;
				if (!(text3.equals("") || text3 == null || text3.equals("-1"))) {
					weight_i = Integer.valueOf(text3);
				}
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The URI is worked out before the switch but is only read in the album case.
		Uri originalUri = BitmapUtil.getPicUriCallBack(requestCode, resultCode, data);
		switch (requestCode) {

			case 0: // 拍照
				switch (resultCode) {
					case RESULT_OK:
						// The camera writes to PHOTO_DIR/fileName, and that same file is handed to
						// the crop step; a cancelled capture clears bitmap so the next picker
						// click picks a new name.
						if (!DataCheckUtil.isNull(fileName))
							PicUtils.showPicToCutPhoto(Uri.fromFile(new File(BitmapUtil.PHOTO_DIR, fileName)), this, fileName);
						break;
					case RESULT_CANCELED:
						bitmap = null;
						break;
				}
				break;

			case 1: // 相册
				if (originalUri != null) {
					String photoPath = BitmapUtil.getPath(originalUri, this);
					File f = new File(photoPath);
					// Only files whose type FileUtils accepts for these image extensions go on to
					// cropping; any other file only shows a toast.
					if (f != null && FileUtils.isFitFileType(new String[] { "jpg", "png", "gif", "tif", "bmp", "jpeg" }, f)) {
						// The crop output is named by fileName, which the album button set before
						// the album opened.
						PicUtils.showPicToCutPhoto(Uri.fromFile(f), this, fileName);

					} else {
						showToast(R.string.more_user_management_no_show_drawable);
					}
				}
				break;

			case 2: // 裁剪
				System.out.println("requestCode::BitmapUtil.PIC_FROM_CUTPHOTO");
				if (data != null) {
					// A crop result without extras returns right away, so no file is written and
					// the avatar stays unchanged.
					if (data.getExtras() == null)
						return;
					else {
						int size = SettingUtil.getPicSaveSize(this);// 获取压缩大小
						System.out.println(fileName);
						File face = new File(BitmapUtil.PHOTO_DIR, fileName);
						try {
							// Uses the size of any file already on disk under that name, in whole
							// kilobytes: 600 KB gives 600 > 512, so size*10 is passed; exactly
							// 524800 bytes gives 512 and the normal size. A file that does not
							// exist has length 0.
							if (face.length() / 1024 > 512) {
								PicUtils.showCutPhoto(data, size * 10, face.getPath());
							} else {

								PicUtils.showCutPhoto(data, size, face.getPath());
							}
							// The return value is ignored; what matters is that bitmap is set, so
							// the next save uploads the photo.
							isShowFilePic(face);// 检测这个文件存在否
						} catch (FileNotFoundException e) {
							OMEToast.show(context, R.string.error);
						}
					}
				}
				break;

		}
	}

	/**
	 * 只用于显示头像
	 * 
	 * @param f
	 * @return
	 */
	private boolean isShowFilePic(File f) {
		boolean flag = f.exists();
		if (flag) {
			// Computes a sample scale so the decoded image fits a 73 dp square, the size of the
			// avatar view.
			int size = PicUtils.getZoomSacleByHeightAndWidth(f.getPath(), PixelConvertUtil.dip2px(this, 73), PixelConvertUtil.dip2px(this, 73));
			try {
				// If decoding throws, bitmap keeps its earlier value and that value is what the
				// view shows.
				bitmap = PicUtils.getBitmapByZoomSacle(f.getPath(), size);
			} catch (Exception e) {
				e.printStackTrace();
			}
			photo.setImageBitmap(bitmap);
		}
		return flag;
	}

	/**
	 * 
	 * @description 图片选择框
	 * 
	 * @return Dialog
	 */
	private Dialog getPicDialog() {
		MyDialog.Builder builder = new MyDialog.Builder(UserEditActivity.this);
		builder.setMyViewTitle(context.getResources().getString(R.string.useredit_photo));
		View v = LayoutInflater.from(UserEditActivity.this).inflate(R.layout.dialog_add_pic, null);
		Button takePhoto = (Button) v.findViewById(R.id.takePhoto);
		takePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh timestamped name is picked before the camera or album opens, unless a
				// cropped photo is already set. The crop result is then written under that name.
				if (bitmap == null)
					fileName = getFileName() + ".jpg";
				// bitmap is passed along with the name, so the camera step knows whether a cropped
				// photo already exists.
				BitmapUtil.showPicFromCamera2(activity, fileName, bitmap);
				pic_style_Dialog.dismiss();
			}
		});

		Button album = (Button) v.findViewById(R.id.album);
		album.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The album result itself has no file name, so one is set here to serve as the
				// crop output name.
				if (bitmap == null)
					fileName = getFileName() + ".jpg";
				BitmapUtil.showPicFromPhotoAlbum(activity);
				pic_style_Dialog.dismiss();
			}
		});

		builder.setView(v);
		builder.isShowLine(false);
		return builder.create();
	}

	/**
	 * 
	 * @description 获取一个"hypnotherapist_"+当前时间的文件名
	 * 
	 * @return String
	 */
	private String getFileName() {
		return "hypnotherapist_" + StringUtill.getTimeName();
	}

	/**
	 * 确认保存：先上传头像，再添加成员
	 */
	private void ensure() {
		// The outer catch covers only failures while starting the thread; errors on the worker
		// thread are handled inside run.
		try {
			Log.v("addFamily", "SetFamily is called");
			MyProgressBarDialogUtil.show(context, R.string.setting_user_management_add_saving);
			MyThread.startNewThread(new Runnable() {
				public void run() {
					try {
						// With no bitmap the upload is skipped and addFamily runs directly, so the
						// member is saved without an avatar.
						if (bitmap != null) {
							System.out.println("bitmap != null");
							FileInputStream fin = new FileInputStream(BitmapUtil.PHOTO_DIR + "/" + fileName);
							Log.v("addFamily::UploadPhoto", "in=" + fin.toString());
							byte[] bitmapByte;
							// The whole file is read into memory and Base64-encoded with DEFAULT
							// flags, which insert line breaks, and the result is sent as the
							// photoStream string.
							bitmapByte = Base64.encode(StreamUtil.read(fin), Base64.DEFAULT);

							HashMap map = new HashMap();
							// The credentials here come from config, while addFamily reads them
							// from SharedPreferencesUtil.
							map.put("memberId", config.getMemberId());
							map.put("clientKey", config.getClientKey());
							map.put("photoStream", new String(bitmapByte));
							String resultStr_ph = WebServiceUtils.callDotNetWS("UploadPhoto", map);
							System.out.println("UploadPhoto::resultStr_ph =" + resultStr_ph);
							if (resultStr_ph != null) {
								JSONObject json_ph;
								json_ph = new JSONObject(resultStr_ph);
								int status_ph = json_ph.getInt("ret");
								// ret 0 means the upload worked: data.name becomes the avatar, and
								// the local file is renamed to that name, so it no longer sits
								// under fileName.
								if (status_ph == 0) {// 如果照片提交成功
									Log.d("addFamily::UploadPhoto", "照片提交成功");
									String name = json_ph.getJSONObject("data").getString("name");
									family.setAvatar(name);
									SharedPreferencesUtil.setUserName(context, family.getName());
									Log.d("addFamily::UploadPhoto", "family=" + family.getAvatar());

									ReNameBitmapUtil.reNameFile(BitmapUtil.PHOTO_DIR, fileName, family.getAvatar());//将图片按照返回的名字重新命名
								} else {
									// A non-zero ret must come with err_code and msg, or
									// getInt/getString throws and the catch below sends code 2000.
									int err_code = json_ph.getInt("err_code");
									String msg = json_ph.getString("msg");
									sendMsg(err_code, msg);
								}
							} else {
								System.out.println("UploadPhoto::resultStr_ph =null");
								sendMsg(2000, null);
							}
						} else {
							System.out.println("UploadPhoto::bitmap = null");
						}
						// Runs after the upload branch finishes, whether or not a bitmap was set;
						// an exception thrown above skips it.
						addFamily();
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

	/**
	 * 
	 * @param context
	 * @param family
	 * @return String
	 */
	public static String user2String2(Context context, Family family) {
		// Turns the profile into the infoJson string for AddFamily, using five keys: name, avatar,
		// gender (the int set in initFamily), birthday and phone.
		String edit_string = "";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", family.getName());
		map.put("avatar", family.getAvatar());
		map.put("gender", family.getGender());
		map.put("birthday", family.getBirthday());
		map.put("phone", family.getPhone());
		JSONObject json = new JSONObject(map);
		edit_string = json.toString();
		Log.v("user2String", "infoJson=" + edit_string);
		return edit_string;

	}

	/**
	 * add the family
	 * 
	 * @Title: addFamily
	 * @return void
	 */
	private void addFamily() {
		try {
			// Starts a second worker thread, here begun from ensure's worker, to post the profile.
			MyThread.startNewThread(new Runnable() {
				public void run() {
					try {
						HashMap map = new HashMap();
						map.put("memberId", SharedPreferencesUtil.getMemberId(context));
						map.put("clientKey", SharedPreferencesUtil.getCilenKey(context));
						// Reads the current view text into family so the JSON matches what is on
						// screen at the moment of saving.
						initFamily();
						map.put("infoJson", user2String2(context, family));
						System.out.println("PARAMS=" + map.toString());
						String resultStr = WebServiceUtils.callDotNetWS("AddFamily", map);
						System.out.println("addFamily::resultStr =" + resultStr);
						if (resultStr != null) {
							try {
								JSONObject json = new JSONObject(resultStr);
								// The reply must hold err_code and msg even when it succeeds; if
								// either is missing, a JSONException leads to code 2000.
								int status = json.getInt("err_code");
								String msg = json.getString("msg");
								// family_id is read only when err_code is zero. A successful reply
								// without data.family_id ends in code 2000.
								int familyid = status == 0 ? json.getJSONObject("data").getInt("family_id") : 0;// 获取返回的familyid
								if (status == 0) {
									// On success the server's family_id and the stored memberId
									// are saved on the entity before ifc.insert writes it locally,
									// and code 0 then starts the return to the main screen.
									family.setFamilyId(familyid);
									family.setMemberId(SharedPreferencesUtil.getMemberId(context));// 得到全局的memberId
									ifc.insert(family);
									SharedPreferencesUtil.setUserName(context, family.getName());
									sendMsg(0, msg);
								} else
									sendMsg(status, msg);
							} catch (JSONException e) {
								e.printStackTrace();
								sendMsg(2000, null);
							}
						} else
							sendMsg(2000, null);

					} catch (Exception e) {
						System.out.println("UploadPhoto::Exception");
						sendMsg(2000, null);
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			Log.e("addFamily", "e.getMessagexx():" + e.getMessage());
			sendMsg(2000, null);
			e.printStackTrace();
		}

	}

	/**
	 * 初始化family数据
	 * 
	 * @Title: initFamily
	 * @return void
	 */
	private void initFamily() {
		Log.v("initFamily", "family=" + family);
		family.setName(nickName.getText().toString());
		family.setBirthday(birthday.getText().toString());
		// Gender is 1 only when the text equals this male resource string; any other text,
		// including the female label, gives 0.
		if (sex.getText().toString().equals(getResources().getString(R.string.more_user_management_add_user_gender_male))) {
			family.setGender(1);
		} else {
			family.setGender(0);
		}
		// Clears fileName when no photo was cropped, so no earlier name is carried forward.
		if (bitmap == null) {
			fileName = "";
		}
	}

	/**
	 * 
	 * @description 判断名字，性别，生日是否为空，并判断非法字符。
	 * 
	 * @return boolean
	 */
	private boolean isNullByTv() {
		// Returns true when the form is valid. Checks run in the order name, sex, birthday, then
		// the name's characters, and only the first failure's toast is shown.
		if (nickName.getText().toString() == null || nickName.getText().toString().length() == 0 || nickName.getText().toString().equals("")) {
			OMEToast.show(context, R.string.more_user_management_add_tip_1);
			return false;
		} else if (sex.getText().toString() == null || sex.getText().toString().length() == 0 || sex.getText().toString().equals("")) {
			OMEToast.show(context, R.string.more_user_management_add_tip_2);
			return false;
		} else if (birthday.getText().toString() == null || birthday.getText().toString().length() == 0 || birthday.getText().toString().equals("")) {
			OMEToast.show(context, R.string.more_user_management_add_tip_3);
			return false;
		} else if (DataCheckUtil.StringFilter(nickName.getText().toString())) {
			OMEToast.show(context, R.string.more_user_management_add_tip_8);
			return false;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.v("UserEditActivity", "onKeyDown");
		// Consumes every key, including Back, so this screen never closes through the default key
		// handling; when the form is valid it also shows a tip.
		if (isNullByTv()) {
			OMEToast.show(context, R.string.more_user_management_add_tip_10);
		}
		return true;
	}

	private void setTitleRightButtonEnable() {
		// Enables the button only when all three flags are true; otherwise it does nothing.
		if (nickName_Flag && birthday_Flag && sex_Flag) {
			title_Right.setTextColor(getResources().getColor(R.color.white));
			title_Right.setEnabled(true);
		}
	}

	private void setTitleRightButtonDisable() {
		// Disables the button and greys its text as soon as any one flag is false.
		if (!nickName_Flag || !birthday_Flag || !sex_Flag) {
			title_Right.setTextColor(getResources().getColor(R.color.hint_foreground_dark));
			title_Right.setEnabled(false);
		}
	}

	@SuppressLint("NewApi")
	private void setLineBackGround(View view, int img) {
		// API 16 and later use setBackground; older versions fall back to setBackgroundDrawable,
		// which does the same job there.
		if (Build.VERSION.SDK_INT >= 16) {
			view.setBackground(getResources().getDrawable(img));
		} else {
			view.setBackgroundDrawable(getResources().getDrawable(img));
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

}
