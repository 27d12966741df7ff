/*
 * Holds one snoring record for a sleep session: session, snore and member ids, a decibel value,
 * sample and snore counts, three date strings and a deletion flag. All of them are read and
 * written through plain accessors.
 */
package com.garberia.cmdsbase.util.entity;

public class SnoreEntity {
	private String SleepID;
	private String SnoreID;
	private int MemberID;
	/**
	 * Decibels is kept as a String, not a number, so any parsing of its content happens outside
	 * this class.
	 */
	private String Decibels;
	private int SampleCount;
	private int SnoreCount;
	private String RecordDate;
	private String CreatedDate;
	/**
	 * This field is named UpdateDate here, while the other sleep entities use UpdatedDate, so code
	 * that copies between them has to map the name by hand.
	 */
	private String UpdateDate;
	/**
	 * The field name starts in lower case, but its accessors are still getIsDeleted and
	 * setIsDeleted, matching the other entities.
	 */
	private int isDeleted;
	
	public String getSleepID() {
		return SleepID;
	}
	public void setSleepID(String sleepID) {
		SleepID = sleepID;
	}
	public String getSnoreID() {
		return SnoreID;
	}
	public void setSnoreID(String snoreID) {
		SnoreID = snoreID;
	}
	public int getMemberID() {
		return MemberID;
	}
	public void setMemberID(int memberID) {
		MemberID = memberID;
	}
	public String getDecibels() {
		return Decibels;
	}
	public void setDecibels(String decibels) {
		Decibels = decibels;
	}
	public int getSampleCount() {
		return SampleCount;
	}
	public void setSampleCount(int sampleCount) {
		SampleCount = sampleCount;
	}
	public int getSnoreCount() {
		return SnoreCount;
	}
	public void setSnoreCount(int snoreCount) {
		SnoreCount = snoreCount;
	}
	public String getRecordDate() {
		return RecordDate;
	}
	public void setRecordDate(String recordDate) {
		RecordDate = recordDate;
	}
	public String getCreatedDate() {
		return CreatedDate;
	}
	public void setCreatedDate(String createdDate) {
		CreatedDate = createdDate;
	}
	public String getUpdateDate() {
		return UpdateDate;
	}
	public void setUpdateDate(String updateDate) {
		UpdateDate = updateDate;
	}
	public int getIsDeleted() {
		return isDeleted;
	}
	public void setIsDeleted(int isDeleted) {
		this.isDeleted = isDeleted;
	}

	@Override
	public String toString() {
		return "SnoreEntity [SleepID=" + SleepID + ", SnoreID=" + SnoreID
				+ ", MemberID=" + MemberID + ", Decibels=" + Decibels
				+ ", SampleCount=" + SampleCount + ", SnoreCount=" + SnoreCount
				+ ", RecordDate=" + RecordDate + ", CreatedDate=" + CreatedDate
				+ ", UpdateDate=" + UpdateDate + ", isDeleted=" + isDeleted
				+ "]";
	}
	
	
}
