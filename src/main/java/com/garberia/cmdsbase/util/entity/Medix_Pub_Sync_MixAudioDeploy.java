/*
 * Holds one track of an audio mix (its id, a type code, a volume and a URL), which is set and read
 * through plain accessors.
 */
package com.garberia.cmdsbase.util.entity;

public class Medix_Pub_Sync_MixAudioDeploy {
	
	private String AudioId;
	private int Type;
	private int Volume;
	
	private String Url;
	
	public String getAudioId() {
		return AudioId;
	}
	public void setAudioId(String audioId) {
		AudioId = audioId;
	}
	public int getType() {
		return Type;
	}
	public void setType(int type) {
		Type = type;
	}
	public int getVolume() {
		return Volume;
	}
	public void setVolume(int volume) {
		Volume = volume;
	}
	/**
	 * Url is left out of this text, so log lines show only the id, type and volume.
	 */
	@Override
	public String toString() {
		return "Medix_Pub_Sync_MixAudioDeploy [AudioId=" + AudioId + ", Type="
				+ Type + ", Volume=" + Volume + "]";
	}
	public String getUrl() {
		return Url;
	}
	public void setUrl(String url) {
		Url = url;
	}
	
	
}
