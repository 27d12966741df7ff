package com.garberia.cmdsbase.util.entity;

/**
 * A built-in alarm tune: display name and asset name.
 */
public class CriterionMusicDTO {

	private String musicName;
	private String rawName;

	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}

	public void setRawName(String rawName) {
		this.rawName = rawName;
	}
}
