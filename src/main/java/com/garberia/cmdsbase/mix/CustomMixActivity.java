/*
 * Lets the user name a custom sound mix and pick a cover picture, then saves the mix and its
 * tracks into local database tables. init reads the track list from the intent and sets either the
 * existing mix's sync id and icon URL (edit mode) or a default name (create mode). The save button
 * handles the cover first (upload, or a local file move) and then posts HANDLER_SAVEMIXAUDIO, so
 * saveMixAudio always runs on the main thread. insertMixingAudio writes mix_custom,
 * mix_audio_custom and mix_audio_sync rows using the iconName, iconUrl and mix_audio_id fields
 * that earlier steps fill in.
 */
package com.garberia.cmdsbase.mix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.fragment.MainFragment;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.data.DataCheckUtil;
import com.garberia.cmdsbase.util.data.MyDateUtil;
import com.garberia.cmdsbase.util.data.PixelConvertUtil;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.data.StringUtill;
import com.garberia.cmdsbase.util.dbhelp.DBHelper;
import com.garberia.cmdsbase.util.dialog.MyDialog;
import com.garberia.cmdsbase.util.dialog.MyProgressBarDialogUtil;
import com.garberia.cmdsbase.util.entity.Medix_Pub_Sync_MixAudio;
import com.garberia.cmdsbase.util.json.ReErrorCode;
import com.garberia.cmdsbase.util.json.SyncUtil;
import com.garberia.cmdsbase.util.myactivity.ActivityStack;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;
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
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CustomMixActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra key; init takes the first element of this parcelable list extra as the track
	 * list.
	 */
	static final String CUSTOMMIX_ARRAYLIST = "arraylist";
	/**
	 * Same key string as the literal init reads the edited mix id from.
	 */
	static final String CUSTIMMIX_CHANGEID = "changeid";
	/**
	 * Each map is one track; the code reads its type, path, audioId, localId, status and volume
	 * keys.
	 */
	private ArrayList<HashMap<String, String>> arrayList;

	private LinearLayout mixCoverLayout;
	private ImageView coverImg;
	private EditText audioNameEdit;
	private Button finishBtn;
	/**
	 * Set to a new timestamped name each time the user picks camera or album. Camera output, crop
	 * output and the upload all use this name inside BitmapUtil.PHOTO_DIR.
	 */
	private String fileName="";//原始文件名称
	private String mixName;
	/**
	 * After a successful upload this is the server's name, offline it is fileName, and in edit
	 * mode it is loaded from the mix_custom icon column.
	 */
	private String iconName=null;//保存到服务器的文件名称
	private Bitmap bitmap = null;
	/**
	 * Id of the mix_custom row being edited; -1 when the intent lacks it.
	 */
	private int changeID;
	private boolean isEdit = false;
	/**
	 * Stays "-1" when no sync row exists; insertMixingAudio replaces it with a time-based id for
	 * new mixes.
	 */
	private String mix_audio_id = "-1";
	/**
	 * Stays null in edit mode when no sync row is found, "" for new mixes, or the URL returned by
	 * the upload.
	 */
	private String iconUrl=null;
	/**
	 * Set by isShowFilePic after a crop; the save button only uploads or moves a cover when this
	 * is true.
	 */
	private boolean isChangePic=false;//是否替换过封面照片
	/**
	 * Handler code that triggers the real save; it differs from the 0 and 2000 codes the handler
	 * also receives.
	 */
	private static final int HANDLER_SAVEMIXAUDIO=987654;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init must run before loadView so mixName and the track list are ready; initView must run
		// before loadView touches the views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_mix);
		init();
		initTitlebar();
		initView();
		loadView();
		initHandler();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void init() {
		// This empty list is replaced on the next line; an extra with no elements would throw
		// there.
		arrayList = new ArrayList<HashMap<String, String>>();
		arrayList = (ArrayList) getIntent().getParcelableArrayListExtra(
				CUSTOMMIX_ARRAYLIST).get(0);
		this.isEdit = getIntent().getBooleanExtra("edit", false);

		if (isEdit) {
			mixName = getIntent().getStringExtra("editname");
			changeID = getIntent().getIntExtra("changeid", -1);
			// Type 0 matches the type that insertMixingAudio stores on every sync entity it
			// writes.
			findMixAudioId(changeID, 0);
			DBHelper dbHelper=new DBHelper(context);
			// Reads the stored cover URL so re-saving an edited mix keeps it in the sync row.
			Cursor cursor=dbHelper.find("mix_audio_sync", new String[]{"icon_url"}, "mix_audio_id", mix_audio_id);
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				this.iconUrl=cursor.getString(cursor.getColumnIndexOrThrow("icon_url"));
			}
			cursor.close();
			dbHelper.close();
		} else {
			// Default name: start at 1 and try to derive the next number from the name in the
			// first row returned. If there are no rows, the name becomes "混音_1".
			int indexx = 1;
			DBHelper dbHelper = new DBHelper(context);
			Cursor cursor = dbHelper.findMixCustomName("mix_custom");
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String thisName = cursor.getString(0);
				Log.v("thisName", "thisName::" + thisName);
				// isNumeric gives the index of the last digit, and the prefix up to that index is
				// parsed. For "12abc" the index is 1, "12" parses, and the name becomes "混音_13".
				// An unparsable prefix or a name without digits gives 0.
				indexx = this.isNumeric(thisName);
				Log.v("thisName", "indexx::" + indexx);

				if (indexx != -1) {
					String temp = thisName.substring(0, indexx + 1);
					Log.v("thisName", "thisName::" + temp);
					try {
						indexx = Integer.parseInt(temp) + 1;
					} catch (Exception e) {
						e.printStackTrace();
						indexx = 0;
					}

				} else {
					indexx = 0;
				}

			} 
			
			if(indexx==0){
				// With index 0 the name is built from the current time, for example "混音_14:05:09".
				mixName = "混音_"+MyDateUtil.getDateFormatToString("HH:mm:ss");
			}else{
				mixName = "混音_"+indexx;
			}
			
			// New mixes start with an empty URL, so the sync row stores "" unless an upload fills
			// it.
			iconUrl="";
			cursor.close();
			dbHelper.close();
		}
	}

	@Override
	protected void initTitlebar() {
		super.initTitlebar();
		TitlebarUtil.showTitleName(activity, R.string.title_custom_mix);
		TitlebarUtil.showIbLeft(this, R.drawable.title_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CustomMixActivity.this.anim = 2;
						CustomMixActivity.this.finish();
					}
				});

		TitlebarUtil.showBtnRight(activity, R.string.btn_finish);
		// Calling showBtnRight again relabels the same right button as save and returns the button
		// that gets the click listener.
		finishBtn = TitlebarUtil.showBtnRight(activity, R.string.btn_save);
		finishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A name equal to any built-in mix in the "mix" table is refused before anything
				// is written.
				if(isSameNameForSystem(audioNameEdit.getText().toString())){
					OMEToast.show(context,R.string.mix_nounce_samename);
				}else{
					// When the cover changed, a logged-in user who is online uploads it
					// asynchronously, and the handler posts the save later. Otherwise the cropped
					// file is moved into the mixpic folder under its local name, that name becomes
					// iconName, and the save is posted at once.
					if(isChangePic){
						if(SharedPreferencesUtil.isLoginIn(context)){
							if(CheckNetwork.checkNetwork(context)){
								uploadCoverImg();
							}else{
								unUploadImg(fileName,fileName);
								iconName=fileName;
								sendMsg(HANDLER_SAVEMIXAUDIO);	
							}	
						}else{
							unUploadImg(fileName,fileName);
							iconName=fileName;
							sendMsg(HANDLER_SAVEMIXAUDIO);	
						}					
						
					}else{
						// An unchanged cover keeps the iconName that setMixAudioPic loaded (edit)
						// or null (create), which is stored as "".
						sendMsg(HANDLER_SAVEMIXAUDIO);	
					}
				}
			}
		});
	}

	@Override
	protected void initView() {
		super.initView();
		audioNameEdit = (EditText) findViewById(R.id.custom_mix_audio_name_edit);
		mixCoverLayout = (LinearLayout) findViewById(R.id.custom_mix_cover_layout);
		coverImg = (ImageView) findViewById(R.id.custom_mix_cover_img);
	}

	@Override
	protected void loadView() {
		super.loadView();
		mixCoverLayout.setOnClickListener(this);

		audioNameEdit.setText(mixName);

		setMixAudioPic();
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void initHandler() {
		super.initHandler();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Upload succeeded. The save is posted from the dismiss listener, so the success
				// message closes before saving starts.
				case 0:
					MyProgressBarDialogUtil.dismiss2Msg(R.string.more_user_management_add_tip_submited);
					MyProgressBarDialogUtil.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							sendEmptyMessage(HANDLER_SAVEMIXAUDIO);
						}
					});
					break;
				// Generic upload failure (null response or exception). Nothing is saved and the
				// screen stays open so the user can retry.
				case 2000:
					MyProgressBarDialogUtil.dismiss2Msg(R.string.more_user_management_add_tip_no_submited);
					OMEToast.show(context, ReErrorCode.reString(context, msg.what));	
					break;
				case HANDLER_SAVEMIXAUDIO:
					saveMixAudio();
					// saveMixAudio finishes this screen only when the mix was saved; a failure or
					// the same-name dialog keeps it open.
					if (!isFinishing()) {
						break;
					}
					// After a save that finished the screen: start a background sync, pop the
					// other activities, close this one and ask the main fragment to refresh its
					// mix list.
					Sync();
					ActivityStack.getScreenManager().popAllActivityExceptOne(null);
					finish();
					MainFragment.newInstance().sendMixFragmentRefresh2();
					break;
				// Upload error codes come from the service's err_code plus its msg, or 3001 when
				// the pre-upload network check fails. ReErrorCode turns them into the toast text.
				default:
					
					String body = null;
				    if (msg.obj != null){
				      body = String.valueOf(msg.obj);
				     }
				    String errorStr = ReErrorCode.reString(context, msg.what, body);
			    	MyProgressBarDialogUtil.dismiss2Msg(R.string.more_user_management_add_tip_no_submited);
					OMEToast.show(context,errorStr);					
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.custom_mix_cover_layout:
			getPicDialog();
			break;
		default:
			break;
		}
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The URI is computed for every request code but used only by the album branch.
		Uri uri = BitmapUtil.getPicUriCallBack(requestCode, resultCode, data);
		switch (requestCode) {
		// Camera result: the picture saved under fileName in PHOTO_DIR is sent to cropping under
		// the same name.
		case 0:
			switch (resultCode) {
			case Activity.RESULT_OK:
				if(!DataCheckUtil.isNull(this.fileName)){
					PicUtils.showPicToCutPhoto(Uri.fromFile(new File(
							BitmapUtil.PHOTO_DIR, fileName)), this, fileName);
				}
				
				break;
			case Activity.RESULT_CANCELED:
				bitmap = null;
				break;
			default:
				break;
			}
			break;
		// Album result: the picked file is cropped only when its extension is in the list; the
		// crop output still goes to fileName.
		case 1:
			if (uri != null) {
				String path = BitmapUtil.getPath(uri, this);
				File file = new File(path);
				String[] type = new String[] { "jpg", "png", "gif", "tif",
						"bmp", "jpeg" };
				if (FileUtils.isFitFileType(type, file)) {
					PicUtils.showPicToCutPhoto(Uri.fromFile(file), this,
							fileName);
					break;
				} else {
					showToast(R.string.more_user_management_no_show_drawable);
				}
			}
			break;
		// Crop result: the cropped picture is written to PHOTO_DIR/fileName and then shown.
		case 2:
			if (data == null || "".equals(data)) {
				return;
			}
			if (data != null) {
				if (data.getExtras() != null) {
					int pixel = SettingUtil.getPicSaveSize(this);
					System.out.println(fileName);
					File file = new File(BitmapUtil.PHOTO_DIR, fileName);
					try {
						// Size is checked in KB. For example, a 600 KB file gives 600 > 512, so
						// pixel * 10 is passed; 400 KB passes pixel unchanged.
						if (file.length() / 1024 > 512) {
							PicUtils.showCutPhoto(data, pixel * 10,
									file.getPath());
						} else {
							PicUtils.showCutPhoto(data, pixel, file.getPath());
						}
						// Displaying the file also marks the cover as changed for the save button.
						isShowFilePic(file);
					} catch (FileNotFoundException e) {
						showToast(R.string.error);
					}
				}
				break;
			}
		}
	}

	/**
	 * Finds the mix_audio_sync row for this mix id and type and keeps its mix_audio_id, or "-1"
	 * when there is none.
	 */
	private void findMixAudioId(int changeID, int type) {
		DBHelper dbHelper = new DBHelper(context);
		Cursor cursor = dbHelper.findMixAudioSync(
				"mix_audio_sync", type, changeID);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			mix_audio_id = cursor.getString(cursor
					.getColumnIndexOrThrow("mix_audio_id"));
		} else {
			mix_audio_id = "-1";
		}

		cursor.close();
		dbHelper.close();
	}

	/**
	 * Edit mode loads the saved cover from the mixpic folder. Create mode, an empty or "null"
	 * icon, or any failure (no row, missing file) falls back to a track drawable.
	 */
	private void setMixAudioPic() {
		if (isEdit) {
			Log.v("setMixAudioPic", "1");
			DBHelper helper = new DBHelper(context);
			Cursor cursor = helper.find("mix_custom",
					new String[] { "icon" },
					"id", this.changeID);
			try {
				// With no matching row, moveToFirst leaves the cursor unpositioned, getString
				// throws, and the catch shows the fallback picture.
				cursor.moveToFirst();
				this.iconName = cursor
						.getString(cursor
								.getColumnIndexOrThrow("icon"));
				if (this.iconName == null || this.iconName.equals("")
						|| this.iconName.equals("null")) {
					setMixAudioPicForRes();
				} else {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					// A bitmap that was partly decoded before the failure is recycled so it is not
					// left displayed.
					options.inPurgeable = true;
					options.inInputShareable = true;
					File file = new File(Environment
							.getExternalStorageDirectory().getAbsoluteFile()
							+ "/garberia/SweetSleep/user/mixpic/" + this.iconName);
					InputStream bais = new FileInputStream(file);
					this.bitmap = BitmapFactory.decodeStream(bais, null,
							options);
					bais.close();
					coverImg.setImageBitmap(bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (this.bitmap != null) {
					this.bitmap.recycle();
					this.bitmap = null;
				}
				setMixAudioPicForRes();
			} finally {
				cursor.close();
				helper.close();
			}
		} else {
			setMixAudioPicForRes();
		}
	}

	/**
	 * Uses the path of the first type "1" track as a drawable name. If no such track exists resID
	 * stays -1, and getIdentifier returns 0 for an unknown name; both fall back to bbt10hz.
	 */
	private void setMixAudioPicForRes() {
		int resID = -1;
		for (HashMap<String, String> map : arrayList) {
			if (map.get("type").equals(String.valueOf(1))) {
				String path = map.get("path");
				Log.v("setMixAudioPicForRes", "path::" + path);
				resID = getResources().getIdentifier(
						context.getPackageName() + ":drawable/" + path, null,
						null);
				break;
			}
		}
		if (resID > 0) {
			coverImg.setImageResource(resID);
		} else {
			coverImg.setImageResource(R.drawable.bbt10hz);
		}

	}

	/**
	 * Maps save results to messages. Success logs a MIX_SAVE analytics event and finishes the
	 * screen, which the handler then checks for with isFinishing. In create mode, result 2 offers
	 * to overwrite the existing mix with the same name.
	 */
	private void saveMixAudio() {
		if (isEdit) {

			switch (changeMix(changeID, audioNameEdit.getText().toString()
					.trim())) {
			case 0:
				MobclickAgent.onEvent(context, "MIX_SAVE");
				showToast(R.string.toast_revise_success);
				finish();
				break;
			case 1:// 保存失败
				showToast(R.string.toast_revise_failed);
				break;
			case 2:// 当前应用名称已存在，保存失败
				showToast(R.string.toast_revise_failed_samename);
				break;
			case 3:
				showToast(R.string.toast_revise_failed_samename);
				break;
			}
		} else {
			switch (saveMix(audioNameEdit.getText().toString().trim())) {
			case 0:
				MobclickAgent.onEvent(context, "MIX_SAVE");
				showToast(R.string.toast_msg_save_succeed);
				finish();
				break;
			case 1:
				showToast(R.string.toast_save_failed);
				break;
			case 2:
				this.showSameNameDialog(audioNameEdit.getText().toString()
						.trim());
				break;
			case 3:
				showToast(R.string.toast_revise_failed_samename);
				break;
			}
		}

	}

	/**
	 * 保存混音属性
	 * 
	 *@param name 名称
	 *@param mixing_id -1为新增，否则为要修改的混音id
	 *@return 0成功，1失败
	 */
	private int insertMixingAudio(String name,int mixing_id){
		long id;
		DBHelper dbHelper = new DBHelper(context);

		// The local copy turns null, "" and "null" into "" for storage; the field keeps its value.
		String iconName = this.iconName;
		if (iconName == null || iconName.equals("")
				|| iconName.equals("null")) {
			iconName = "";
		}
		Log.v("insertMixingAudio", "iconName::" + this.iconName);
		Log.v("insertMixingAudio", "changeID::" + mixing_id);
		
		
		// A null id inserts a new mix_custom row, while a real id updates that row; an id above 0
		// is the only success signal.
		if(mixing_id==-1){
			id = dbHelper.InsertOrUpdateSave1("mix_custom", null, name,
					iconName);
			Log.v("insertMixingAudio", "mixing_id-1::" + id);
		}else{
			id = dbHelper.InsertOrUpdateSave1("mix_custom", mixing_id, name,
					iconName);
			Log.v("insertMixingAudio", "mixing_id>1::" + id);
		}

		if (id > 0) {
			// One mix_audio_custom row per track with its volume. For type "3" tracks the status
			// picks the id: 1 uses localId, 3 or 11 use audioId, and any other status returns 1 at
			// once.
			for (HashMap<String, String> map : arrayList) {
				Log.v("insertMixingAudio", map.toString());
				String audioID = map.get("audioId");
				if (map.get("type").equals(String.valueOf(3))) {
					Log.v("insertMixingAudio", "1");
					// A missing or non-numeric status or volume throws NumberFormatException out
					// of this method.
					int status = Integer.parseInt(map.get("status"));
					if (status == 1) {
						audioID = map.get("localId");
					} else if (status == 3 || status == 11) {
						audioID = map.get("audioId");
					} else {
						dbHelper.close();
						return 1;
					}
				}
				boolean isSuccess = false;
				// New mixes link tracks to the new row id cast to int; edits link to the existing
				// id.
				if(mixing_id==-1){
					isSuccess = dbHelper.InsertOrUpdateMixSave("mix_audio_custom",
						null, (int)id, audioID, Float.parseFloat(map.get("volume")));
				}else{
					isSuccess = dbHelper.InsertOrUpdateMixSave("mix_audio_custom",
							null, mixing_id, audioID, Float.parseFloat(map.get("volume")));
				}
				if (!isSuccess) {
					dbHelper.close();
					return 1;
				} else {
					// Each stored track logs a MIX_CHOOSE analytics event carrying its audio id.
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("Audio", audioID);
					MobclickAgent.onEvent(context, "MIX_CHOOSE", hashMap);
				}

			}
			
			// A new mix gets a fresh time-based sync id and the current date. An edit reuses the
			// mix_audio_id found in init, which can be "-1" if no sync row existed.
			if (mixing_id==-1) {
				this.mix_audio_id = StringUtill.getTimeNameSql();
				String recordTime=MyDateUtil.getDateFormatToString(null);
				Medix_Pub_Sync_MixAudio entity=new Medix_Pub_Sync_MixAudio();
				entity.setIsDeleted(0);
				entity.setMixAudioId(mix_audio_id);
				entity.setRecordDate(recordTime);
				entity.setType(0);
				entity.setIconUrl(iconUrl);
				dbHelper.insertOrUpdateMixAudioSync(
						"mix_audio_sync",
						SharedPreferencesUtil.getMemberId(context),
						entity, (int) id);
			} else {
				Medix_Pub_Sync_MixAudio entity=new Medix_Pub_Sync_MixAudio();
				entity.setIconUrl(iconUrl);
				entity.setMixAudioId(mix_audio_id);
				entity.setRecordDate(StringUtill.getRecordTime());
				entity.setIsDeleted(0);
				entity.setType(0);
				
				dbHelper.insertOrUpdateMixAudioSync(
						"mix_audio_sync",
						SharedPreferencesUtil.getMemberId(context),
						entity, mixing_id);
			}
		}
		dbHelper.close();

		// Only the mix_custom write decides the result here; a track failure has already returned
		// 1.
		return id > 0 ? 0 : 1;
	}
	
	/**
	 * 混音二次保存
	 * @param name 混音名称
	 */
	private int changeMix(int id,String name){

		// Deletes every track row of this mix and then reinserts the current list under the same
		// id, so the track set is replaced, not merged. A failed delete returns 1 without writing
		// anything.
		DBHelper dbHelper = new DBHelper(context);
		boolean isSuccess=dbHelper.deleteMixAudio(
				"mix_audio_custom", id);
		dbHelper.close();

		if (isSuccess) {
			return insertMixingAudio(name, id);
		} 

		return 1;
		
	}

	/**
	 * -1 tells insertMixingAudio to create a new mix_custom row.
	 */
	private int saveMix(String name) {
		return insertMixingAudio(name, -1);
	}

	private void showSameNameDialog(String name) {
		Log.v("showSameNameDialog", "name::" + name);
		final String mixName=name;
		DBHelper dbHelper=new DBHelper(context);
		// Expects a mix_custom row with this name to exist; with none, reading the unpositioned
		// cursor throws.
		Cursor cursor=dbHelper.find("mix_custom", new String[]{"id"}, "name", name);
		cursor.moveToFirst();
		final int mixCustomID=cursor.getInt(cursor.getColumnIndexOrThrow("id"));
		Log.v("showSameNameDialog", "id::"+cursor.getInt(cursor.getColumnIndexOrThrow("id")));
		cursor.close();
		dbHelper.close();
		
		MyDialog.Builder onlytitlebuilder = new MyDialog.Builder(context);
		onlytitlebuilder.setTitle(R.string.dialog_title_sure_covery_file);
		onlytitlebuilder.setMessage(R.string.dialog_msg_is_covery);
		onlytitlebuilder.setNegativeButton(R.string.btn_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		onlytitlebuilder.setPositiveButton(R.string.btn_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming replaces the tracks of the existing mix with this screen's
						// list and keeps that mix's id.
						switch (changeMix2(mixCustomID, mixName)) {
						case 0:
							showToast(R.string.toast_msg_covery_succeed);
							finish();
							break;
						case 1:
							showToast(R.string.toast_msg_covery_failed);
							break;
						}
						dialog.dismiss();
					}
				});
		MyDialog onlytitledialog = onlytitlebuilder.create();
		onlytitledialog.show();

	}

	/**
	 * 返回字符串中最后一个数字字符的下标，没有数字时返回-1
	 */
	private int isNumeric(String str) {
		int indexx = -1;
		// For "ab3c" the loop ends with 2, and for "abc" it returns -1.
		for (int i = 0; i < str.length(); i++) {
			Log.v("thisName", "str.charAt(i)::" + str.charAt(i));

			if (Character.isDigit(str.charAt(i))) {
				indexx = i;
			}
		}
		return indexx;
	}

	/**
	 * Same delete-then-reinsert as changeMix; it is used by the overwrite dialog with the id of
	 * the mix that has the same name.
	 */
	private int changeMix2(int id, String name) {

		DBHelper dbHelper = new DBHelper(context);
		boolean isSuccess=dbHelper.deleteMixAudio(
				"mix_audio_custom", id);
		dbHelper.close();

		if (isSuccess) {
			return insertMixingAudio(name, id);
		} 

		return 1;
	}

	/**
	 * 检查是否有该图片存在，并展示
	 * 
	 * @param f
	 * @return
	 */
	private boolean isShowFilePic(File f) {
		boolean b = false;
		if (f.exists()) {
			// The scale is computed for a 73 dp square preview to limit decoded size.
			int zoomScare = PicUtils.getZoomSacleByHeightAndWidth(f.getPath(),
					PixelConvertUtil.dip2px(this, 73),
					PixelConvertUtil.dip2px(this, 73));
			try {
				bitmap = PicUtils
						.getBitmapByZoomSacle(f.getPath(), zoomScare);
			} catch (Exception e) {
				e.printStackTrace();
			}
			coverImg.setImageBitmap(bitmap);
			b = true;
			this.isChangePic=true;
		}
		return b;
	}

	/**
	 * 选择封面图片
	 */
	private void getPicDialog() {
		final Dialog changeAvatarDialog = new Dialog(this, R.style.myDialog2);
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_change_avatar, null);
		TextView changeAvatarDialog_title = (TextView) view
				.findViewById(R.id.changeAvatarDialog_title);
		changeAvatarDialog_title.setText(R.string.mix_nounce_set_cover);
		Button changeAvatarDialog_takePhoto = (Button) view
				.findViewById(R.id.changeAvatarDialog_takePhoto);
		changeAvatarDialog_takePhoto
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 照相
						fileName = getFileName() + ".jpg";
						BitmapUtil.showPicFromCamera(CustomMixActivity.this,
								fileName, bitmap);
						changeAvatarDialog.dismiss();
					}
				});
		Button changeAvatarDialog_album = (Button) view
				.findViewById(R.id.changeAvatarDialog_album);
		changeAvatarDialog_album
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 从手机相册获取图片
						fileName = getFileName() + ".jpg";
						BitmapUtil.showPicFromPhotoAlbum(CustomMixActivity.this);
						changeAvatarDialog.dismiss();
					}
				});
		changeAvatarDialog.setContentView(view);
		changeAvatarDialog.show();
	}

	private String getFileName() {
		// Names are built from the prefix plus the current time name, so each pick gets its own
		// file.
		return "hypnotherapist_" + StringUtill.getTimeName();
	}

	private void uploadCoverImg() {

		// The progress dialog is closed through dismiss2Msg by whichever handler message the
		// upload posts.
		MyProgressBarDialogUtil.show(context, R.string.setting_user_management_add_saving);

		if (CheckNetwork.checkNetwork3(activity)) {
			try {
				Log.v("SetFamily", "SetFamily is called");
				MyThread.startNewThread(new Runnable() {
					@Override
					public void run() {
						try {
							System.out.println("bitmap != null");
							// Reads the cropped file, encodes it in Base64 and sends it with
							// memberId and clientKey to the UploadPhoto web service.
							if (fileName != null) {
								FileInputStream fis = new FileInputStream(
										BitmapUtil.PHOTO_DIR + "/" + fileName);
								// 读取文件内容
								Log.v("SetMember::UploadPhoto", "file="
										+ BitmapUtil.PHOTO_DIR + "/"
										+ fileName);
								Log.v("SetMember::UploadPhoto", "in="
										+ fis.toString());
								byte[] read = StreamUtil.read(fis);
								// Base64编码
								byte[] encode = Base64.encode(read,
										Base64.DEFAULT);
								// 请求参数
								HashMap<String, String> paramsMap = new HashMap<String, String>();
								paramsMap.put("memberId",
										String.valueOf(config.getMemberId()));
								paramsMap.put("clientKey",
										config.getClientKey());
								paramsMap.put("photoStream", new String(encode));
								String resultStr = WebServiceUtils
										.callDotNetWS("UploadPhoto", paramsMap);
								System.out
										.println("UploadPhoto::resultStr_ph ="
												+ resultStr);
								if (resultStr != null) {
									JSONObject json = new JSONObject(resultStr);
									// On ret 0 the response gives the cover's URL and name. These
									// fields are set on the worker thread before message 0 is
									// posted, so the main-thread save reads the new values.
									if (json.getInt("ret") == 0) {
										Log.d("SetMember::UploadPhoto",
												"照片提交成功");
										
										JSONObject data = json.getJSONObject("data");
										iconUrl=data.getString("url");
										iconName=data.getString("name");
										Log.v("UploadPhoto", "iconUrl::"+iconUrl);
										Log.v("UploadPhoto", "iconName::"+iconName);
										
										// The local file is moved into the mixpic folder under the
										// server's name, which is where setMixAudioPic looks
										// later.
										unUploadImg(fileName,iconName);
										sendMsg(0);
									} else {
										int errCode = json.getInt("err_code");
										String msg = json.getString("msg");
										sendMsg(errCode, msg);
									}
								} else {
									System.out
											.println("UploadPhoto::resultStr_ph =null");
									sendMsg(2000, null);
								}
							}
						} catch (Exception e) {
							System.out.println("UploadPhoto::Exception");
							e.printStackTrace();
							// Any exception, including a missing file or bad JSON, is reported as
							// code 2000.
							sendMsg(2000, null);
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
	 * Moves a file from PHOTO_DIR into the mixpic folder under newName so it can be loaded as this
	 * mix's cover.
	 */
	private void unUploadImg(String oldName,String newName) {

		File oldFile=new File(BitmapUtil.PHOTO_DIR + "/" + oldName);
		File newFile=new File(Environment.getExternalStorageDirectory().getPath()+"/garberia/SweetSleep/user/mixpic/"+newName);
		oldFile.renameTo(newFile);
	}
	
	/**
	 * 已登录且有网络时同步数据
	 */
	private void Sync() {
		// Does nothing when logged out or offline; the sync handler ignores every result.
		if (SharedPreferencesUtil.isLoginIn(context)) {
			if (CheckNetwork.checkNetwork3(context))
				SyncUtil.SyncSleepThread(context, new Handler() {
					@Override
					public void handleMessage(Message msg) {
					}
				});
		}
	}
	
	/**
	 * 判断名称是否与旧有的混音文件名称重叠,是与系统名称比较
	 * 
	 * @param name
	 *            用户输入的名称
	 * @return true:与系统名称重叠，false:可以使用
	 */
	private boolean isSameNameForSystem(String name){
		// Any row in the built-in "mix" table with an equal name counts as a clash; a null cursor
		// is treated as no clash.
		DBHelper dbHelper = new DBHelper(context);
		Cursor cursor = dbHelper.find("mix", null,
				"name", name);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			dbHelper.close();
			return true;
		}
		if (cursor != null)
			cursor.close();
		dbHelper.close();
		return false;
	}
}
