package com.garberia.cmdsbase.util.dao;

import android.util.SparseArray;

import com.garberia.cmdsbase.util.entity.Medix_Pub_Sync_Sleep;

import java.util.ArrayList;
import java.util.List;

/**
 * Sleep summary records. Most queries take a member ID, but updateTime and updateSnore are
 * keyed by ID alone.
 */
public interface MendaleSleepAllIfc {

	
	//插入数据,或对数据进行更新
	public void insertorupdate(Medix_Pub_Sync_Sleep gle);
	
	//插入数据,或对数据进行更新
	public void insertorupdate(List<Medix_Pub_Sync_Sleep> gle);
	
	//修改
	public void update(int memberid, String sleep_id,
			String sleep_remark, int wakeupstate);

	
	//根据memberID查询所有数据
	public int findTotal(int memberid);
	
	//修改时间
	public void updateTime(String endDate, int totalS, int totalQS,
			int totalSS, int totalCount, int count);
	
	//查询所有的时间， 根据时间先后进行排序
	public ArrayList<Medix_Pub_Sync_Sleep> 	findDateTimeASC(int memberID);
	
	//根据sleep ID查询睡眠数据
	public Medix_Pub_Sync_Sleep findByID(String id,int memberID);
	
	//根据sleep ID,MemberID对其数据进行修改
	public void deleteByID(String id,int memberID);
	
	//根据Member ID查询所有的睡眠数据
	/**
	 * @param memberID
	 * @param startDate
	 * 根据时间去查询对应日期的数据
	 * @return
	 */
	public ArrayList<Medix_Pub_Sync_Sleep> findSleepByMemberId(int memberID, String startDate);
	
	
	/**
	 * 判断哪天因为睡眠而有数据
	 * @param memberID
	 * @param startDate
	 * @return
	 */
	public SparseArray<Boolean> findDayByMonth(int memberID,String startDate);
	
	public ArrayList<Medix_Pub_Sync_Sleep> findSleepIDAndStartDate(int memberID);
	
	/**
	 * The shown implementation returns null when the member has no matching row.
	 */
	public String findNewestSleepID(int memberID);
	
	public String findNewestSleepIDByDate(int memberID,String date);
	
	public void updateTurnCount(String SleepID,int memberID,int TurnCount);
	
	/**
	 * All the numeric arguments are ints, so the compiler cannot catch a swapped order.
	 */
	public void updateSnore(String sleepId, int memberID, int snoreTime, int snoreCount, int breathRate, int actCount, int turnCount);
	
}
