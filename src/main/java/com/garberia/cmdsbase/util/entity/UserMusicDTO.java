/*
 * Write-only holder of three strings: it declares no getters, and each setter stores its value as
 * given, null included.
 */
package com.garberia.cmdsbase.util.entity;

/**
 * A music file on the device.
 */
public class UserMusicDTO {

	private String musicId;
	private String musicName;
	private String musicUrl;

	public void setMusicId(String musicId) {
		this.musicId = musicId;
	}

	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}

	public void setMusicUrl(String musicUrl) {
		this.musicUrl = musicUrl;
	}
}
