/*
 * Shows a list of songs with a checkbox on each row and keeps track of which rows the user has
 * checked. A list of booleans, one per song and all false at construction, is written by each
 * row's checkbox listener and read back when the row is drawn. Callers can read or replace the
 * selections through getChecked and setChecked. Each row's view is built once per position and
 * kept in a map, so a position always gets back its own view instead of a recycled one.
 */
package com.garberia.cmdsbase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.entity.Song;
import com.garberia.cmdsbase.util.omeview.AlwaysMarqueeTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChooseMusicAdapter extends BaseAdapter{

	private List<Song> songLis;
	private boolean clickable = false;
	private Context context;
	/**
	 * Inflated row views keyed by list position. getView uses an entry from here instead of the
	 * convertView passed in, so each position keeps the same view and checkbox listener for the
	 * adapter's life.
	 */
	private HashMap<Integer, View> map = new HashMap<Integer, View>();
	/**
	 * Must stay index-aligned with songLis, because getView reads entry position and the checkbox
	 * listener writes it. A list passed to setChecked needs at least as many entries as there are
	 * songs.
	 */
	public List<Boolean> mChecked;// 标志位，标志已选中的ListItem

	public ChooseMusicAdapter(Context context,List<Song> songLis) {
		this.context = context;
		this.songLis = songLis;
		mChecked = new ArrayList<Boolean>();
		// One false per song, so nothing starts selected. Songs added to songLis later get no
		// entry here.
		for (int i = 0; i < songLis.size(); i++) {
			mChecked.add(false);
		}
	}

	public void setChecked(List<Boolean> mChecked) {
		this.mChecked = mChecked;
	}
	
	public List<Boolean> getChecked(){
	    return mChecked;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}
	
	public boolean getClickable(){
		return this.clickable;
	}

	@Override
	public int getCount() {
		return songLis.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// The first request for a position inflates and caches a new row. Later requests for that
		// position get the cached row back.
		if(map.get(position) == null){
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.mix_choose_music_adapter_item, parent, false);
			holder.mix_choose_music_check = (CheckBox) convertView.findViewById(R.id.mix_choose_music_check);
			holder.mix_choose_music_name = (AlwaysMarqueeTextView) convertView.findViewById(R.id.mix_choose_music_name);
			holder.mix_choose_music_info = (AlwaysMarqueeTextView) convertView.findViewById(R.id.mix_choose_music_info);
			map.put(position, convertView);
			// The listener captures position, so toggling the box records the state for this row's
			// song.
			holder.mix_choose_music_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					mChecked.set(position, isChecked);
				}
			});
			convertView.setTag(holder);
		}else{
			convertView = map.get(position);
			holder = (Holder) convertView.getTag();
		}
		holder.mix_choose_music_name.setText(songLis.get(position).getName());
		try{
			// The info line is the singer followed directly by the album when both are non-empty,
			// the singer alone when there is no album, and blank when there is no singer, even if
			// an album exists. For example, singer "A" and album "B" give "AB".
			if(songLis.get(position).getSinger() != null && !songLis.get(position).getSinger().equals("")){
				if(songLis.get(position).getAlbum() != null && !songLis.get(position).getAlbum().equals("")){
					holder.mix_choose_music_info.setText(songLis.get(position).getSinger() + "" + songLis.get(position).getAlbum());
				}else{
					holder.mix_choose_music_info.setText(songLis.get(position).getSinger() + "");
				}
			}else{
				holder.mix_choose_music_info.setText("");
			}
		}catch(Exception e){
			e.printStackTrace();
			holder.mix_choose_music_info.setText("");
		}
		// Runs on every call so the box matches mChecked. Setting it also fires the listener,
		// which writes the same value back.
		holder.mix_choose_music_check.setChecked(mChecked.get(position));
		return convertView;
	}

	private class Holder{
		private CheckBox mix_choose_music_check;
		private AlwaysMarqueeTextView mix_choose_music_name;
		private AlwaysMarqueeTextView mix_choose_music_info;
	}
}
