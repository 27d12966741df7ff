/*
 * Declares storage for mixed-audio records. The three single-record inserts take a DBHelper from
 * the caller, while the batch insert and the member query by creation time take none.
 */
package com.garberia.cmdsbase.util.dao;

import com.garberia.cmdsbase.util.dbhelp.DBHelper;
import com.garberia.cmdsbase.util.entity.Medix_Pub_Sync_MixAudio;

import java.util.List;

public interface MixAudioSyncIfc {

	/**
	 * 插入数据
	 * @param gle
	 */
	void insertOrUpdate2(DBHelper db,Medix_Pub_Sync_MixAudio gle);

    /**
     * 插入数据
     * @param gle
     */
    void insertOrUpdate(DBHelper db,Medix_Pub_Sync_MixAudio gle);

    /**
     * 插入数据（网络下载地址）
     * @param gle
     */
    void insertOrUpdateMixAudioURL(DBHelper db,Medix_Pub_Sync_MixAudio gle);

	/**
	 * 批量插入数据
	 * @param gle
	 */
	void insertOrUpdate(List<Medix_Pub_Sync_MixAudio> gle);
	
	/**
	 * 按照创建的时间，倒序查询出所有的混音数据
	 * @return
	 */
	List<Medix_Pub_Sync_MixAudio> findAllMixAudioSyncByMemberId(int memberId,String crateTime);
}
