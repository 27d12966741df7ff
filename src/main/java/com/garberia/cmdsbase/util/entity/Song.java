/*
 * Bean whose setters store values unchanged and whose getters return them; id, memberid and icon
 * have setters only, so they cannot be read back through this class.
 */
package com.garberia.cmdsbase.util.entity;

/**
 * An audio track of table audio_new, or a music file on the device.
 */
public class Song {

	private int id;
	/**
	 * Two ids sit side by side, audioId as an int and localId as a string, and each is set on its
	 * own.
	 */
	private int audioId;
	private String localId;
	private String memberid;
	private String name;
	/**
	 * Type and status are int codes; this class enforces no range on either.
	 */
	private int type;
	private String icon;
	/**
	 * Path and url are independent strings; either stays null if its setter is never called.
	 */
	private String path;
	private String url;
	private int status;
	private String singer;
	private String album;

	public void setId(int id) {
		this.id = id;
	}

	public int getAudioId() {
		return audioId;
	}

	public void setAudioId(int audioId) {
		this.audioId = audioId;
	}

	public String getLocalId() {
		return localId;
	}

	public void setLocalId(String localId) {
		this.localId = localId;
	}

	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

}
