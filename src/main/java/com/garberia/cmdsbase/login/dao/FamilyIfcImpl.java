/*
 * Reads and writes Family rows, one per family member, through DBHelper. Insert and table clearing
 * are handed to the helper, updateByID rewrites every column of the row with a matching id, and
 * findAll maps each row of the table back into a Family.
 */
package com.garberia.cmdsbase.login.dao;

import android.content.Context;
import android.database.Cursor;

import com.garberia.cmdsbase.util.data.MyDateUtil;
import com.garberia.cmdsbase.util.dbhelp.SetData;
import com.garberia.cmdsbase.util.entity.Family;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员列表: table Family of MX_Family.db.
 */
public class FamilyIfcImpl implements FamilyIfc {

	private static final String TABLE = SetData.TABLE_NAME_MEMBER_FAMILY;

	private DBHelper dbHelper;

	public FamilyIfcImpl(Context context) {
		dbHelper = DBHelper.getInstance(context, SetData.DATATBASE_NAME_MX_FAMILY);
	}

	@Override
	public void insert(Family family) {
		dbHelper.insertFamily(family);
	}

	@Override
	public void updateByID(Family family) {
		// Every column but id takes whatever the Family holds, unset fields included, and
		// updatedDate is stamped with the current time as yyyy-MM-dd HH:mm:ss instead of being
		// read from the entity.
		String sql = "update Family set familyId = ?, memberId = ?, name = ?, realName = ?, height = ?,"
				+ " weight = ?, birthday = ?, gender = ?, waistline = ?, hipline = ?, avatar = ?,"
				+ " updatedDate = ?, phone = ? where id = ?";
		// Arguments are bound in the order of the ? marks, with id last for the where clause.
		dbHelper.getWritableDatabase().execSQL(sql, new Object[] { family.getFamilyId(),
				family.getMemberId(), family.getName(), family.getRealName(), family.getHeight(),
				family.getWeight(), family.getBirthday(), family.getGender(), family.getWaistline(),
				family.getHipline(), family.getAvatar(), MyDateUtil.getDateFormatToString(null),
				family.getPhone(), family.getId() });
	}

	@Override
	public List<Family> findAll() {
		List<Family> list = new ArrayList<Family>();
		// moveToNext returns false at once on an empty result, so an empty table gives an empty
		// list.
		Cursor c = dbHelper.findAll(TABLE);
		while (c.moveToNext()) {
			Family family = new Family();
			// getColumnIndexOrThrow throws IllegalArgumentException if the table lacks one of
			// these columns; updatedDate is not read back into the entity.
			family.setId(c.getInt(c.getColumnIndexOrThrow("id")));
			family.setFamilyId(c.getInt(c.getColumnIndexOrThrow("familyId")));
			family.setMemberId(c.getInt(c.getColumnIndexOrThrow("memberId")));
			family.setName(c.getString(c.getColumnIndexOrThrow("name")));
			family.setRealName(c.getString(c.getColumnIndexOrThrow("realName")));
			family.setHeight(c.getInt(c.getColumnIndexOrThrow("height")));
			family.setWeight(c.getFloat(c.getColumnIndexOrThrow("weight")));
			family.setBirthday(c.getString(c.getColumnIndexOrThrow("birthday")));
			family.setGender(c.getInt(c.getColumnIndexOrThrow("gender")));
			family.setWaistline(c.getInt(c.getColumnIndexOrThrow("waistline")));
			family.setHipline(c.getInt(c.getColumnIndexOrThrow("hipline")));
			family.setAvatar(c.getString(c.getColumnIndexOrThrow("avatar")));
			family.setPhone(c.getString(c.getColumnIndexOrThrow("phone")));
			list.add(family);
		}
		c.close();
		return list;
	}

	@Override
	public void deleteTable() {
		dbHelper.deleteTable(TABLE);
	}
}
