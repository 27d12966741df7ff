/*
 * Shows the user's mixes as a list: custom and shared mixes from mix_custom first, then built-in
 * mixes from mix. Each row is a map of strings in arrayList. loadData fills that list from the
 * database and MixFragmentAdapter draws it. A tap checks the mix's tracks with isLocalAudioExist,
 * saves the selection through SharedPreferencesUtil and drives playback through the MainFragment
 * instance and MusicPlayer. initHandler registers a Handler with Config, so other parts of the app
 * can post play, stop, sync-complete and delete messages that reload or redraw the list. Deleting
 * first flags the row in mix_audio_sync, then removes it locally, either at once or after a server
 * sync when logged in.
 */
package com.garberia.cmdsbase.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.login.LoginActivity;
import com.garberia.cmdsbase.login.dao.FamilyIfc;
import com.garberia.cmdsbase.login.dao.FamilyIfcImpl;
import com.garberia.cmdsbase.mix.ChangeMixActivity;
import com.garberia.cmdsbase.util.MusicPlayer;
import com.garberia.cmdsbase.util.config.Config;
import com.garberia.cmdsbase.util.constant.Constant;
import com.garberia.cmdsbase.util.data.MyDateUtil;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.dbhelp.DBHelper;
import com.garberia.cmdsbase.util.dialog.MyDialog;
import com.garberia.cmdsbase.util.dialog.MyProgressBarDialogUtil;
import com.garberia.cmdsbase.util.entity.Family;
import com.garberia.cmdsbase.util.json.ReErrorCode;
import com.garberia.cmdsbase.util.json.SyncUtil;
import com.garberia.cmdsbase.util.omeview.PercentProgressBar;
import com.garberia.cmdsbase.util.omeview.SharePopupwindow;
import com.garberia.cmdsbase.util.other.OMEToast;
import com.garberia.cmdsbase.util.photo.DownPhotoUtil;
import com.garberia.cmdsbase.util.web.CheckNetwork;
import com.garberia.cmdsbase.vip.ComWebActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnClickListener for the recovery button and the ad views. The context, activity,
 * config and handler fields used throughout are not declared here, so they come from BaseFragment.
 */
public class MixFragment extends BaseFragment implements View.OnClickListener{
	
	/**
	 * Built by createLoadingDialog2 and cancelled by bt_ok's listener in handler case 0; each new
	 * dialog replaces the reference to the previous one.
	 */
	private Dialog activateDialog;
	/**
	 * Assigned only when createLoadingDialog2 inflates its layout, so handler case 0 must build
	 * the dialog before it attaches the click listener.
	 */
	private Button bt_ok;
	private View rootView;
	private LinearLayout recovery;
	private ListView listView;
	private RelativeLayout ad_layout;
	private View ad_line;
	/**
	 * Bound to the host activity in onAttach and told true once a tapped row has started playing.
	 */
	private onMixSettingSelectListener mCallback;
	private List<Family> familys;
	private FamilyIfc ifc;

	
	/**
	 * One map per list row, with keys id, name, icon and type, plus name_en for built-in rows and
	 * iconUrl and status for custom rows. Type is "-1" for a custom mix, "4" for a shared mix and
	 * "0" for a built-in mix. loadData clears and refills this same list, so the adapter, which
	 * reads the field on every call, sees the new rows after notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> arrayList;
	private MixFragmentAdapter adapter;
	
	/**
	 * Message codes for the handler. HANDLE_ICONDLSUCCESS is public so code outside this class can
	 * post it; sendRefresh also posts it.
	 */
	private static final int HANDLE_DELETE = 10000001;
	public static final int HANDLE_ICONDLSUCCESS = 10000002;
	private static final int HANDLE_SYNC = 10000003;
	private static final int HANDLE_SHOWDIALOG = 10000004;
	

	/**
	 * Row status values that isLocalAudioExist compares against; setMusicStatus writes
	 * STATUS_DLING.
	 */
	private static final int STATUS_CLOUDEXIST = 0x1;
	private static final int STATUS_UNEXIST = 0x0;
	private static final int STATUS_DLING = 0x2;
	
	// Container Activity must implement this interface
	public interface onMixSettingSelectListener {
		/**
		 * Called with true after a tapped row has been selected and toPlay has reset the player
		 * state.
		 */
		public void onMusicSelected(boolean isPlay);
	}
	
	public interface onBoneSettingSelectListener {
		public void onBoneMusicSelected(boolean isPlay);

	}
	/**
	 * Binds mCallback to the host activity. A host that does not implement
	 * onMixSettingSelectListener makes attaching fail with a ClassCastException whose message
	 * names the activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mCallback = (onMixSettingSelectListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement onMixSettingSelectListener");
		}
	}

	/**
	 * The order matters. init fills arrayList before loadView creates the adapter that reads it,
	 * and initHandler runs last so Config gets the handler once the views exist. The selected row
	 * is not marked here; onResume does that through handlePlayIcon.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_mix, container, false);
		init();
		initView();
		loadView();
		initHandler();
		return rootView;
	}
	
	/**
	 * Runs after onCreateView, so the adapter already exists. It reloads the family list, then
	 * works out the selected row again from the saved mix id and type before redrawing, because
	 * another screen may have changed the selection.
	 */
	@Override
	public void onResume() {
		// 初始化数据
		try {
			ifc = new FamilyIfcImpl(context);
			familys = ifc.findAll();
			if (familys != null && familys.size() > 0) {
				familys.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		handlePlayIcon();
		checkBoneMusic();
		adapter.notifyDataSetChanged();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		Log.e("cdd", "onDestroy=======================");
		super.onDestroy();
	}
	
	/**
	 * A failure in the family lookup is caught, so arrayList is still created and filled by
	 * loadData. Calling init again, as handler case 0 does, replaces arrayList with a new list.
	 */
	@Override
	protected void init() {
		// 初始化数据
		try {
			ifc = new FamilyIfcImpl(context);
			familys = ifc.findAll();
			if (familys != null && familys.size() > 0) {
				familys.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		arrayList = new ArrayList<HashMap<String,String>>();
		loadData();
	}
	

	@Override
	protected void initView() {
		ad_line =  rootView.findViewById(R.id.fragment_mix_ad_line);
		ad_layout = (RelativeLayout) rootView.findViewById(R.id.fragment_mix_ad);
		listView = (ListView) rootView.findViewById(R.id.fragment_mix_listview);
		recovery = (LinearLayout) rootView.findViewById(R.id.fragment_mix_recovery_btn);
	}
	
	@Override
	protected void loadView() {
		// Both ad views are always hidden when the list is set up.
		ad_layout.setVisibility(View.GONE);
		ad_line.setVisibility(View.GONE);
		recovery.setOnClickListener(this);
		adapter = new MixFragmentAdapter();
		listView.setAdapter(adapter);
		// Handles a tap on a mix row; position indexes arrayList directly.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, String> map = arrayList.get(position);

				// Rows whose name equals either Constant.boneMusic entry are ignored on tap.
				if (!(map.get("name")).equals(Constant.boneMusic[0])
						&& !(map.get("name")).equals(Constant.boneMusic[1])) {//其他声音
					// isLocalAudioExist shows its own download or missing-file dialog when a track
					// is missing, so here the tap just ends.
					if(!isLocalAudioExist(position)){
						return;
					}
					if(Integer.parseInt((String)map.get("type")) == -1){
						MainFragment.newInstance().sendMixFragmentRefresh2();
					}
					config.isClickToPlay = false;
					// Saves the mix id and type, not the position. handlePlayIcon later maps them
					// back to a row, so the selection survives reloads that shift positions.
					SharedPreferencesUtil.setMixAudioSelectIdAndType(context, Integer.parseInt((String)map.get("id")), Integer.parseInt((String)map.get("type")));
					MainFragment.newInstance().isBone = false;
					// Tapping the row that is already playing stops it. For example, if row 3 is
					// playing and the saved compare index is 3, tapping row 3 stops playback and
					// shows the paused icon, while tapping row 5 selects row 5 and plays it.
					if(MusicPlayer.newInstance().isOnePlaying()&& SharedPreferencesUtil.getCompareSelectIndex(context) == position){
						stopMusic();
						SharedPreferencesUtil.setCompareSelectIndex(context,position);
						adapter.setIsPlaying(false);
						adapter.notifyDataSetChanged();
					}else{
					// The adapter state is updated and redrawn before toPlay resets MainFragment's
					// timers, so the spinner appears at once.
					adapter.setSelectIndex(position);
					adapter.setIsPlaying(true);
					adapter.notifyDataSetChanged();
					toPlay(position);
					SharedPreferencesUtil.setCompareSelectIndex(context,position);
					// A missing or zero savetime is set to 15; any other stored value is kept.
					SharedPreferences preferences=getActivity().getSharedPreferences("setting", Activity.MODE_PRIVATE);
					int tenMinutes=preferences.getInt("savetime", 0);
					if (tenMinutes==0) {
						preferences.edit().putInt("savetime",15).commit();
					}
					mCallback.onMusicSelected(true);
					}
				}
			}
		});
	}

	private void checkBoneMusic() {
	}
	
	/**
	 * Marks a row as downloading. getView shows the progress bar for status 2, and
	 * isLocalAudioExist returns false for it. The map is changed in place with no redraw, so the
	 * row only updates on the next notifyDataSetChanged.
	 */
	public void setMusicStatus(int pos) {
		HashMap<String, String> map = arrayList.get(pos);
		map.put("status", String.valueOf(STATUS_DLING));
		arrayList.set(pos, map);
	}

	@Override
	protected void initHandler(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Shows the activation-success dialog; createLoadingDialog2 must run first because
				// it assigns bt_ok. Pressing OK cancels the dialog and rebuilds data, views,
				// adapter and handler from scratch.
				case 0:
					createLoadingDialog2(getActivity(), R.layout.activate_success, R.id.success_view).show(); 
					bt_ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (activateDialog != null) {
								activateDialog.cancel();
								init();
								initView();
								loadView();
								initHandler();
							}
						}
					});
					break;
				// Shows the text that ReErrorCode maps to code 2000.
				case 2000:
					OMEToast.show(context,ReErrorCode.reString(context, 2000));
					break;
				case HANDLE_ICONDLSUCCESS:
					adapter.notifyDataSetChanged();
					break;
				// Posted after showLocalNotExistDialog edits the database. The null map is never
				// read, because Sync's callback only deletes when handle is HANDLE_DELETE.
				case HANDLE_SYNC:
					Sync(null, HANDLE_SYNC);
					break;
				case HANDLE_SHOWDIALOG:
					MyProgressBarDialogUtil.show(context, R.string.checknet_getfileSize);
					break;
				// A full refresh: reload rows, find the selected row again, redraw, then ask
				// MainFragment to reload its audio.
				case Constant.SYNC_COMPLETE:
					loadData();
					handlePlayIcon();
					checkBoneMusic();
					adapter.notifyDataSetChanged();
					MainFragment.newInstance().loadAudio();
					break;
				// Reloads the rows like a sync does but also shows the selected row as not
				// playing.
				case 2022:
					loadData();
					handlePlayIcon();
					adapter.setIsPlaying(false);
					adapter.notifyDataSetChanged();
					break;
				// msg.obj is the boxed row position posted by showDeleteDialog. The row leaves the
				// list before its database rows are deleted. When logged in, the local delete
				// waits until the server sync completes; otherwise it runs at once.
				case HANDLE_DELETE:
					Log.v("mixFragment", "HANDLE_DELETE");
					int pos = (Integer)msg.obj;
					HashMap<String, String> map = arrayList.get(pos);
					arrayList.remove(pos);
					// Removing a row shifts later positions down by one, so the selected row is
					// found again by id and type. For example, deleting row 2 while row 5 is
					// selected moves that mix to index 4, and handlePlayIcon sets selectIndex to
					// 4.
					handlePlayIcon();
					adapter.notifyDataSetChanged();
					if(SharedPreferencesUtil.isLoginIn(context)){
						Sync(map, HANDLE_DELETE);
					}else{
						deleteMixAudioCustom(map);
					}
					break;
				// Posted by sendMusicStop; only the icon state changes here.
				case 9001:// 停止播放
					try {	
						adapter.setIsPlaying(false);
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 9003:// 开始播放
					try {
						adapter.setIsPlaying(true);
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// For any other code, a non-null obj is shown as toast text.
				default:
					Log.v("MixFragment", "what::"+msg.what);
					if(msg.obj != null){
						OMEToast.show(context,msg.obj.toString());
					}
					break;
				}
			}

		};
		// The application object is cast to Config when the inherited field is empty, so the
		// handler can be registered with it.
		try {
			if(config==null){
				config=(Config)getActivity().getApplicationContext();
			}
			config.setMixSettingHandler(handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Stops playback and shows it as stopped before opening ChangeMixActivity, so no mix keeps
		// playing while the user builds a new one.
		case R.id.fragment_mix_recovery_btn:
			MobclickAgent.onEvent(context, "MIX_ADD");
			stopMusic();
			adapter.setIsPlaying(false);
			adapter.notifyDataSetChanged();
			Intent intent = new Intent();
			intent.setClass(getActivity(), ChangeMixActivity.class);
			startActivity(intent);
			activity.overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
			break;
		// Logs the ad event with AD set to 1, then opens the stored ad URL through startIntent(1).
		case R.id.fragment_mix_ad_image:
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("AD", "1");
			MobclickAgent.onEvent(context, "AD",map);
			startIntent(1);
			break;
		// Stores the flag through setFristClickLogo and hides the ad for this view.
		case R.id.fragment_mix_ad_close:
			SharedPreferencesUtil.setFristClickLogo(context, false);
			ad_layout.setVisibility(View.GONE);
			ad_line.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Inflates layout id, uses its child rel as the dialog content and takes bt_ok from the same
	 * inflated tree. The returned dialog is also kept in activateDialog so bt_ok's listener can
	 * cancel it.
	 */
	private Dialog createLoadingDialog2(Context context,int id,int rel) { 
			View view = LayoutInflater.from(context).inflate(id, null);// 得到加载view
			LinearLayout layout = (LinearLayout) view
					.findViewById(rel);// 加载布局
			bt_ok=(Button) view.findViewById(R.id.bt_ok);
			
			activateDialog = new Dialog(context,R.style.MyDialog);// 创建自定义样式dialog
			activateDialog.setContentView(layout, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
			return activateDialog;
		}
	
	
	/**
	 * Opens the stored ad URL with ACTION_VIEW. Any exception, such as no app being able to handle
	 * the intent, shows the no-browser toast instead.
	 */
	private void startWebOutSide() {
		// 外部浏览器
		try {
			Log.v("startWebOutSide", ""+SharedPreferencesUtil.getHoriADURL(context));
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SharedPreferencesUtil.getHoriADURL(context)));
			startActivity(intent);
			this.activity.overridePendingTransition(R.anim.in_righttoleft,
					R.anim.out_righttoleft);
		} catch (Exception e) {
			OMEToast.show(context, R.string.toast_msg_has_no_brower);
		}
	}

	/**
	 * Passes the stored ad URL to ComWebActivity through the "URL" extra.
	 */
	private void startWebInside() {
		// 内部浏览器
		Log.v("startWebInside", ""+SharedPreferencesUtil.getHoriADURL(context));
		Intent intent = new Intent(getActivity(), ComWebActivity.class);
		intent.putExtra("URL", SharedPreferencesUtil.getHoriADURL(context));
		startActivity(intent);
		getActivity().overridePendingTransition(
				R.anim.in_righttoleft, R.anim.out_righttoleft);
	}
	
	/**
	 * Type 1 opens the ad: open type 1 uses an outside browser, while 0 or any other value uses
	 * ComWebActivity. Type 2 opens the login screen; other types do nothing.
	 */
	private void startIntent(int type) {
		switch (type) {
		case 1:
			switch (SharedPreferencesUtil.getHoriADOpenType(context)) {
			case 0:
				startWebInside();
				break;
			case 1:
				startWebOutSide();
				break;
			default:
				startWebInside();
				break;
			}
			break;
		case 2:
			startActivity(new Intent(context,LoginActivity.class));
			getActivity().overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
			break;

		default:
			break;
		}
	}

	/**
	 * Confirms and starts deleting the mix at pos. The database row is only flagged here; the row
	 * is removed from the list and the local tables later, in HANDLE_DELETE.
	 */
	private void showDeleteDialog(final int pos) {
		MyDialog.Builder builder = new MyDialog.Builder(context);
		builder.setTitle(R.string.dialog_msg_sure_delete);
		builder.setNegativeButton(R.string.btn_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.btn_delete,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						DBHelper dbHelper = new DBHelper(context);
						try {
							HashMap<String, String> map = arrayList.get(pos);
							int type = Integer.parseInt(map.get("type"));
							// Only custom (-1) and shared (4) mixes can be deleted; built-in rows
							// get the failure toast.
							if(type == -1 || type == 4){//自定义混音或分享混音
								// 获取现在的时间
								String recordDate = MyDateUtil.getDateFormatToString(null);
								// 更新 mix_audio_sync表
								dbHelper.updateMixAudioSyncIsDeleted("mix_audio_sync", map.get("id"), 1, recordDate);
								// If the selected row is deleted, playback stops, index 0 becomes
								// selected and -10/-10 is saved. handlePlayIcon turns -10 into
								// built-in mix 1 of type 0 on its next run.
								if(pos == adapter.getSelectIndex()){
									stopMusic();
									adapter.setIsPlaying(false);
									adapter.setSelectIndex(0);
									SharedPreferencesUtil.setMixAudioSelectIdAndType(context, -10, -10);
									MainFragment.newInstance().handleMixAudio();
									SharedPreferences preferences=getActivity().getSharedPreferences("setting", Activity.MODE_PRIVATE);
									preferences.edit().putBoolean("isRoadSave", true).commit();
									preferences.edit().putBoolean("save", true).commit();
								}
								OMEToast.show(context, R.string.toast_msg_delete_succeed);
								// The delete is posted rather than run here, so the success toast
								// appears before the list changes.
								Message msg = Message.obtain();
								msg.what = HANDLE_DELETE;
								msg.obj = pos;
								handler.sendMessage(msg);
							} else {
								OMEToast.show(context, R.string.toast_msg_delete_failed);
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
							OMEToast.show(context, R.string.toast_msg_delete_failed);
						}finally{
							dbHelper.close();
						}
						dialog.dismiss();
					}

				});
		builder.create().show();
	}
	
	/**
	 * Offered when a local track file is missing. Confirming removes the mix's local tracks whose
	 * status is 0, touches the mix's sync row, then asks for a sync, opens the mix in the editor
	 * and stops playback.
	 */
	private void showLocalNotExistDialog(final int pos,final int mix_id) {
		MyDialog.Builder builder = new MyDialog.Builder(context);
		builder.setTitle(R.string.dialog_title_local_unexist);
		builder.setNegativeButton(R.string.btn_cancel, 
				new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.btn_ok, 
				new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				StringBuilder sb = new StringBuilder();
				DBHelper dbHelper = new DBHelper(context);
				Cursor mix_audio_customCursor = dbHelper.find("mix_audio_custom",new String[]{"audio_id"}, "mix_id" , mix_id);
				while(mix_audio_customCursor.moveToNext()){
					// One builder is reused for every SQL statement, so it is emptied first.
					sb.setLength(0);
					Cursor audio_newCursor = dbHelper.findLocalMusicPathById("audio_new", mix_audio_customCursor.getString(mix_audio_customCursor.getColumnIndexOrThrow("audio_id")), String.valueOf(0));
					if(audio_newCursor.getCount() > 0){
						audio_newCursor.moveToFirst();
						if(audio_newCursor.getInt(audio_newCursor.getColumnIndexOrThrow("status")) == 0){
							String local_id = audio_newCursor.getString(audio_newCursor.getColumnIndexOrThrow("localId"));
							sb.append("delete from ");
							sb.append("mix_audio_custom");
							sb.append(" where mix_id = ");
							sb.append(mix_id);
							sb.append(" and audio_id = ");
							// The delete matches audio_id against the localId read from audio_new,
							// not the audio_id value read from mix_audio_custom.
							sb.append(local_id);
							dbHelper.doSomethingForSql(sb.toString());
						}
					}
					audio_newCursor.close();
				}
				mix_audio_customCursor.close();
				sb.setLength(0);
				// Setting record_date to now on the type 2 sync row for this mix_id marks it as
				// changed before HANDLE_SYNC runs.
				dbHelper.doSomethingForSql(sb.append("update ").append("mix_audio_sync").append(" set record_date = '").
						append(MyDateUtil.getDateFormatToString(null)).append("' where mix_id = ").
						append(mix_id).append(" and type = 2").toString());
				dbHelper.close();
				dialog.dismiss();
				handler.sendEmptyMessage(HANDLE_SYNC);
				searchMixAudioCustom(pos);
				stopMusic();
				sendMusicStop();
			}
		});
		builder.create().show();
	}
	
	
	/**
	 * 设置音乐的播放状态，控制播放图标的显示
	 */

	void sendMusicStop(){
		try {
			handler.sendEmptyMessage(9001);
		} catch (Exception e) {
			e.printStackTrace();
			initHandler();
			handler.sendEmptyMessage(9001);
		}
	}
	
	/**
	 * Posts 9003 to show the playing state, with the same rebuild and retry as sendMusicStop.
	 */
	void sendMusicPlay(){
		try {
			handler.sendEmptyMessage(9003);
		} catch (Exception e) {
			e.printStackTrace();
			initHandler();
			handler.sendEmptyMessage(9003);
		}
	}
	/**
	 * Asks for a redraw only; sendRefresh2 below asks for a full reload through SYNC_COMPLETE.
	 */
	void sendRefresh(){
		try {
			handler.sendEmptyMessage(MixFragment.HANDLE_ICONDLSUCCESS);
		} catch (Exception e) {
			e.printStackTrace();
			initHandler();
			handler.sendEmptyMessage(MixFragment.HANDLE_ICONDLSUCCESS);
		}
	}
	
	void sendRefresh2(){
		try {
			handler.sendEmptyMessage(Constant.SYNC_COMPLETE);
		} catch (Exception e) {
			e.printStackTrace();
			initHandler();
			handler.sendEmptyMessage(Constant.SYNC_COMPLETE);
		}
	}
	
	
	/**
	 * Offered when a mix's tracks have to be downloaded first. The negative button only closes the
	 * dialog; the positive one, when the network is available, reads the mix's tracks and then
	 * closes the share popup.
	 */
	private void showShareNeedDownloadDialog(final int pos) {
		MyDialog.Builder builder = new MyDialog.Builder(context);
		builder.setTitle(R.string.dialog_title_local_unexist2);
		builder.setNegativeButton(R.string.btn_grade,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.btn_down,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (CheckNetwork.checkNetwork(context)) {
							ArrayList<HashMap<String, Object>> audioList = new ArrayList<HashMap<String, Object>>();
							
							
							HashMap<String, String> map = arrayList.get(pos);
							DBHelper dbHelper = new DBHelper(context);
							Cursor customCursor = dbHelper.find("mix_audio_custom", null, "mix_id",map.get("id"));
							while(customCursor.moveToNext()){
								HashMap<String, Object> audioMap = new HashMap<String, Object>();
								String audioId = customCursor.getString(customCursor.getColumnIndexOrThrow("audio_id"));
								// Volume is stored as a fraction string and turned into a whole
								// percent by truncation; for example "0.75" becomes 75.
								int volume = (int) (Float.parseFloat(customCursor.getString(customCursor.getColumnIndexOrThrow("volume"))) * 100);
								audioMap.put("id", audioId);
								audioMap.put("volume", volume);
								Cursor audio_newCursor = dbHelper.findByAudioIdOrLocalId("audio_new", "type , status", audioId);
								// On an empty cursor moveToFirst only returns false; nothing is
								// read because getCount is checked first.
								audio_newCursor.moveToFirst();
								if(audio_newCursor.getCount() != 0){
									int type = audio_newCursor.getInt(audio_newCursor.getColumnIndexOrThrow("type"));
									audioMap.put("type", type);
									audioList.add(audioMap);
								}
								audio_newCursor.close();
							}
							customCursor.close();
							dbHelper.close();
							
							
							adapter.notifyDataSetChanged();
							try {
								if (SharePopupwindow.newInstance(context)
										.isShowing()) {
									SharePopupwindow.newInstance(context)
											.dismiss();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}).setPositiveRed(true);
		builder.create().show();
	}
	
	/**
	 * Pauses through MainFragment and resets its counter and timer display using MainFragment's
	 * current choice.
	 */
	private void stopMusic(){
		MainFragment.newInstance().pauseMusic();
		MainFragment.newInstance().num = 0;
		MainFragment.newInstance().handleStartTime();
		MainFragment.newInstance().handleTime(MainFragment.newInstance().choice);
	}
	

	/**
	 * Resets MainFragment's player state so that only one mix plays. Any current mix is paused and
	 * the progress bar cleared, the timer is cancelled and minute and second are zeroed, the timer
	 * task is dropped, and isPause is set to false. The isRoadSave and save flags are then stored.
	 * All exceptions are caught, so a tap never crashes here.
	 */
	private void toPlay(int position) {
		try {
			//只让播放一组音乐
			if (MusicPlayer.newInstance().isOnePlaying()) {
				MusicPlayer.newInstance().pause();
				MainFragment.newInstance().progressBar.setProgress(0);
			}
			if(MainFragment.newInstance().timer != null){
			MainFragment.newInstance().timer.cancel();
			MainFragment.newInstance().timer = null;
			MainFragment.newInstance().minute = 0;
			MainFragment.newInstance().second = 0;
			}
			
			if(MainFragment.newInstance().timerTask != null){
				MainFragment.newInstance().timerTask= null;
				MainFragment.newInstance().minute = 0;
				MainFragment.newInstance().second = 0;
			
			}
			MainFragment.newInstance().num = 0;
			MainFragment.newInstance().handleStartTime();
			MainFragment.newInstance().handleTime(MainFragment.newInstance().choice);
			MainFragment.newInstance().isPause = false;//至此播放
			getActivity().overridePendingTransition(
					R.anim.go_in, R.anim.go_out);
			SharedPreferences preferences=getActivity().getSharedPreferences("setting", Activity.MODE_PRIVATE);
			preferences.edit().putBoolean("isRoadSave", true).commit();
			preferences.edit().putBoolean("save", true).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据保存的选中混音 id 和类型定位列表中的选中项，未选中时（-10）默认为混音 1
	 */
	private void handlePlayIcon() {
		// Built-in ids 6 and 7 are looked up as type 2, because loadData never adds built-in rows
		// with those ids; for example, saved type 0 and id 6 is searched as type 2 and id 6. When
		// no row matches, selectIndex and the saved compare index keep their old values. A saved
		// id of -10 with a valid type becomes 1 here but is not stored.
		int selectType = SharedPreferencesUtil.getMixAudioSelectType(context);
		int selectId = SharedPreferencesUtil.getMixAudioSelectId(context);
		if (selectType == -10) {
			SharedPreferencesUtil.setMixAudioSelectIdAndType(context, 1, 0);
			selectType = 0;
		}
		if (selectId == -10) {
			selectId = 1;
		}
		if (selectType == 0 && (selectId == 6 || selectId == 7)) {
			selectType = 2;
		}
		for (int i = 0; i < arrayList.size(); i++) {
			HashMap<String, String> map = arrayList.get(i);
			if (map.get("type").equals(String.valueOf(selectType))
					&& map.get("id").equals(String.valueOf(selectId))) {
				adapter.setSelectIndex(i);
				SharedPreferencesUtil.setCompareSelectIndex(context, i);
				break;
			}
		}
	}

	/**
	 * Row subviews are cached in the row's tag so that recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView name;
		ImageView icon;
		ImageView warning;
		ImageView tips;
		ImageView download;
		ImageView option;
		ImageView pause;
		PercentProgressBar download_progressbar;//混音下载进度
		ProgressBar playing;
	}

	/**
	 * Draws the rows of arrayList. selectIndex starts at -1, so no row is highlighted until it is
	 * set, and isPlaying applies only to the row at selectIndex.
	 */
	private class MixFragmentAdapter extends BaseAdapter {
		private int selectIndex = -1;
		private boolean isPlaying = false;
		
		public MixFragmentAdapter() {
			registerReceiver();
		}
		
		public void registerReceiver(){
		}

		class UpdateBoneReceiver extends BroadcastReceiver{
			
			public UpdateBoneReceiver(Context context) {
			}

			@Override
			public void onReceive(Context context, Intent intent) {
			}
		}
		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		public void setSelectIndex(int i) {
			selectIndex = i;
		}

		public int getSelectIndex() {
			return this.selectIndex;
		}
		
		public void setIsPlaying(boolean isPlaying) {
			this.isPlaying = isPlaying;
		}
		
		/**
		 * Because rows are recycled, each call sets visibility and colour again from the row's
		 * map.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			final HashMap<String, String> item = arrayList.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.mymix_listview_item, parent, false);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.tips = (ImageView) convertView.findViewById(R.id.tips);
				holder.pause = (ImageView) convertView.findViewById(R.id.pause);
				holder.option = (ImageView) convertView.findViewById(R.id.share);
				holder.download = (ImageView) convertView.findViewById(R.id.download);
				holder.playing = (ProgressBar) convertView.findViewById(R.id.playing);
				holder.download_progressbar=(PercentProgressBar) convertView.findViewById(R.id.download_progressbar);
				holder.warning=(ImageView) convertView.findViewById(R.id.warning);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			//设置icon
			String iconName = item.get("icon");
			// An icon value with no dot is taken as a drawable resource name. A value with a dot
			// is taken as a file name under the external storage mixpic folder.
			if(iconName == null || iconName.equals("") || iconName.equals("null")
					|| !iconName.contains(".")){
				// getIdentifier returns 0 when no drawable has that name, which leaves the
				// ImageView empty; the null-drawable check below then asks for the icon to be
				// downloaded.
				int resID = context.getResources().getIdentifier(  
						context.getPackageName()+":drawable/"+item.get("icon"), null, null );  
				holder.icon.setImageResource(resID);
			}else{
				File iconFile = new File(Environment.getExternalStorageDirectory().getPath()+"/garberia/SweetSleep/user/mixpic/"+ iconName);
				// A missing or zero-length file shows the drawable fallback and starts a download
				// that is given the fragment's handler.
				if(!iconFile.exists() ||iconFile.length() ==0){
					int resID = context.getResources().getIdentifier(  
							context.getPackageName()+":drawable/"+item.get("icon"), null, null );  
					holder.icon.setImageResource(resID);
					// 重新下载该icon
					DownPhotoUtil.downloadMixAudioIcon(context, item.get("iconUrl"), iconFile,handler);
				}else{
					InputStream is = null;
					try {
						// 设置icon
						BitmapFactory.Options opts = new BitmapFactory.Options();  
						opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
						opts.inPurgeable = true;
						opts.inInputShareable = true;
						is = new FileInputStream(iconFile);
						Bitmap bm = BitmapFactory.decodeStream(is, null, opts);
						is.close();
						holder.icon.setImageBitmap(bm);
					} catch (Exception e) {
						e.printStackTrace();
						int resID = context.getResources().getIdentifier(  
								context.getPackageName()+":drawable/"+item.get("icon"), null, null );  
						holder.icon.setImageResource(resID);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						if (is != null) {
							try {
								is.close();
							} catch (Exception ce) {
								ce.printStackTrace();
							}
						}
						int resID = context.getResources().getIdentifier(  
								context.getPackageName()+":drawable/"+item.get("icon"), null, null );  
						holder.icon.setImageResource(resID);
					}
				}
			}
			// Also covers a decode that returned null, or a resource id of 0, so an empty icon
			// always triggers a new download.
			if(holder.icon.getDrawable() == null){
				Log.v("MixFragment", "icon null");
				int resID = context.getResources().getIdentifier(  
						context.getPackageName()+":drawable/"+item.get("icon"), null, null );  
				holder.icon.setImageResource(resID);
				File iconFile = new File(Environment.getExternalStorageDirectory().getPath()+"/garberia/SweetSleep/user/mixpic/"+ iconName);
				// 重新下载该icon
				DownPhotoUtil.downloadMixAudioIcon(context, item.get("iconUrl"), iconFile,handler);
			}else{
				Log.v("MixFragment", "icon exist");
			}
			// 设置标题
			if (Constant.getLanguage(context) == 2) {
				String name_en = item.get("name_en");
				if (null == name_en || name_en.equals("")) {
					holder.name.setText(item.get("name"));
				} else {
					holder.name.setText(name_en);
				}
			} else {
				holder.name.setText(item.get("name"));
			}
			// 设置提示文字
			holder.tips.setVisibility(View.GONE);
			
			holder.download.setVisibility(View.GONE);

			holder.download_progressbar.setVisibility(View.GONE);
			//分享
			holder.option.setVisibility(View.VISIBLE);
			// The share button passes the row's type, id and name, parsed from strings, to
			// showShareWindow.
			holder.option.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showShareWindow(position, Integer.parseInt((String) item.get("type")),Integer.parseInt((String) item.get("id")) ,(String) item.get("name"));
				}
			});

			
			if ((item.get("name")).equals(Constant.boneMusic[0])
					|| (item.get("name")).equals(Constant.boneMusic[1])) {
				// 骨传导音乐
			}
			// The selected row shows the spinner while playing and the pause icon otherwise. Other
			// rows are styled by type and status.
			if (position == selectIndex) {
				if (isPlaying) {
					holder.playing.setVisibility(View.VISIBLE);
					holder.pause.setVisibility(View.GONE);
					holder.name.setTextColor(context.getResources().getColor(R.color.textBlue00));
				} else {
					holder.playing.setVisibility(View.GONE);
					holder.pause.setVisibility(View.VISIBLE);
					holder.name.setTextColor(context.getResources().getColor(R.color.textBlue00));
				}
			} else {
				holder.playing.setVisibility(View.GONE);
				holder.pause.setVisibility(View.GONE);
				// Custom row status: "0" shows the warning, "1" shows nothing extra, and "2" shows
				// the progress bar in place of the share button. Rows with no status use white
				// text.
				if(item.get("type").equals(String.valueOf(-1))){//是自定义混音
					String status = item.get("status");
					if(status!=null){
						holder.name.setTextColor(getResources().getColor(R.color.white30));
						int statusCode = Integer.parseInt(status);
						if(statusCode == 0){
							holder.warning.setVisibility(View.VISIBLE);
							holder.download.setVisibility(View.GONE);
							holder.option.setVisibility(View.VISIBLE);
							holder.download_progressbar.setVisibility(View.GONE);
						}else if(statusCode == 1){
							holder.warning.setVisibility(View.GONE);
							holder.download.setVisibility(View.GONE);
							holder.option.setVisibility(View.VISIBLE);
							holder.download_progressbar.setVisibility(View.GONE);
						}else if(statusCode == 2){
							holder.download.setVisibility(View.GONE);
							holder.option.setVisibility(View.GONE);
							holder.download_progressbar.setVisibility(View.VISIBLE);
						}else{
							holder.download.setVisibility(View.GONE);
							holder.option.setVisibility(View.VISIBLE);
							holder.download_progressbar.setVisibility(View.GONE);
						}
					
					}else{
						holder.name.setTextColor(getResources().getColor(R.color.white));
						holder.warning.setVisibility(View.GONE);
						holder.download.setVisibility(View.GONE);
						holder.option.setVisibility(View.VISIBLE);
					}
				}else if(item.get("type").equals(String.valueOf(2))){//是骨传导
					
				}else{
					holder.name.setTextColor(context.getResources().getColor(R.color.bgWhite));
					holder.warning.setVisibility(View.GONE);
					holder.download.setVisibility(View.GONE);
					holder.option.setVisibility(View.VISIBLE);
				}
				
			}
			
			// For the boneMusic rows, a user who is not logged in is sent to login. Every other
			// row opens the download dialog.
			holder.download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ((item.get("name")).equals(Constant.boneMusic[0])
							|| (item.get("name")).equals(Constant.boneMusic[1])) {
						if (!SharedPreferencesUtil.isLoginIn(context)) {
							Intent intent = new Intent();
							intent.setClass(activity, LoginActivity.class);
							activity.startActivity(intent);
							activity.overridePendingTransition(
									R.anim.in_righttoleft,
									R.anim.out_righttoleft);
						}
					} else {
						showShareNeedDownloadDialog(position);
					}
				}
			});
			// 设置下载进度
			holder.download_progressbar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if(item.get("type").equals(String.valueOf(2))){
						//暂停骨传导下载
						pauseDownload(v);
					}else if(item.get("type").equals(String.valueOf(4))){
					}else if(item.get("type").equals(String.valueOf(-1))){
					}
				}
			});
			
			//提示用户有缺失
			if(item.get("type").equals(String.valueOf(2))){
				holder.warning.setVisibility(View.GONE);
			}
			
			// A shared row with any status value has dimmed text; a null status means nothing is
			// missing.
			if(item.get("type").equals(String.valueOf(4))){//分享
				String status = item.get("status");
				if(status != null){//有缺失
					holder.name.setTextColor(getResources().getColor(R.color.white30));
				}else{//无缺失
					holder.name.setTextColor(getResources().getColor(R.color.white));
				}
			}
			
			if(item.get("type").equals(String.valueOf(0))){
				holder.warning.setVisibility(View.GONE);
			}
			
			// This runs after the status branch above, so for shared and custom rows the progress
			// bar always ends hidden and the share button shown.
			if(item.get("type").equals(String.valueOf(4)) || item.get("type").equals(String.valueOf(-1))){//是分享或是自定义混音
				
				holder.download_progressbar.setVisibility(View.GONE);
				holder.option.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		
		
		/**
		 * Finds the download icon and progress bar through the clicked view's parent. When the
		 * network is available, it hides and disables the icon and shows the bar.
		 */
		public void pauseDownload(View v){
			if (CheckNetwork.checkNetwork(context)) {
				ImageView currentView = (ImageView) ((View)v.getParent()).findViewById(R.id.download);
				PercentProgressBar progressBar = (PercentProgressBar) ((View)v.getParent()).findViewById(R.id.download_progressbar);
				currentView.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				currentView.setEnabled(false);
				}
			}
		
		
		/**
		 * Builds the track list (id, volume percent, type) for the share popup and may change the
		 * type passed to it. Built-in mixes read mix_audio. For custom mixes, local tracks (type
		 * 0) with status 3, 4, 5 or 11 turn -1 into 6; for 4, only statuses 4 and 5 are kept and
		 * the type becomes 8. Any other local status sets type 1 and stops the scan. Example: a
		 * custom mix with one local track of status 4 is shown as type 6.
		 */
		public void showShareWindow(final int pos, int type,final int mixId,String name) {
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
			Cursor cursor = null;
			DBHelper dbHelper = new DBHelper(context);
			String[] audioIds = {"audio_id,volume"};
			if(type == 0){
				cursor = dbHelper.find("mix_audio", audioIds, "mix_id" , mixId);
				while(cursor.moveToNext()){
					HashMap<String, Object> map = new HashMap<String, Object>();
					String audioId = cursor.getString(cursor.getColumnIndexOrThrow("audio_id"));
					int volume = (int) (Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("volume"))) * 100);
					map.put("id", audioId);
					map.put("volume", volume);
					Cursor audio_newCursor = dbHelper.find("audio_new", new String[]{"type"}, "audioId", audioId);
					audio_newCursor.moveToFirst();
					int temp_type = audio_newCursor.getInt(audio_newCursor.getColumnIndexOrThrow("type"));
					audio_newCursor.close();
					map.put("type", temp_type);
					list.add(map);
				}
			}else{
				cursor = dbHelper.find("mix_audio_custom", audioIds, "mix_id" , mixId);
				while(cursor.moveToNext()){
					HashMap<String, Object> map = new HashMap<String, Object>();
					String audioId = cursor.getString(cursor.getColumnIndexOrThrow("audio_id"));
					int volume = (int) (Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("volume"))) * 100);
					map.put("id", audioId);
					map.put("volume", volume);
					Cursor audio_newCursor = dbHelper.findByAudioIdOrLocalId("audio_new", "type , status", audioId);
					int temp_type;
					int temp_status;
					audio_newCursor.moveToFirst();
					// A track missing from audio_new counts as local with status 0, which sets
					// type 1 below.
					if(audio_newCursor.getCount() == 0){
						temp_type = 0;// 没有改音乐的信息
						temp_status = 0;
					}else{
						temp_type = audio_newCursor.getInt(audio_newCursor.getColumnIndexOrThrow("type"));
						temp_status = audio_newCursor.getInt(audio_newCursor.getColumnIndexOrThrow("status"));
					}
					audio_newCursor.close();
					if(temp_type == 0){
						if(temp_status == 3 || temp_status == 4 || temp_status == 5 || temp_status == 11){
							if(type == -1 || type == 6){
								type = 6;
								map.put("type", temp_type);
								list.add(map);
							}else if(type == 4 || type==8){
								if(temp_status == 4 || temp_status == 5){
									map.put("type", temp_type);
									list.add(map);
									type = 8;
								}
							}
						}else{
							type = 1;
							break;
						}
						continue;
					}
					map.put("type", temp_type);
					list.add(map);
				}
			}
			if(cursor != null){
				cursor.close();
			}
			dbHelper.close();
			// The data must be set before show, because the popup is shown with the type derived
			// above.
			SharePopupwindow.newInstance(context).setShareData(list,name);
			SharePopupwindow.newInstance(context).show(rootView, type,
					new SharePopupwindow.onSharePopupListener() {

						@Override
						public void onDownload() {
							// Only redraws the list and closes the popup, and only when the
							// network is available.
							if (CheckNetwork.checkNetwork(context)) {
								adapter.notifyDataSetChanged();
								if (SharePopupwindow.newInstance(context)
										.isShowing()) {
									SharePopupwindow.newInstance(context)
											.dismiss();
								}
							}

						}

						@Override
						public void onCopy() {
							OMEToast.show(context, "copy");
						}

						// Closes the popup first, so the confirm dialog is not shown under it.
						@Override
						public void onDelete() {
							if (SharePopupwindow.newInstance(context)
									.isShowing()) {
								SharePopupwindow.newInstance(context).dismiss();
							}
							showDeleteDialog(pos);
						}

						// Editing is only allowed when all local tracks are present; otherwise
						// isLocalAudioExist has already shown its dialog.
						@Override
						public void onEdit() {
							if (SharePopupwindow.newInstance(context)
									.isShowing()) {
								SharePopupwindow.newInstance(context).dismiss();
							}
							if(!isLocalAudioExist(pos)){
								return;
							}
							stopMusic();
							searchMixAudioCustom(pos);
							adapter.setIsPlaying(false);
							adapter.notifyDataSetChanged();
						}
						
					});
		}
	
	}
	
	/**
	 * Returns false after showing a dialog when a local track of a custom (-1), shared (4) or type
	 * 8 mix is missing or not yet downloaded; other types always pass. A track missing from
	 * audio_new forces status 0, and that value carries over to later tracks. Example: a row with
	 * status "1" whose first track is missing from audio_new shows the not-exist dialog.
	 */
	private boolean isLocalAudioExist(int pos){
		boolean returnValue = true;
		HashMap<String, String> item = arrayList.get(pos);
		int type = Integer.parseInt(item.get("type"));
		int mixid = Integer.parseInt(item.get("id"));
		if( type == -1 || type == 4 || type == 8){
			int status = -1;
			String temp = item.get("status");
			if(temp != null){
				status = Integer.parseInt(temp);
			}
			Cursor cursor_custom,cursor;
			DBHelper dbHelper = new DBHelper(context);
			cursor_custom = dbHelper.find("mix_audio_custom", new String[]{"audio_id"}, "mix_id",mixid);
			while(cursor_custom.moveToNext()){
				String audioId = cursor_custom.getString(cursor_custom.getColumnIndexOrThrow("audio_id"));
				cursor = dbHelper.findByAudioIdOrLocalId("audio_new", "type , path , status", audioId);
				cursor.moveToFirst();
				int audioType = 0;
				if(cursor.getCount() == 0){
					status = 0;
				}else{
					audioType = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
				}
				if(audioType == 0){
					// 本地音乐
					String audio_path = null;
					if(cursor.getCount() == 0){
						status = 0;
					}else{
						audio_path = cursor.getString(cursor.getColumnIndexOrThrow("path"));
					}
					
					// With a stored path, the file decides. A missing file with audio status 11 or
					// 4 offers a download; any other missing file offers cleanup. An existing file
					// with status 4 still needs a download.
					if(audio_path != null){
						int audioStatus = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
						File audioFile = new File(audio_path);
						if(!audioFile.exists()){
							cursor.close();
							cursor_custom.close();
							dbHelper.close();
							if(audioStatus == 11 || audioStatus == 4){
								showShareNeedDownloadDialog(pos);
								return false;
							}
							showLocalNotExistDialog(pos,mixid);
							return false;
						}else{
							if(audioStatus == 4){
								cursor.close();
								cursor_custom.close();
								dbHelper.close();
								showShareNeedDownloadDialog(pos);
								return false;
							}
						}
					}else{
						// With no path, the row status decides. 0 offers cleanup, 1 offers a
						// download, and 2 (downloading) fails silently. Any other status lets the
						// scan go on.
						if(status == STATUS_UNEXIST || status == STATUS_CLOUDEXIST || status == STATUS_DLING){
							cursor.close();
							cursor_custom.close();
							dbHelper.close();
						}
						if(status == STATUS_UNEXIST){
							showLocalNotExistDialog(pos,mixid);
							return false;
						}else if(status == STATUS_CLOUDEXIST){
							if(type == -1 || type == 4 || type == 8){
								showShareNeedDownloadDialog(pos);
							}else{
								showShareNeedDownloadDialog(pos);
							}
							return false;
						}else if(status == STATUS_DLING){
							return false;
						}
					}
				}
				cursor.close();
			}
			cursor_custom.close();
			dbHelper.close();
		}
		return returnValue;
	}
	
	/**
	 * Opens ChangeMixActivity in edit mode, passing the row's name and its id as strings.
	 */
	private void searchMixAudioCustom(int pos) {
		HashMap<String, String> item = arrayList.get(pos);
		Intent intent = new Intent();
		intent.setClass(context,ChangeMixActivity.class);
		intent.putExtra("edit", true);
		intent.putExtra("editname", item.get("name"));
		intent.putExtra("id", item.get("id"));
		context.startActivity(intent);
		activity.overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
	}
	
	
	/**
	 * Clears the list in place and rebuilds it: custom mixes first, then built-in ones.
	 */
	private void loadData() {
		if(arrayList!=null){
			arrayList.clear();
		}
		DBHelper d = new DBHelper(context);
		String[] NaturalMixCloumns = {"id","name","icon","name_en"};
		String[] CustomMixCloumns = {"id","name","icon"};
		Cursor nCursor = d.find("mix", NaturalMixCloumns);//默认混音
		Cursor cCursor = d.find("mix_custom", CustomMixCloumns);//混音合成
		
		try {
			while (cCursor.moveToNext()) {//自定义混音
				HashMap<String, String> item = new HashMap<String, String>();
				// 状态数组
				List<Integer> statusList = new ArrayList<Integer>();
				Cursor suncCursor = d.findMixAudioSync("mix_audio_sync",
						cCursor.getInt(cCursor.getColumnIndexOrThrow("id")));
				// A custom mix is hidden when its sync row is flagged deleted or belongs to
				// another member. A mix with no sync row is still shown, without iconUrl.
				if (suncCursor.getCount() > 0) {
					suncCursor.moveToFirst();
					int temp_is_deleted = suncCursor.getInt(suncCursor
							.getColumnIndexOrThrow("is_deleted"));
					int memberId = suncCursor.getInt(suncCursor
							.getColumnIndexOrThrow("memberId"));
					if (temp_is_deleted == 1
							|| memberId != SharedPreferencesUtil
									.getMemberId(context)) {
						// 不显示这条数据
						suncCursor.close();
						continue;
					} else {
						// 显示这条数据
						item.put("iconUrl", suncCursor.getString(suncCursor
								.getColumnIndexOrThrow("icon_url")));
					}
				}
				suncCursor.close();
				item.put("id", cCursor.getString(cCursor.getColumnIndexOrThrow("id")));
				item.put("name", cCursor.getString(cCursor.getColumnIndexOrThrow("name")));//名称
				
				String temp_icon = cCursor.getString(cCursor.getColumnIndexOrThrow("icon"));//icon图标
				// An empty or "null" icon falls back to an icon found from the mix's tracks.
				if(temp_icon == null || temp_icon.equals("") || temp_icon.equals("null")){
					temp_icon = d.findBBTIcon("mix_audio_custom", item.get("id"));
				}
				item.put("icon", temp_icon);
				
				String temp_type = d.findMixAudioSyncType("mix_audio_sync", item.get("id"));
				
				// Sync type "0" becomes row type -1 (custom) and "1" becomes 4 (shared); any other
				// value is kept as it is.
				if(temp_type.equals("0")){
					temp_type = String.valueOf(-1);//自定义混音
				}else if(temp_type.equals("1")){
					temp_type = String.valueOf(4);
				}
				item.put("type", temp_type);
				
				// 获得 audio_id 并验证存在性
				Cursor mix_audio_customCursor = d.find(
						"mix_audio_custom",
						new String[] { "audio_id" },
						"mix_id" ,
						item.get("id"));
				while (mix_audio_customCursor.moveToNext()) {
					Cursor audio_newCursor = d.findByAudioIdOrLocalId(
							"audio_new",
							"type ,status",
							mix_audio_customCursor.getString(mix_audio_customCursor
									.getColumnIndexOrThrow("audio_id")));
					if (audio_newCursor.getCount() > 0) {
						audio_newCursor.moveToFirst();
						try {
							int temp_status = audio_newCursor
									.getInt(audio_newCursor
											.getColumnIndexOrThrow("status"));

							int type = audio_newCursor
									.getInt(audio_newCursor
											.getColumnIndexOrThrow("type"));
							// Only local tracks (type 0) count toward the row's status. A track
							// missing from audio_new, or one that fails to read, sets status "0"
							// directly.
							if (type == 0) {
								statusList.add(temp_status);
							}

						} catch (Exception e) {
							e.printStackTrace();
							item.put("status", String.valueOf(0));
						}
					} else {
						item.put("status", String.valueOf(0));
					}
					audio_newCursor.close();
				}
				// Statuses are applied in order and later ones overwrite earlier ones, except that
				// 4 or 10 sets "1" and stops. Example: [0, 11] gives "0" and then null; [5, 4]
				// gives "2" and then "1". Other values such as 3 leave status unchanged.
				for (int i = 0; i < statusList.size(); i++) {
					if (statusList.get(i) == 4 || statusList.get(i) == 10) {
						// 有一个元素没有下载
						item.put("status", String.valueOf(1));
						break;
					}
					if (statusList.get(i) == 0) {
						item.put("status", String.valueOf(0));
					} else if (statusList.get(i) == 11) {
						item.put("status", null);
					} else if (statusList.get(i) == 5) {
						item.put("status", String.valueOf(2));
					}
				}
				mix_audio_customCursor.close();
				arrayList.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		try {//自然混音
			while (nCursor.moveToNext()) {
				HashMap<String,String> item = new HashMap<String,String>();
				
				String temp_id = nCursor.getString(nCursor.getColumnIndexOrThrow("id"));
				// Built-in ids 6 and 7 are never listed; handlePlayIcon looks up selections of
				// those ids as type 2.
				if(temp_id.equals("6") || temp_id.equals("7")){
					continue;
				}
				item.put("type", String.valueOf(0));
				item.put("id", nCursor.getString(nCursor.getColumnIndexOrThrow("id")));
				item.put("name", nCursor.getString(nCursor.getColumnIndexOrThrow("name")));
				item.put("icon", nCursor.getString(nCursor.getColumnIndexOrThrow("icon")));
				item.put("name_en", nCursor.getString(nCursor.getColumnIndexOrThrow("name_en")));
				item.put("type", String.valueOf(0));
				arrayList.add(item);
				Log.e("--------------","loadData: "+(String)item.get("name")+"   "+(String)item.get("icon")+"   "+(String)item.get("id")+"    "+(String)item.get("name_en"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Both cursors and the helper are closed after the two loops, even when a loop stopped on
		// a caught exception.
		if(cCursor!=null){
			cCursor.close();
		}
		if(nCursor!=null){
			nCursor.close();
		}
		try {
			d.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Deletes in three steps, each only if the previous one succeeded: the mix_custom row, then
	 * its tracks, then its sync row. g gives the sync type that loadData reads back, "0" for
	 * custom and "1" for shared. Any other type deletes nothing.
	 */
	private void deleteMixAudioCustom(HashMap<String,String> item){
		DBHelper dbHelper = new DBHelper(context);
		int temp_type = Integer.parseInt(item.get("type"));
		boolean isOk = false;
		boolean is2Ok = false;
		String g = null;
		switch (temp_type) {
		case -1:
			// 自定义混音
			isOk = dbHelper.delete("mix_custom",Integer.parseInt(item.get("id")));
			g = String.valueOf(0);
			break;

		case 4:
			// 混音分享
			isOk = dbHelper.delete("mix_custom",Integer.parseInt(item.get("id")));
			g = String.valueOf(1);
			break;
		}
		if(isOk){
			//删除mix_audio_custom中的条目
			switch (temp_type) {
			case -1:
				// 自定义混音
				is2Ok = dbHelper.deleteMixAudio("mix_audio_custom", Integer.parseInt(item.get("id")));
				break;

			case 4:
				// 混音分享
				is2Ok = dbHelper.deleteMixAudio("mix_audio_custom", Integer.parseInt(item.get("id")));
				break;
			}
		}
		if(is2Ok){
			dbHelper.deleteMixAudioSync("mix_audio_sync", item.get("id"), g);
		}
		dbHelper.close();
	}
	
	//同步
	private void Sync(final HashMap<String, String> map,final int handle){
		// Does nothing when logged out. A logged-in user who is offline gets no local delete, but
		// the row was already flagged deleted, so loadData keeps it hidden.
		if (!SharedPreferencesUtil.isLoginIn(context)) {
			return;
		}
		if(CheckNetwork.checkNetwork3(context)){
			SyncUtil.SyncSleepThread(context, new Handler(){
				// 混音数据同步
					@Override
					public void handleMessage(Message msg) {
						// The local delete runs only after the sync reports completion, so the
						// server sees the deletion flag first.
						if (handle == HANDLE_DELETE && msg.what == Constant.SYNC_COMPLETE) {
							deleteMixAudioCustom(map);
						}
					}
				});
		}
	}

}
