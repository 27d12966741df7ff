/*
 * Stores and reads snore records in the MendaleSleep.db database through the DBHelper4Sleep
 * instance returned by getInstance. Writes pass the whole list to the helper. Reads map each
 * cursor row into a SnoreEntity by column name, either for one sleep or for a member on a date.
 * Both reads return an empty list when the helper gives no cursor or no rows.
 */
package com.garberia.cmdsbase.util.dao.ifcImpl;

import android.content.Context;
import android.database.Cursor;

import com.garberia.cmdsbase.util.dao.SnoreIfc;
import com.garberia.cmdsbase.util.dbhelp.DBHelper4Sleep;
import com.garberia.cmdsbase.util.entity.SnoreEntity;

import java.util.ArrayList;
import java.util.List;

public class SnoreIfcImpl implements SnoreIfc {
	
	/**
	 * Same helper and database file as the sleep detail access.
	 */
	private DBHelper4Sleep dbHelper;

	public SnoreIfcImpl(Context context){
		this.dbHelper = DBHelper4Sleep.getInstance(context, "MendaleSleep.db");
	}
	
	@Override
	public void insert(List<SnoreEntity> snores) {
		// Inserting or updating the batch is left entirely to the helper.
		dbHelper.insertOrUpdate2Snore(snores);
	}

	@Override
	public List<SnoreEntity> findAllBySleepID(String sleepID) {
		List<SnoreEntity> snores = new ArrayList<SnoreEntity>();
		Cursor c = dbHelper.findSnoreBySleepID(sleepID);
		if(c != null){
			while(c.moveToNext()){
				SnoreEntity snore = new SnoreEntity();
				// SleepID comes from the argument rather than the row, so this cursor is never
				// asked for a SleepID column.
				snore.setSleepID(sleepID);
				snore.setSnoreID(c.getString(c.getColumnIndexOrThrow("SnoreID")));
				snore.setMemberID(c.getInt(c.getColumnIndexOrThrow("MemberID")));
				snore.setDecibels(c.getString(c.getColumnIndexOrThrow("Decibels")));
				snore.setSampleCount(c.getInt(c.getColumnIndexOrThrow("SampleCount")));
				snore.setSnoreCount(c.getInt(c.getColumnIndexOrThrow("SnoreCount")));
				snore.setRecordDate(c.getString(c.getColumnIndexOrThrow("RecordDate")));
				snore.setCreatedDate(c.getString(c.getColumnIndexOrThrow("CreatedDate")));
				snore.setUpdateDate(c.getString(c.getColumnIndexOrThrow("UpdatedDate")));
				// The deleted flag is read from the column isDeleted, spelled in lower camel case
				// unlike the other columns.
				snore.setIsDeleted(c.getInt(c.getColumnIndexOrThrow("isDeleted")));
				snores.add(snore);
			}
			c.close();
		}
		return snores;
	}

	@Override
	public List<SnoreEntity> findAllByMemberID(int memberid,String date) {
		List<SnoreEntity> snores = new ArrayList<SnoreEntity>();
		Cursor c = dbHelper.findSnoreByMemberID(memberid,date);
		if(c != null){
			while(c.moveToNext()){
				SnoreEntity snore = new SnoreEntity();
				// Here SleepID is read from each row, since the query is by member and date rather
				// than by sleep.
				snore.setSleepID(c.getString(c.getColumnIndexOrThrow("SleepID")));
				snore.setSnoreID(c.getString(c.getColumnIndexOrThrow("SnoreID")));
				snore.setMemberID(c.getInt(c.getColumnIndexOrThrow("MemberID")));
				snore.setDecibels(c.getString(c.getColumnIndexOrThrow("Decibels")));
				snore.setSampleCount(c.getInt(c.getColumnIndexOrThrow("SampleCount")));
				snore.setSnoreCount(c.getInt(c.getColumnIndexOrThrow("SnoreCount")));
				snore.setRecordDate(c.getString(c.getColumnIndexOrThrow("RecordDate")));
				snore.setCreatedDate(c.getString(c.getColumnIndexOrThrow("CreatedDate")));
				snore.setUpdateDate(c.getString(c.getColumnIndexOrThrow("UpdatedDate")));
				snore.setIsDeleted(c.getInt(c.getColumnIndexOrThrow("isDeleted")));
				snores.add(snore);
			}
			c.close();
		}
		return snores;
	}

}
