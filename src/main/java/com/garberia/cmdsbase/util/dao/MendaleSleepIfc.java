/*
 * Declares storage for sleep detail entries: single and batch inserts, reads by sleep ID and
 * member or by member and day, an update of a start time, and lookups of the last date and of
 * every sleep ID for a member.
 */
package com.garberia.cmdsbase.util.dao;

import com.garberia.cmdsbase.util.entity.Medix_Pub_Sync_SleepDetail;

import java.util.ArrayList;
import java.util.List;

public interface MendaleSleepIfc {

	
	//向表中插入数据
	public void insert(Medix_Pub_Sync_SleepDetail gle);
	
	//批量插入数据
	public void insertOrUpdate(List<Medix_Pub_Sync_SleepDetail> dtolst);
	
	//查询出所有的数据
	public List<Medix_Pub_Sync_SleepDetail> findAll(String sleepID,int memberId);
	
	//查询某一天的睡眠详细情况
	public List<Medix_Pub_Sync_SleepDetail> findAllSleepDetaiByMemberId(int memberId,
            String date);
/**
 * 将上一条相同的数据的开始时间进行更新
 */
	public void updateStartTime(String targetID,String createdDate);
	
	/**
	 * 查询最后的数据，判断其最后一条数据是否为 心率200 ，如果为 是则需要重新进行计算
	 */
	public String findLastDate(int memberId,String sleepID);
	
	
	public ArrayList<String> findAllSleepID(int memberId);
}
