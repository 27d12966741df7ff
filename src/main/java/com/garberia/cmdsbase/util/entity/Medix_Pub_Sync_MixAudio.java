/*
 * Holds one mix-audio record as a plain data holder: an id, title, icon, record date, deletion
 * flag and type, plus a list of Medix_Pub_Sync_MixAudioDeploy entries that make up the mix.
 * Nothing is computed or validated, and each setter stores its argument as given.
 */
package com.garberia.cmdsbase.util.entity;

import java.util.List;

public class Medix_Pub_Sync_MixAudio {
	private String MixAudioId;
	private String Title;
	private String Icon;
	private String RecordDate;
	private int IsDeleted;
	private int type;// 0：自定义   1：添加
	/**
	 * Starts null until setAudios is called. The getter hands back this same list, so a caller
	 * that edits it changes the entity too.
	 */
	private List<Medix_Pub_Sync_MixAudioDeploy> Audios;
	private String IconUrl;// 混音音频图标地址 ，为空，则没有修改
	
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getIconUrl() {
		return IconUrl;
	}
	public void setIconUrl(String iconUrl) {
		IconUrl = iconUrl;
	}
	public String getMixAudioId() {
		return MixAudioId;
	}
	public void setMixAudioId(String mixAudioId) {
		MixAudioId = mixAudioId;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getIcon() {
		return Icon;
	}
	public void setIcon(String icon) {
		Icon = icon;
	}
	public String getRecordDate() {
		return RecordDate;
	}
	public void setRecordDate(String recordDate) {
		RecordDate = recordDate;
	}
	public int getIsDeleted() {
		return IsDeleted;
	}
	public void setIsDeleted(int isDeleted) {
		IsDeleted = isDeleted;
	}
	public List<Medix_Pub_Sync_MixAudioDeploy> getAudios() {
		return Audios;
	}
	public void setAudios(List<Medix_Pub_Sync_MixAudioDeploy> audios) {
		Audios = audios;
	}

	/**
	 * Audios is printed through List.toString, which calls each entry's own toString.
	 */
	@Override
	public String toString() {
		return "Medix_Pub_Sync_MixAudio [MixAudioId=" + MixAudioId
				+ ", Title=" + Title + ", Icon=" + Icon + ", RecordDate="
				+ RecordDate + ", IsDeleted=" + IsDeleted + ", type=" + type
				+ ", Audios=" + Audios + ", IconUrl=" + IconUrl + "]";
	}
}
