package com.garberia.cmdsbase.login.dao;

import com.garberia.cmdsbase.util.entity.Family;

import java.util.List;

/**
 * 成员列表
 *
 */
public interface FamilyIfc {
	
	/**
	 * 添加新成员
	 * @param family
	 */
	public void insert(Family family);

	/**
	 * 通过id更新资料
	 * @param family
	 */
	public void updateByID(Family family);

	/**
	 * 查询用户列表
	 * @return
	 */
	public List<Family> findAll();
	
	/**
	 * 删除表
	 */
	public void deleteTable();

}
