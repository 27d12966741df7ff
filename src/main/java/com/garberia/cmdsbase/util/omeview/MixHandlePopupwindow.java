/*
 * Popup action sheet for one song that offers upload, download, delete and cancel buttons and
 * reacts to their taps. The constructor inflates the content view, then init sizes the window and
 * builds the song data access object, initView finds the four buttons, and loadView wires them to
 * onClick plus a touch listener that closes the sheet on releases above the panel. The work reads
 * static fields shared by every instance: context, myactivity, handler, the target song and the
 * isup flag, and these must be set before a button is tapped. Delete dispatches on the song's
 * status code and then notifies the handler.
 */
package com.garberia.cmdsbase.util.omeview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.login.LoginActivity;
import com.garberia.cmdsbase.util.dao.SongIfc;
import com.garberia.cmdsbase.util.dao.ifcImpl.SongIfcImpl;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.entity.Song;
import com.garberia.cmdsbase.util.json.HypnotistWSUtil;
import com.garberia.cmdsbase.util.other.OMEToast;
import com.garberia.cmdsbase.util.web.CheckNetwork;

public class MixHandlePopupwindow extends PopupWindow implements
		View.OnClickListener {
	private Button uploadBtn;
	private Button downloadBtn;
	private Button deleteBtn;
	private Button cancelBtn;
	private View view;
	/**
	 * Static, so one value is shared by every instance and outlives a closed window; init reads
	 * this field, not the constructor argument.
	 */
	private static Context context;
	private static Activity myactivity;
	private static Handler handler;
	private static Song song;
	/**
	 * Read by setUploadAudio: 0 shows the uploading message and keeps the window open, and any
	 * other value closes it.
	 */
	private static int isup;
	private SongIfc songIfc;

	// 歌曲的状态
	public static final int STATUS_ON_CLOUD_NORMAL = 3;
	/**
	 * Status codes compared against song.getStatus() in deleteMusic; the numbers are distinct but
	 * are not ordered by workflow.
	 */
	public static final int STATUS_PATH_NOT_FIND = 0; // 本地路径不存在该地址
	public static final int STATUS_DOWNLOADING = 5; // 正在下载
	public static final int STATUS_DOWNLOAD_FAIL = 7; // 下载失败
	public static final int STATUS_DOWNLOAD_SUCCEED = 9; // 下载成功
	public static final int STATUS_WAITE_TO_DOWNLOAD = 10; // 等待下载
	public static final int STATUS_MIX_DOWNLOAD_FINISHED = 11; // 随心配白噪音下载完毕
	public static final int STATUS_TO_DOWNLOAD = 4; // 未下载状态
	public static final int STATUS_TO_UPLOAD = 1; // 未上传状态
	public static final int STATUS_UPLOADING = 2; // 正在上传
	public static final int STATUS_UPLOAD_SUCCEED = 8; // 上传成功
	public static final int STATUS_UPLOAD_FAIL = 6; // 上传失败

	@SuppressWarnings("deprecation")
	private MixHandlePopupwindow(Context context) {
		super(context);
		if (view == null) {
			view = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.pop_mix_hanle, null);
		}
		// The content must be set before initView, which looks up the buttons inside view.
		this.setContentView(view);
		this.init();
		this.initView();
		loadView();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable so the window receives key events such as back while shown.
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// Built from the static context; deleteMusic uses it to remove songs stored locally.
		songIfc = new SongIfcImpl(context, "audio_new");
	}

	private void initView() {
		uploadBtn = (Button) view.findViewById(R.id.btn_upload);
		downloadBtn = (Button) view.findViewById(R.id.btn_download);
		deleteBtn = (Button) view.findViewById(R.id.btn_delete);
		cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
	}

	@SuppressWarnings("deprecation")
	private void loadView() {

		uploadBtn.setOnClickListener(this);
		downloadBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

		// 添加触摸事件
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 判断在区域
				int top = view.findViewById(R.id.mix_handle_popup).getTop();
				int height = (int) event.getY();
				// 判断按某区域 触摸消失
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// A release above the panel, for example y 120 with top 300, closes the
					// window; releases on or below the panel do nothing here.
					if (height < top) {
						dismiss();
					}
				}
				// Returning true consumes the touches that reach the content view, including
				// ACTION_DOWN, which is needed to receive the later ACTION_UP.
				return true;
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_upload:
			setUploadAudio();
			break;
		case R.id.btn_download:
			setDowmloadAudio();

			break;
		case R.id.btn_delete:
			// The delete request runs first and the handler message is sent after it returns; the
			// window closes whatever the status was.
			deleteMusic();
			handler.sendEmptyMessage(2032);
			dismiss();
			break;
		case R.id.btn_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 登陆验证判断是否进行上传
	 */
	private void setUploadAudio() {
		// With no network reported, nothing happens, not even the login prompt.
		if (CheckNetwork.checkNetwork(context)) {
			if (SharedPreferencesUtil.isLoginIn(context)) {
				if (isup == 0) {
					OMEToast.show(
							context,
							context.getResources().getString(
									R.string.message_now_uploadload));
				} else {
					dismiss();
				}

			} else {
				// When not logged in, opens the login screen with a right-to-left slide, using the
				// static myactivity for the transition.
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
				myactivity.overridePendingTransition(R.anim.in_righttoleft,
						R.anim.out_righttoleft);
			}
		}
	}

	/**
	 * 下载
	 */
	private void setDowmloadAudio() {
		CheckNetwork.checkNetwork(context);
	}

	/**
	 * 删除音乐
	 */
	private void deleteMusic() {
		// Only TO_UPLOAD and TO_DOWNLOAD remove anything. The first deletes the local row by local
		// id, and the second, when online, asks the web service to delete the member audio by
		// audio id. DOWNLOADING and ON_CLOUD_NORMAL only query network state, and other statuses
		// do nothing.
		switch (song.getStatus()) {
		case STATUS_DOWNLOADING:// 下载中

			CheckNetwork.checkNetwork(context);
			break;

		case STATUS_TO_UPLOAD:// 未上传
			songIfc.deleteByLocalID(song.getLocalId());
			break;
		case STATUS_ON_CLOUD_NORMAL:
			 CheckNetwork.checkNetwork(context);
			break;

		case STATUS_TO_DOWNLOAD:// 未下载
			if (CheckNetwork.checkNetwork(context)) {
				HypnotistWSUtil.deleteMemberAudio(song.getAudioId(), context,
						handler);
			}
			break;
		default:
			break;
		}
	}

}
