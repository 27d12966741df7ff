/*
 * Declares storage for Song records: an insert that may throw IOException, lookups by type or
 * audio ID, a per-member local-existence check, a status update and deletes by local or audio ID.
 */
package com.garberia.cmdsbase.util.dao;

import com.garberia.cmdsbase.util.entity.Song;

import java.io.IOException;
import java.util.List;

public interface SongIfc {
	
    //插入音乐数据
	void insert(Song Song) throws IOException;
	
	//根据类型查询音乐
	List<Song> findSongByType(int time);
	
	//根据AudioID查询对应的音乐
	Song findSongByAudioId(String id);
	
	//查询Song数据,并与本地数据对比，判断其是否在本地存在
	boolean findLocalMusicExist(Song gle,String MemberID);
	
	//更新音乐播放状态
	void UpdateSongStatus(Song gle,int isExist,int Type);
	
	//根据本地ID删除数据
	void deleteByLocalID(String localId);
	
	//根据AudioID删除数据
	void deleteByAudioID(int text);
	
}
