/*
 * Stores, removes and reads Song records through a DBHelper, using the table named at construction
 * for deletes, lookups and status updates. getSong turns each cursor row into a Song for both find
 * methods. Deleting by local ID also drops that audio's rows in mix_audio_custom and stamps the
 * current time on each affected mix in mix_audio_sync. findSongByType passes the member ID from
 * SharedPreferencesUtil for the given context to the query.
 */
package com.garberia.cmdsbase.util.dao.ifcImpl;

import android.content.Context;
import android.database.Cursor;

import com.garberia.cmdsbase.util.dao.SongIfc;
import com.garberia.cmdsbase.util.data.MyDateUtil;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.dbhelp.DBHelper;
import com.garberia.cmdsbase.util.entity.Song;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 音乐
 *
 */
public class SongIfcImpl implements SongIfc{
	
	private DBHelper db;
	private String table;
	private Context context;
	
	/**
	 * The context is kept because insert, type lookups and existence checks pass it on to DBHelper
	 * or SharedPreferencesUtil.
	 */
	public SongIfcImpl(Context context,String table_name){
		this.db = new DBHelper(context);
		this.table = table_name;
		this.context = context;
	}
	
	
	
	@Override
	public void insert(Song song) throws IOException {
		db.insertLocalMusic(song,context); 		
	}
	
	/**
	 * 通过audioID，删除表里的记录
	 */
	@Override
	public void deleteByAudioID(int id) {
		db.deleteByAudioID(table, id);
		
	}
	/**
	 * 通过localID，删除表里的记录，并更新相关混音的同步时间
	 */
	@Override
	public void deleteByLocalID(String id) {
		// Mix IDs are read before the link rows are deleted, since the delete would leave nothing
		// to find.
		db.deleteByLocalID(table, id);
		StringBuilder sb = new StringBuilder();
		sb.append("select mix_id from ");
		sb.append("mix_audio_custom");
		sb.append(" where audio_id = ");
		sb.append(id);
		Cursor cursor = db.findForSql(sb.toString());
		// If no mix uses this audio, no link rows are deleted and no sync timestamps change.
		if(cursor.getCount()>0){
			List<Integer> listMixID = new ArrayList<Integer>();
			while(cursor.moveToNext()){
				int mix_id = 0;				
				mix_id = cursor.getInt(cursor.getColumnIndexOrThrow("mix_id"));
				listMixID.add(mix_id);				
			}
			// setLength(0) clears the builder so the select text is not prefixed to the delete.
			sb.setLength(0);
			sb.append("delete FROM ");
			sb.append("mix_audio_custom");
			sb.append(" WHERE audio_id = ");
			sb.append(id);
		
			db.doSomethingForSql(sb.toString());
			sb.setLength(0);
			for(int i=0;i<listMixID.size();i++){
				sb.setLength(0);
				sb.append("UPDATE ");
				sb.append("mix_audio_sync");
				sb.append(" SET record_date = '");
				// A null format gives "yyyy-MM-dd HH:mm:ss", so each affected mix gets the current
				// time to the second.
				sb.append(MyDateUtil.getDateFormatToString(null));
				sb.append("' where mix_id = ");
				sb.append(listMixID.get(i));
				db.doSomethingForSql(sb.toString());
			}
		}
		cursor.close();
		
	}		
	
	/**
	 * 根据type，取出
	 */
	@Override
	public List<Song> findSongByType(int type) {
		List<Song> songList = new ArrayList<Song>();
		Song song = null;
		Cursor c =db.findLocalMusicName(table, "type", String.valueOf(type),
				SharedPreferencesUtil.getMemberId(context));
		while(c.moveToNext()){
			song = getSong(c);
			// A row is kept when it has a URL, a path or a nonzero type, and also a name; a type-0
			// row with neither URL nor path is dropped.
			if(song.getUrl()!=null || song.getPath()!=null||song.getType()!=0){
				if(song.getName()!=null){					
					songList.add(song);	
				}
			}			
		}
		if(c!=null){
			c.close();
		}
		return songList;
	}
	/**
	 * 取得单个Song实体
	 * @param cursor
	 * @return
	 */
	private Song getSong(Cursor cursor){
		// Every listed column must be in the cursor, or getColumnIndexOrThrow throws
		// IllegalArgumentException.
		Song song = new Song();
		song.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
		song.setAudioId(cursor.getInt(cursor.getColumnIndexOrThrow("audioId")));
		song.setLocalId(cursor.getString(cursor.getColumnIndexOrThrow("localId")));
		song.setMemberid(cursor.getString(cursor.getColumnIndexOrThrow("memberId")));
		song.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
		song.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
		song.setIcon(cursor.getString(cursor.getColumnIndexOrThrow("icon")));
		song.setPath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
		song.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
		song.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
		return song;	
	}
/**
 * 更新歌曲状态
 */
	@Override
	public void UpdateSongStatus(Song song,int status,int currentPosition) {
		db.UpdateSongStatus(table, song,status,currentPosition);
		
	}
	@Override
	public Song findSongByAudioId(String audioId) {
		// When no row matches, the caller gets a blank Song rather than null.
		Song song = new Song();
		Cursor c =db.findByAudioIdOrLocalId(table, "audioId", audioId);
		if(c.getCount()>0){
			// Only the first matching row is read; any further matches are ignored.
			c.moveToFirst();
			song =getSong(c);
		}
		c.close();
		return song;
	}
	@Override
	public boolean findLocalMusicExist(Song song, String name) {
		
		return db.findLocalMusicExist(song.getName(), name, context);
	}
	
}
