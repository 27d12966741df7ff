/*
 * Serializable bean for one member's profile: each getter returns exactly what its setter stored,
 * with no checks, conversions or defaults beyond Java's 0 and null, so callers must validate
 * values themselves.
 */
package com.garberia.cmdsbase.util.entity;

import java.io.Serializable;

/**
 * Profile of a family member, stored in table Family.
 */
public class Family implements Serializable {

	/**
	 * Fixed at 1 so Java serialization does not derive a version from the class shape; changing it
	 * makes instances serialized earlier fail to read.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private int familyId;
	private int memberId;
	private String name;
	private String realName;
	private int height;
	/**
	 * Weight alone is a float and can hold fractions; height, waistline and hipline are whole
	 * ints.
	 */
	private float weight;
	/**
	 * Birthday stays text; nothing here parses it or checks its format.
	 */
	private String birthday;
	/**
	 * Gender is an int code with no range enforced here.
	 */
	private int gender;
	private int waistline;
	private int hipline;
	private String avatar;
	private String phone;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getFamilyId() {
		return familyId;
	}

	public void setFamilyId(int familyId) {
		this.familyId = familyId;
	}

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getWaistline() {
		return waistline;
	}

	public void setWaistline(int waistline) {
		this.waistline = waistline;
	}

	public int getHipline() {
		return hipline;
	}

	public void setHipline(int hipline) {
		this.hipline = hipline;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
