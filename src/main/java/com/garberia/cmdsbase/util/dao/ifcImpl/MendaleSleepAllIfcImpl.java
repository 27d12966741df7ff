/*
 * Reads and updates sleep summary records through a DBHelper4Sleep obtained once in the
 * constructor for the database file MendaleSleep.db. Write methods hand their arguments straight
 * to the helper, most of them together with the summary table name. Read methods ask the helper
 * for a Cursor, copy named columns into Medix_Pub_Sync_Sleep objects, close the cursor and return
 * the result. Columns are looked up with getColumnIndexOrThrow, so a query that leaves out a
 * column read here throws IllegalArgumentException instead of returning partial data.
 */
package com.garberia.cmdsbase.util.dao.ifcImpl;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.SparseArray;

import com.garberia.cmdsbase.util.dao.MendaleSleepAllIfc;
import com.garberia.cmdsbase.util.dbhelp.DBHelper4Sleep;
import com.garberia.cmdsbase.util.entity.Medix_Pub_Sync_Sleep;

import java.util.ArrayList;
import java.util.List;

public class MendaleSleepAllIfcImpl implements MendaleSleepAllIfc {

	/**
	 * Set once by the constructor and used by every method; all reads and writes go through it.
	 */
	private DBHelper4Sleep db = null;

	private String table = "Medix_Pub_Sync_Sleep";
	/**
	 * Used only by deleteByID, which passes it to the helper alongside the summary table.
	 */
	private String table1 = "Medix_Pub_Sync_SleepDetail";

	public MendaleSleepAllIfcImpl(Context context) {
		db = DBHelper4Sleep.getInstance(context, "MendaleSleep.db");
	}

	public void insertorupdate(Medix_Pub_Sync_Sleep gle) {
		db.InsertorUpdateMendaleSleepAll(table, gle);
	}
	
	public void insertorupdate(List<Medix_Pub_Sync_Sleep> gle) {
		db.InsertorUpdateMendaleSleepAll(table, gle);
	}

	public void update(int memberid,String sleep_id, String sleep_remark,int wakeupstate){
		db.updateWakeUpState(table, memberid,sleep_id, sleep_remark, wakeupstate);
	}

	/**
	 * Keeps the Count column of the last row the cursor yields: with no rows the result stays 0,
	 * and with several rows each earlier value is overwritten.
	 */
	public int findTotal(int memberid) {
		Cursor cursor = db.findTotal(table,memberid);
		int total = 0;
		while (cursor.moveToNext()) {
			total = cursor.getInt(cursor.getColumnIndexOrThrow("Count"));
		}
		if (cursor != null) {
			cursor.close();
		}
		Log.v("MendaleSleepAllIfcImpl", "findTotal::total="+total);
		return total;
	}

	/**
	 * Parameter names differ from the interface, but the six values are forwarded to the helper in
	 * the same order, after the summary table name.
	 */
	public void updateTime(String id, int total, int totalQS, int totalSS,
			int totalCount, int temp) {
		Log.v("updateTime", "1");
		db.updateTime(table,id, total, totalQS, totalSS, totalCount, temp);
		Log.v("updateTime", "2");
	}

	/**
	 * 按开始时间升序查询，结果存入CreatedDate
	 */
	public ArrayList<Medix_Pub_Sync_Sleep> findDateTimeASC(int memberID) {

		Cursor cursor = db.findDateTimeASC(table,memberID);
		Medix_Pub_Sync_Sleep dto = null;
		ArrayList<Medix_Pub_Sync_Sleep> dtos = new ArrayList<Medix_Pub_Sync_Sleep>();

		while (cursor.moveToNext()) {
			dto = new Medix_Pub_Sync_Sleep();
			// Only this field is set; every other field of each entry keeps the value a new entity
			// starts with, and the list follows the cursor's row order.
			dto.setCreatedDate(cursor.getString(cursor
					.getColumnIndexOrThrow("StartDate")));
			dtos.add(dto);
		}
		if (cursor != null) {
			cursor.close();
		}

		return dtos;
	}

	/**
	 * 用途：根据ID查询，并将查询结果保存至一个睡眠实体中
	 */
	public Medix_Pub_Sync_Sleep findByID(String id,int memberID) {

		Cursor cursor = db.findSleepByID(table, id,memberID);
		// Created before the loop, so the method never returns null: an ID with no matching row
		// yields an entity with default fields, and if several rows match, the last row's values
		// win.
		Medix_Pub_Sync_Sleep dto = new Medix_Pub_Sync_Sleep();
		while (cursor.moveToNext()) {
			dto.setSleepID(cursor.getString(cursor.getColumnIndexOrThrow("SleepID")));
			dto.setMemberID(cursor.getInt(cursor.getColumnIndexOrThrow("MemberID")));
			dto.setInBedTime(cursor.getInt(cursor.getColumnIndexOrThrow("InBedTime")));
			dto.setSleepTime(cursor.getInt(cursor.getColumnIndexOrThrow("SleepTime")));
			dto.setDeepSleepTime(cursor.getInt(cursor.getColumnIndexOrThrow("DeepSleepTime")));
			dto.setRemark(cursor.getString(cursor.getColumnIndexOrThrow("Remark")));
			dto.setWakeupState(cursor.getInt(cursor.getColumnIndexOrThrow("WakeupState")));
			dto.setSleepScore(cursor.getInt(cursor.getColumnIndexOrThrow("SleepScore")));
			dto.setStartDate(cursor.getString(cursor.getColumnIndexOrThrow("StartDate")));
			dto.setCreatedDate(cursor.getString(cursor.getColumnIndexOrThrow("CreatedDate")));
			dto.setEndDate(cursor.getString(cursor.getColumnIndexOrThrow("EndDate")));
			dto.setDeviceName(cursor.getString(cursor.getColumnIndexOrThrow("DeviceName")));
			dto.setSourceType(cursor.getInt(cursor.getColumnIndexOrThrow("SourceType")));
			
			dto.setActCount(cursor.getInt(cursor.getColumnIndexOrThrow("ActCount")));
			dto.setTurnCount(cursor.getInt(cursor.getColumnIndexOrThrow("TurnCount")));
			dto.setSnoreTime(cursor.getInt(cursor.getColumnIndexOrThrow("SnoreTime")));
			dto.setSnoreCount(cursor.getInt(cursor.getColumnIndexOrThrow("SnoreCount")));
			dto.setBreathRate(cursor.getInt(cursor.getColumnIndexOrThrow("BreathRate")));
			
		}
		if (cursor != null) {
			cursor.close();
		}

		return dto;
	}

	/**
	 * 在当前表中根据数据的ID删除数据
	 */
	public void deleteByID(String id,int memberID) {
		// Passes both the summary and the detail table names to the helper's updateSleepByID;
		// which rows change in each table is decided there.
		db.updateSleepByID(table, table1, id,memberID);
	}

	//实现页面的填充
	public ArrayList<Medix_Pub_Sync_Sleep> findSleepByMemberId(int memberID,
			String startDate) {

		// The date narrows the helper's query; the cursor must carry every column read below,
		// including qqHealth and the snore columns, or the lookup throws.
		Cursor cursor = db.findSleepByMemberId(table, memberID,startDate);
		Medix_Pub_Sync_Sleep dto = null;
		ArrayList<Medix_Pub_Sync_Sleep> dtos = new ArrayList<Medix_Pub_Sync_Sleep>();

		while (cursor.moveToNext()) {
			dto = new Medix_Pub_Sync_Sleep();
			
			dto.setID(cursor.getString(cursor.getColumnIndexOrThrow("ID")));
			dto.setSleepID(cursor.getString(cursor.getColumnIndexOrThrow("SleepID")));
			dto.setInBedTime(cursor.getInt(cursor.getColumnIndexOrThrow("InBedTime")));
			dto.setSleepTime(cursor.getInt(cursor.getColumnIndexOrThrow("SleepTime")));
			dto.setDeepSleepTime(cursor.getInt(cursor.getColumnIndexOrThrow("DeepSleepTime")));
			dto.setActCount(cursor.getInt(cursor.getColumnIndexOrThrow("ActCount")));
			dto.setTurnCount(cursor.getInt(cursor.getColumnIndexOrThrow("TurnCount")));
			dto.setSleepScore(cursor.getInt(cursor.getColumnIndexOrThrow("SleepScore")));
			dto.setRemark(cursor.getString(cursor.getColumnIndexOrThrow("Remark")));
			dto.setWakeupState(cursor.getInt(cursor.getColumnIndexOrThrow("WakeupState")));
			
			dto.setStartDate(cursor.getString(cursor.getColumnIndexOrThrow("StartDate")));
			dto.setEndDate(cursor.getString(cursor.getColumnIndexOrThrow("EndDate")));
			dto.setCreatedDate(cursor.getString(cursor.getColumnIndexOrThrow("CreatedDate")));
			dto.setUpdatedDate(cursor.getString(cursor.getColumnIndexOrThrow("UpdatedDate")));
			dto.setIsDeleted(cursor.getInt(cursor.getColumnIndexOrThrow("IsDeleted")));
			dto.setQqHealth(cursor.getInt(cursor.getColumnIndexOrThrow("qqHealth")));
			
			dto.setDeviceName(cursor.getString(cursor.getColumnIndexOrThrow("DeviceName")));
			dto.setSourceType(cursor.getInt(cursor.getColumnIndexOrThrow("SourceType")));
			
			
			dto.setSnoreTime(cursor.getInt(cursor.getColumnIndexOrThrow("SnoreTime")));
			dto.setSnoreCount(cursor.getInt(cursor.getColumnIndexOrThrow("SnoreCount")));
			dto.setBreathRate(cursor.getInt(cursor.getColumnIndexOrThrow("BreathRate")));
			
			// Logs every row at verbose level, so a large result writes one log line per record.
			Log.v("findSleepByMemberId", "dto:::"+dto.toString());
			
			dtos.add(dto);
		}
		if (cursor != null) {
			cursor.close();
		}

		return dtos;
	}

	//实现页面的填充
	public ArrayList<Medix_Pub_Sync_Sleep> findSleepByMemberId(int memberID) {

		Cursor cursor = db.findSleepByMemberId(table, memberID);
		Medix_Pub_Sync_Sleep dto = null;
		ArrayList<Medix_Pub_Sync_Sleep> dtos = new ArrayList<Medix_Pub_Sync_Sleep>();

		while (cursor.moveToNext()) {
			dto = new Medix_Pub_Sync_Sleep();
			
			dto.setID(cursor.getString(cursor.getColumnIndexOrThrow("ID")));
			dto.setSleepID(cursor.getString(cursor.getColumnIndexOrThrow("SleepID")));
			dto.setInBedTime(cursor.getInt(cursor.getColumnIndexOrThrow("InBedTime")));
			dto.setSleepTime(cursor.getInt(cursor.getColumnIndexOrThrow("SleepTime")));
			dto.setDeepSleepTime(cursor.getInt(cursor.getColumnIndexOrThrow("DeepSleepTime")));
			dto.setSleepScore(cursor.getInt(cursor.getColumnIndexOrThrow("SleepScore")));
			dto.setRemark(cursor.getString(cursor.getColumnIndexOrThrow("Remark")));
			dto.setWakeupState(cursor.getInt(cursor.getColumnIndexOrThrow("WakeupState")));
			
			dto.setStartDate(cursor.getString(cursor.getColumnIndexOrThrow("StartDate")));
			dto.setEndDate(cursor.getString(cursor.getColumnIndexOrThrow("EndDate")));
			dto.setCreatedDate(cursor.getString(cursor.getColumnIndexOrThrow("CreatedDate")));
			dto.setUpdatedDate(cursor.getString(cursor.getColumnIndexOrThrow("UpdatedDate")));
			dto.setIsDeleted(cursor.getInt(cursor.getColumnIndexOrThrow("IsDeleted")));
			dto.setDeviceName(cursor.getString(cursor.getColumnIndexOrThrow("DeviceName")));
			dto.setSourceType(cursor.getInt(cursor.getColumnIndexOrThrow("SourceType")));
			
			dtos.add(dto);
		}
		if (cursor != null) {
			cursor.close();
		}

		return dtos;
	}
	
	
	
	
	/**
	 * 查询所有的ID号以及时间格式
	 */
	public ArrayList<Medix_Pub_Sync_Sleep> findSleepIDAndStartDate(int memberID) {
		ArrayList<Medix_Pub_Sync_Sleep> syncSleeps = new ArrayList<Medix_Pub_Sync_Sleep>();
		// No table name is passed here; the helper chooses the table itself.
		Cursor cursor = db.findSleepIDAndStartDate(memberID);
		Medix_Pub_Sync_Sleep medix = null;
		while (cursor.moveToNext()) {
			medix = new Medix_Pub_Sync_Sleep();
			medix.setSleepID(cursor.getString(cursor.getColumnIndexOrThrow("SleepID")));
			medix.setStartDate(cursor.getString(cursor.getColumnIndexOrThrow("StartDate")));
			syncSleeps.add(medix);
		}
		if(cursor != null){
			cursor.close();
		}
		return syncSleeps;
	}

	@Override
	public SparseArray<Boolean> findDayByMonth(int memberID, String startDate) {
		SparseArray<Boolean> array = new SparseArray<Boolean>();
		Cursor cursor = db.findDay4month(memberID, startDate);
		String startData = null ;
		int startDat = 0 ;
		while (cursor.moveToNext()) {
			startData = cursor.getString(cursor.getColumnIndexOrThrow("StartDate"));
			startDat = Integer.parseInt(startData);
			array.put(startDat, true);
		}
		if (cursor != null) {
			cursor.close();
		}
		return array;
	}

	@Override
	public String findNewestSleepID(int memberID) {
		Cursor cursor = db.findNewestSleepID(memberID);
		String sleepID = null;
		if(cursor != null && cursor.getCount() > 0){
			cursor.moveToFirst();
			sleepID = cursor.getString(0);
		}
		if(cursor != null){
			cursor.close();
		}
		return sleepID;
	}

	@Override
	public String findNewestSleepIDByDate(int memberID, String date) {
		Cursor cursor = db.findNewestSleepIDByDate(memberID,date);
		String sleepID = null;
		if(cursor != null && cursor.getCount() > 0){
			cursor.moveToFirst();
			sleepID = cursor.getString(0);
		}
		if(cursor != null){
			cursor.close();
		}
		return sleepID;
	}

	@Override
	public void updateTurnCount(String SleepID, int memberID, int TurnCount) {
		db.updateTurnCount(SleepID, memberID, TurnCount);
	}

	@Override
	public void updateSnore(String sleepId, int memberID, int snoreTime, int snoreCount, int breathRate, int actCount, int turnCount) {
		db.updateSnore(sleepId, memberID, snoreTime, snoreCount, breathRate, actCount, turnCount);
	}

	

}
