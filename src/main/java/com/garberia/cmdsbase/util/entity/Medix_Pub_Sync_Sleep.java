/*
 * Holds one sleep session record as a serializable data holder: identifiers, durations, a score,
 * snore, movement and breathing figures, date strings and source markers. Every field is set and
 * read through plain accessors with no checks or conversion, so values stay exactly as the caller
 * supplies them. Dates stay as strings and are never parsed here, and each int field reads 0 until
 * it is set.
 */
package com.garberia.cmdsbase.util.entity;

import java.io.Serializable;

public class Medix_Pub_Sync_Sleep implements Serializable {
	/**
	 * Pinned at 1 so Java serialization does not derive a new id from the class shape. Without it,
	 * adding a field would make copies written earlier fail to load.
	 */
	private static final long serialVersionUID = 1L;
	private String ID;//varchar(50),
	private String SleepID;//varchar(50),
	/**
	 * This is a plain int, so a record that never had it set carries MemberID 0 rather than null.
	 */
	private int MemberID;
	/**
	 * The durations are bare ints, and this class holds no unit for them. InBedTime, SleepTime and
	 * DeepSleepTime are not checked against one another.
	 */
	private int InBedTime;
	private int SleepTime;
	private int DeepSleepTime;
	private int SleepScore;
	private String Remark;
	private int WakeupState;// 唤醒状态(App定义)
	/**
	 * StartDate and EndDate are kept as free text. Nothing here checks their format or that the
	 * start comes before the end.
	 */
	private String StartDate;
	private String EndDate;
	private String CreatedDate;
	private String UpdatedDate;
	private String RecordDate;
	/**
	 * A new object starts with 0 here, which by the flag's own meaning makes it a live record.
	 */
	private int IsDeleted;// 是否有效 0有效 1删除
	private int qqHealth;//采用了qq健康app的数据上传返回分数,否则0
	private int ActCount;//	活动次数
	private int TurnCount;//	翻身次数
	private int SnoreTime;// 晚间打呼噜最长时间
	private int SnoreCount;// 晚间打呼噜最大次数
	private int BreathRate;//	晚间平均呼吸率
	private String DeviceName;//	设备型号
	/**
	 * As with the other codes, any int is stored, not only the listed values.
	 */
	private int SourceType;	//数据来源 0：睡眠仪 1：应用宝 2:qq健康
	
	
	public String getID() {
		return ID;
	}
	public void setID(String id) {
		ID = id;
	}
	public String getSleepID() {
		return SleepID;
	}
	public void setSleepID(String sleepID) {
		SleepID = sleepID;
	}
	public int getMemberID() {
		return MemberID;
	}
	public void setMemberID(int memberID) {
		MemberID = memberID;
	}
	public int getInBedTime() {
		return InBedTime;
	}
	public void setInBedTime(int inBedTime) {
		InBedTime = inBedTime;
	}
	public int getSleepTime() {
		return SleepTime;
	}
	public void setSleepTime(int sleepTime) {
		SleepTime = sleepTime;
	}
	public int getDeepSleepTime() {
		return DeepSleepTime;
	}
	public void setDeepSleepTime(int deepSleepTime) {
		DeepSleepTime = deepSleepTime;
	}
	public int getSleepScore() {
		return SleepScore;
	}
	public void setSleepScore(int sleepScore) {
		SleepScore = sleepScore;
	}
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}
	public int getWakeupState() {
		return WakeupState;
	}
	public void setWakeupState(int wakeupState) {
		WakeupState = wakeupState;
	}
	public String getStartDate() {
		return StartDate;
	}
	public void setStartDate(String startDate) {
		StartDate = startDate;
	}
	public String getEndDate() {
		return EndDate;
	}
	public void setEndDate(String endDate) {
		EndDate = endDate;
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
	public int getQqHealth() {
		return qqHealth;
	}
	public void setQqHealth(int qqHealth) {
		this.qqHealth = qqHealth;
	}
	public String getDeviceName() {
		return DeviceName;
	}
	public void setDeviceName(String deviceName) {
		DeviceName = deviceName;
	}
	public int getSourceType() {
		return SourceType;
	}
	public void setSourceType(int sourceType) {
		SourceType = sourceType;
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
	
	public int getSnoreCount() {
		return SnoreCount;
	}
	public void setSnoreCount(int snoreCount) {
		SnoreCount = snoreCount;
	}
	public int getBreathRate() {
		return BreathRate;
	}
	public void setBreathRate(int breathRate) {
		BreathRate = breathRate;
	}
	
	
	public int getSnoreTime() {
		return SnoreTime;
	}
	public void setSnoreTime(int snoreTime) {
		SnoreTime = snoreTime;
	}
	
	
	
	/**
	 * Builds one line with every field in declaration order. It reads the fields directly, so null
	 * strings print as null instead of throwing.
	 */
	@Override
	public String toString() {
		return "Medix_Pub_Sync_Sleep [ID=" + ID + ", SleepID=" + SleepID
				+ ", MemberID=" + MemberID + ", InBedTime=" + InBedTime
				+ ", SleepTime=" + SleepTime + ", DeepSleepTime=" + DeepSleepTime
				+ ", SleepScore=" + SleepScore + ", Remark=" + Remark
				+ ", WakeupState=" + WakeupState + ", StartDate=" + StartDate
				+ ", EndDate=" + EndDate + ", CreatedDate=" + CreatedDate
				+ ", UpdatedDate=" + UpdatedDate + ", RecordDate=" + RecordDate
				+ ", IsDeleted=" + IsDeleted + ", qqHealth=" + qqHealth
				+ ", ActCount=" + ActCount + ", TurnCount=" + TurnCount
				+ ", SnoreTime=" + SnoreTime + ", SnoreCount=" + SnoreCount
				+ ", BreathRate=" + BreathRate + ", DeviceName=" + DeviceName
				+ ", SourceType=" + SourceType + "]";
	}
}
