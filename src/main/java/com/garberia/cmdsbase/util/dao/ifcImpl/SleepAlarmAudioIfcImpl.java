/*
 * Lists the audio files on external storage that the Android MediaStore knows about, sorted by
 * title, as UserMusicDTO objects holding the media id, title and file path. Nothing is stored;
 * each call queries the content resolver afresh.
 */
package com.garberia.cmdsbase.util.dao.ifcImpl;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.garberia.cmdsbase.util.dao.SleepAlarmAudioIfc;
import com.garberia.cmdsbase.util.dbhelp.DBHelper;
import com.garberia.cmdsbase.util.entity.UserMusicDTO;

import java.util.ArrayList;
import java.util.List;

public class SleepAlarmAudioIfcImpl implements SleepAlarmAudioIfc
{

	private Context context;
	public SleepAlarmAudioIfcImpl(Context context)
	{
		super();
		new DBHelper(context);
		this.context=context;
	}
	
    /**
     * 查找全部SSD卡中的音频（临时没有做存储）
     * @return
     */
	@Override
	public List<UserMusicDTO> findByAllUserMusic() {
		List<UserMusicDTO> list = new ArrayList<UserMusicDTO>();
		ContentResolver contentResolver=context.getContentResolver();
		// A null projection returns all columns, so _id, title and _data can be read by name.
		Cursor cursor = contentResolver.query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
				"title asc");
		try {
		while (cursor.moveToNext()) {
			UserMusicDTO dto = new UserMusicDTO();
			dto.setMusicId(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
			dto.setMusicName(cursor.getString(cursor.getColumnIndexOrThrow("title")));
			dto.setMusicUrl(cursor.getString(cursor.getColumnIndexOrThrow("_data")));
			list.add(dto);
		}}catch (Exception e) {
			System.out.println("查找用户SSD卡音乐没有数据");
		}
		if (cursor != null) {
			cursor.close();
		}
		return list;
	}

}
