/*
 * Holds one detail row of a sleep session: its own ids, the session and member it belongs to, a
 * quality value, sample, activity and turn counts, and date strings with a deletion flag. It is a
 * plain holder with accessors only, and unlike Medix_Pub_Sync_Sleep it does not implement
 * Serializable.
 */
package com.garberia.cmdsbase.util.entity;

public class Medix_Pub_Sync_SleepDetail {
	private String ID;
	/**
	 * MemberID and SleepID share names and types with the fields of Medix_Pub_Sync_Sleep. Nothing
	 * in this class ties the two records together or checks that they match.
	 */
	private int MemberID;
	private String SleepID;
	private String SleepDetailID;
	/**
	 * This is the only float field. It is stored as given, with no range check or rounding.
	 */
	private float SleepQuality;
	private int SampleCount;
	private int ActCount;
	private int TurnCount;
	private String CreatedDate;
	private String UpdatedDate;
	private String RecordDate;
	private int IsDeleted;
	
	public String getID() {
		return ID;
	}
	public void setID(String id) {
		ID = id;
	}
	public int getMemberID() {
		return MemberID;
	}
	public void setMemberID(int memberID) {
		MemberID = memberID;
	}
	public String getSleepID() {
		return SleepID;
	}
	public void setSleepID(String sleepID) {
		SleepID = sleepID;
	}
	public String getSleepDetailID() {
		return SleepDetailID;
	}
	public void setSleepDetailID(String sleepDetailID) {
		SleepDetailID = sleepDetailID;
	}
	public float getSleepQuality() {
		return SleepQuality;
	}
	public void setSleepQuality(float sleepQuality) {
		SleepQuality = sleepQuality;
	}
	public int getSampleCount() {
		return SampleCount;
	}
	public void setSampleCount(int sampleCount) {
		SampleCount = sampleCount;
	}
	public int getActCount() {
		return ActCount;
	}
	public void setActCount(int actCount) {
		ActCount = actCount;
	}
	public int getTurnCount() {
		return TurnCount;
	}
	public void setTurnCount(int turnCount) {
		TurnCount = turnCount;
	}
	public String getCreatedDate() {
		return CreatedDate;
	}
	public void setCreatedDate(String createdDate) {
		CreatedDate = createdDate;
	}
	public String getRecordDate() {
		return RecordDate;
	}
	public void setRecordDate(String recordDate) {
		RecordDate = recordDate;
	}
	public String getUpdatedDate() {
		return UpdatedDate;
	}
	public void setUpdatedDate(String updatedDate) {
		UpdatedDate = updatedDate;
	}
	public int getIsDeleted() {
		return IsDeleted;
	}
	public void setIsDeleted(int isDeleted) {
		IsDeleted = isDeleted;
	}
	
	/**
	 * SleepQuality goes through float-to-string conversion, so a value such as 0.5f prints as 0.5.
	 */
	@Override
	public String toString() {
		return "Medix_Pub_Sync_SleepDetail [ID=" + ID + ", MemberID="
				+ MemberID + ", SleepID=" + SleepID + ", SleepDetailID="
				+ SleepDetailID + ", SleepQuality=" + SleepQuality
				+ ", SampleCount=" + SampleCount + ", ActCount=" + ActCount
				+ ", TurnCount=" + TurnCount + ", CreatedDate=" + CreatedDate
				+ ", UpdatedDate=" + UpdatedDate + ", RecordDate=" + RecordDate
				+ ", IsDeleted=" + IsDeleted + "]";
	}
	
}
