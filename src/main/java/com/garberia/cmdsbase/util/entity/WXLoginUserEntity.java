/*
 * Holds a login result for one user: two ids, an access token and a refresh token, their expiry
 * values and an org.json JSONObject of user data. Each value is kept as given through plain
 * accessors.
 */
package com.garberia.cmdsbase.util.entity;

import org.json.JSONObject;

public class WXLoginUserEntity {
	private String Uid;
	private String OpenId;
	private String RefreshToken;
	private String AccessToken;
	/**
	 * A boxed Long sits behind a primitive long getter and setter. The setter autoboxes and the
	 * getter unboxes, so calling getRefreshTokenExpires before any set throws
	 * NullPointerException.
	 */
	private Long RefreshTokenExpires;
	/**
	 * Unlike the refresh expiry, ExpiresIn is stored as a String.
	 */
	private String ExpiresIn;
	private JSONObject UserInfo;
	
	public String getUid() {
		return Uid;
	}
	public void setUid(String uid) {
		Uid = uid;
	}
	public String getOpenId() {
		return OpenId;
	}
	public void setOpenId(String openId) {
		OpenId = openId;
	}
	public String getRefreshToken() {
		return RefreshToken;
	}
	public void setRefreshToken(String refreshToken) {
		RefreshToken = refreshToken;
	}
	public String getAccessToken() {
		return AccessToken;
	}
	public void setAccessToken(String accessToken) {
		AccessToken = accessToken;
	}
	public long getRefreshTokenExpires() {
		return RefreshTokenExpires;
	}
	public void setRefreshTokenExpires(long refreshTokenExpires) {
		RefreshTokenExpires = refreshTokenExpires;
	}
	public String getExpiresIn() {
		return ExpiresIn;
	}
	public void setExpiresIn(String expiresIn) {
		ExpiresIn = expiresIn;
	}
	public JSONObject getUserInfo() {
		return UserInfo;
	}
	public void setUserInfo(JSONObject userInfo) {
		UserInfo = userInfo;
	}
	@Override
	public String toString() {
		return "WXLoginUserEntity [Uid=" + Uid + ", OpenId=" + OpenId
				+ ", RefreshToken=" + RefreshToken + ", AccessToken="
				+ AccessToken + ", RefreshTokenExpires=" + RefreshTokenExpires
				+ ", ExpiresIn=" + ExpiresIn + ", UserInfo=" + UserInfo + "]";
	}
	
}
