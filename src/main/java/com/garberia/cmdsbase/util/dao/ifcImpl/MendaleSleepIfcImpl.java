/*
 * Reads and writes a member's sleep detail rows in the Medix_Pub_Sync_SleepDetail table of the
 * MendaleSleep.db database through a DBHelper4Sleep from its getInstance factory. Write methods
 * pass the entity or list straight to the helper. Read methods take the helper's Cursor, copy each
 * row into a new Medix_Pub_Sync_SleepDetail and close the cursor before returning. findAllSleepID
 * also reads the Medix_Pub_Sync_Sleep table to find sleeps that have no detail rows yet.
 */
package com.garberia.cmdsbase.util.dao.ifcImpl;

import android.content.Context;
import android.database.Cursor;

import com.garberia.cmdsbase.util.dao.MendaleSleepIfc;
import com.garberia.cmdsbase.util.dbhelp.DBHelper4Sleep;
import com.garberia.cmdsbase.util.entity.Medix_Pub_Sync_SleepDetail;

import java.util.ArrayList;
import java.util.List;

public class MendaleSleepIfcImpl implements MendaleSleepIfc {
	/**
	 * Obtained once in the constructor and shared by every method; all queries and writes go
	 * through it.
	 */
	private DBHelper4Sleep db = null;
	/**
	 * Every detail query and write targets this table; findAllSleepID passes a different table
	 * name for its outer query.
	 */
	private String table="Medix_Pub_Sync_SleepDetail";
	
	public MendaleSleepIfcImpl(Context context){
		db = DBHelper4Sleep.getInstance(context, "MendaleSleep.db");
	}
	
	@Override
	public void insert(Medix_Pub_Sync_SleepDetail sleep) {
		db.insertMendaleSleep(sleep, table);
	}

	@Override
	public List<Medix_Pub_Sync_SleepDetail> findAll(String recordDate,int memberid) {
		List<Medix_Pub_Sync_SleepDetail> list = new ArrayList<Medix_Pub_Sync_SleepDetail>();
		// Columns are looked up by name, so each one must be in the cursor's projection or
		// getColumnIndexOrThrow throws IllegalArgumentException.
		Cursor c = db.findDayMendaleSleep(table, recordDate, memberid);
		while(c.moveToNext()){
			Medix_Pub_Sync_SleepDetail sleep = new Medix_Pub_Sync_SleepDetail();
			sleep.setSampleCount(c.getInt(c.getColumnIndexOrThrow("SampleCount")));
			sleep.setActCount(c.getInt(c.getColumnIndexOrThrow("ActCount")));
			sleep.setTurnCount(c.getInt(c.getColumnIndexOrThrow("TurnCount")));
			sleep.setSleepQuality(c.getFloat(c.getColumnIndexOrThrow("SleepQuality")));
			sleep.setCreatedDate(c.getString(c.getColumnIndexOrThrow("CreatedDate")));
			sleep.setRecordDate(c.getString(c.getColumnIndexOrThrow("CreatedDate")));
			sleep.setSleepID(c.getString(c.getColumnIndexOrThrow("SleepID")));
			list.add(sleep);
		}
		if (c != null) {
			c.close();
		}
		// Returns an empty list, not null, when the member has no rows for that date.
		return list;
	}

	/**
	 * 更新同步
	 * @param list
	 */
	@Override
	public void insertOrUpdate(List<Medix_Pub_Sync_SleepDetail> list)
	{
		db.InsertorUpdateMendaleSleep(list, table);
	}

	@Override
	public String findLastDate(int memberid,String whereStr) {
		String date = null;
		// The loop overwrites date on each row, so the result is the CreatedDate of the cursor's
		// last row in whatever order the helper's query returns. The result is null when there are
		// no rows.
		Cursor c= db.findLastDate(table, memberid, whereStr);
		while(c.moveToNext())
		{
			date = c.getString(c.getColumnIndexOrThrow("CreatedDate"));
		}
		if (c != null) {
			c.close();
		}
		return date;
	}
   
	
	@Override
	public ArrayList<String> findAllSleepID(int memberid) {
		ArrayList<String> array=new ArrayList<String>();
		// The outer cursor lists the member's sleep ids from the sleep table. For each id a second
		// query checks the detail table, and ids with no detail rows are collected. If sleeps A
		// and B exist but only A has details, the result is [B].
		Cursor c= db.findSleepIDByMemberId("Medix_Pub_Sync_Sleep", memberid);
		while(c.moveToNext())
		{
			Cursor c1=db.findBySleepID(table, memberid, c.getString(c.getColumnIndexOrThrow("SleepID")));
			if (c1==null||c1.getCount()<=0)
			{
				array.add(c.getString(c.getColumnIndexOrThrow("SleepID")));
			}
			// Each inner cursor is closed inside the loop so that no per-sleep cursor stays open.
			if (c1 != null) {
				c1.close();
			}
		}
		if (c != null) {
			c.close();
		}
		return array;
	}
	
	
	/**
	 * Limited by recordDate. Unlike findAll, it also fills SleepDetailID, UpdatedDate and
	 * IsDeleted.
	 */
	@Override
	public List<Medix_Pub_Sync_SleepDetail> findAllSleepDetaiByMemberId(int memberid, String recordDate)
	{
		List<Medix_Pub_Sync_SleepDetail> list = new ArrayList<Medix_Pub_Sync_SleepDetail>();
		Cursor c = db.findMendaleSleepDetailByMemberId(table, memberid,recordDate);
		while(c.moveToNext()){
			Medix_Pub_Sync_SleepDetail sleepdetail = new Medix_Pub_Sync_SleepDetail();
			sleepdetail.setSleepID(c.getString(c.getColumnIndexOrThrow("SleepID")));
			sleepdetail.setSleepDetailID(c.getString(c.getColumnIndexOrThrow("SleepDetailID")));
			sleepdetail.setSleepQuality(c.getFloat(c.getColumnIndexOrThrow("SleepQuality")));
			sleepdetail.setSampleCount(c.getInt(c.getColumnIndexOrThrow("SampleCount")));
			sleepdetail.setActCount(c.getInt(c.getColumnIndexOrThrow("ActCount")));
			sleepdetail.setTurnCount(c.getInt(c.getColumnIndexOrThrow("TurnCount")));
			sleepdetail.setCreatedDate(c.getString(c.getColumnIndexOrThrow("CreatedDate")));
			sleepdetail.setUpdatedDate(c.getString(c.getColumnIndexOrThrow("UpdatedDate")));
			sleepdetail.setIsDeleted(c.getInt(c.getColumnIndexOrThrow("IsDeleted")));
			list.add(sleepdetail);
		}
		if (c != null) {
			c.close();
		}
		return list;
	}
	
	
	/**
	 * Returns every detail row of the member, mapping the same columns as the dated overload
	 * above.
	 */
	public List<Medix_Pub_Sync_SleepDetail> findAllSleepDetaiByMemberId(int memberid)
	{
		List<Medix_Pub_Sync_SleepDetail> list = new ArrayList<Medix_Pub_Sync_SleepDetail>();
		Cursor c = db.findMendaleSleepDetailByMemberId(table, memberid);
		while(c.moveToNext()){
			Medix_Pub_Sync_SleepDetail sleepdetail = new Medix_Pub_Sync_SleepDetail();
			sleepdetail.setSleepID(c.getString(c.getColumnIndexOrThrow("SleepID")));
			sleepdetail.setSleepDetailID(c.getString(c.getColumnIndexOrThrow("SleepDetailID")));
			sleepdetail.setSleepQuality(c.getFloat(c.getColumnIndexOrThrow("SleepQuality")));
			sleepdetail.setSampleCount(c.getInt(c.getColumnIndexOrThrow("SampleCount")));
			sleepdetail.setActCount(c.getInt(c.getColumnIndexOrThrow("ActCount")));
			sleepdetail.setTurnCount(c.getInt(c.getColumnIndexOrThrow("TurnCount")));
			sleepdetail.setCreatedDate(c.getString(c.getColumnIndexOrThrow("CreatedDate")));
			sleepdetail.setUpdatedDate(c.getString(c.getColumnIndexOrThrow("UpdatedDate")));
			sleepdetail.setIsDeleted(c.getInt(c.getColumnIndexOrThrow("IsDeleted")));
			list.add(sleepdetail);
		}
		if (c != null) {
			c.close();
		}
		return list;
	}

	/**
	 * 更新sleep记录时间
	 * @param sleepID
	 * @param date
	 */
	@Override
	public void updateStartTime(String sleepID, String date) {
		db.updateStartTime2Sleep(sleepID, date);
	}
}
