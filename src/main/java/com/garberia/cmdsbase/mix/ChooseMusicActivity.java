/*
 * Lets the user pick audio files from the device's shared media store and import them into the
 * app's song table. init queries the store sorted by title, builds Song objects into the static
 * Config.audioList and wraps them in the adapter. loadView then either shows a no-audio tip or
 * wires select-all, per-row toggling and the import button. Import collects the checked row
 * positions and hands them to a background thread, which inserts each song not yet stored and then
 * posts 2023 so the handler finishes the activity.
 */
package com.garberia.cmdsbase.mix;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.adapter.ChooseMusicAdapter;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.config.Config;
import com.garberia.cmdsbase.util.dao.SongIfc;
import com.garberia.cmdsbase.util.dao.ifcImpl.SongIfcImpl;
import com.garberia.cmdsbase.util.entity.Song;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;
import com.garberia.cmdsbase.util.other.OMEToast;

import java.util.ArrayList;
import java.util.List;

public class ChooseMusicActivity extends BaseActivity implements View.OnClickListener{
	private ListView mix_choose_music_list;
	private Button mix_choose_music_import_btn;
	private List<Song> list;
	private List<Integer> listItemID;
	private SongIfc songIfc;
	private ChooseMusicAdapter adapter;
	private CheckBox mix_choose_music_check_choose_all;
	private LinearLayout mix_choose_music_choose_layout;
	private TextView mix_choose_music_no_audio_tips_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mix_choose_music);
		// The handler is built before anything else, so it exists before any import thread can
		// post to it.
		this.initHandler();
		this.init();
		this.initTitlebar();
		this.initView();
		this.loadView();
	}
	
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	protected void init() {
		super.init();
		listItemID = new ArrayList<Integer>();
		this.songIfc = new SongIfcImpl(context, "audio_new");
		// The phone's audio files, read as SleepAlarmAudioIfcImpl.findByAllUserMusic reads them; status 1 = local.
		Config.audioList = new ArrayList<Song>();
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, "title asc");
		// A null cursor leaves the list empty, which loadView then shows as the no-audio tip.
		while (cursor != null && cursor.moveToNext()) {
			Song song = new Song();
			song.setLocalId(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
			song.setName(cursor.getString(cursor.getColumnIndexOrThrow("title")));
			song.setPath(cursor.getString(cursor.getColumnIndexOrThrow("_data")));
			song.setSinger(cursor.getString(cursor.getColumnIndexOrThrow("artist")));
			song.setAlbum(cursor.getString(cursor.getColumnIndexOrThrow("album")));
			song.setStatus(1);
			Config.audioList.add(song);
		}
		if (cursor != null) {
			cursor.close();
		}
		// list and Config.audioList are the same object, so row positions index both.
		this.list = Config.audioList;
		this.adapter = new ChooseMusicAdapter(context, list);
	}
	
	@Override
	protected void initTitlebar() {
		super.initTitlebar();
		// 初始化标题
		TitlebarUtil.showTitleName(activity, R.string.title_mix_choose_music);
		TitlebarUtil.showBtnLeft(this, R.string.btn_close).setTextColor(getResources().getColor(R.color.bgWhite));
		TitlebarUtil.showBtnLeft(this, R.string.btn_close).setOnClickListener(new View.OnClickListener(){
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
		this.mix_choose_music_list = (ListView) this.findViewById(R.id.mix_choose_music_list);
		this.mix_choose_music_import_btn = (Button) this.findViewById(R.id.mix_choose_music_import_btn);
		this.mix_choose_music_check_choose_all = (CheckBox) this.findViewById(R.id.mix_choose_music_check_choose_all);
		this.mix_choose_music_no_audio_tips_tv = (TextView) this.findViewById(R.id.mix_choose_music_no_audio_tips_tv);
		this.mix_choose_music_choose_layout = (LinearLayout) this.findViewById(R.id.mix_choose_music_choose_layout);
	}

	@Override
	protected void loadView() {
		super.loadView();
		if(list.size() == 0){
			mix_choose_music_choose_layout.setVisibility(View.INVISIBLE);
			mix_choose_music_list.setVisibility(View.GONE);
			mix_choose_music_no_audio_tips_tv.setVisibility(View.VISIBLE);
			// With nothing to pick, the import button is made unclickable and no listeners are
			// set.
			mix_choose_music_import_btn.setClickable(false);
		}else{
			mix_choose_music_check_choose_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					// A fresh list sized to the song count replaces all of the adapter's flags;
					// with 3 songs, checking gives [true, true, true].
					List<Boolean> l = new ArrayList<Boolean>();//选择状态列表
					if(isChecked){
						for(int i = 0; i < list.size(); i++){
							l.add(true);
						}
						adapter.setChecked(l);
						adapter.notifyDataSetChanged();
					}else{
						for(int i = 0; i < list.size(); i++){
							l.add(false);
						}
						adapter.setChecked(l);
						adapter.notifyDataSetChanged();
					}
				}
			});
			mix_choose_music_list.setAdapter(adapter);
			mix_choose_music_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
					// Flips only the tapped row's flag; the select-all box is left as it is.
					if(adapter.mChecked.get(position)){
						adapter.mChecked.set(position, false);
						adapter.notifyDataSetChanged();
					}else{
						adapter.mChecked.set(position, true);
						adapter.notifyDataSetChanged();
					}
				}
			});
			this.mix_choose_music_import_btn.setOnClickListener(this);
		}
	}

	@Override
	protected void initHandler() {
		super.initHandler();
		this.handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case 2023:
					finish();
					break;
				// For 2024, msg.obj must be set, since its text is what the toast shows.
				case 2024:
					OMEToast.show(context, msg.obj.toString());
					break;
				}
			}
		};
	}
	
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.mix_choose_music_import_btn:
			//导入本地音乐-查数据库是否存在，存在就跳过，不存在就添加
			listItemID.clear();
			// Collects positions, not songs: flags [true, false, true] give listItemID [0, 2].
			for(int i = 0; i < adapter.mChecked.size(); i++){
				if(true == adapter.mChecked.get(i)){
					listItemID.add(i);
				}
			}
			if(listItemID.size() == 0){
				OMEToast.show(context, R.string.mix_nounce_nochoose);
			}else{
				// Disabled so a second tap cannot start another thread over the same positions;
				// nothing here enables it again, and the activity finishes on 2023.
				mix_choose_music_import_btn.setEnabled(false);
				new InsertMusicThread().start();
			}
			break;
		}
	}
	
	private class InsertMusicThread extends Thread{
		@Override
		public void run() {
			super.run();
			boolean isDelete = false;
			for(int i = 0; i < listItemID.size(); i++){
				// When findLocalMusicExist returns true the song is skipped; only a false result
				// leads to an insert.
				isDelete = songIfc.findLocalMusicExist(list.get(listItemID.get(i)), "0");
				if(isDelete){
					//已导入
				}else{
					// A failed insert posts 2024 with the song name for a toast, and the loop
					// carries on with the next song.
					try {
						songIfc.insert(list.get(listItemID.get(i)));
					} catch (Exception e) {
						e.printStackTrace();
						sendMsg(2024, list.get(listItemID.get(i)).getName() + context.getString(R.string.mix_nounce_import_failed));
					}
				}
			}
			// Sent after the loop whatever each song's outcome, so the screen closes even when
			// some imports failed.
			sendMsg(2023);//完成选择
		}
	}
}
