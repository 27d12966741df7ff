/*
 * Declares a batch insert of snore entries and two reads, by member and sleep ID or by sleep ID
 * alone.
 */
package com.garberia.cmdsbase.util.dao;

import com.garberia.cmdsbase.util.entity.SnoreEntity;

import java.util.List;

public interface SnoreIfc 
{
	public void insert(List<SnoreEntity> snoreList);
	
	public List<SnoreEntity> findAllByMemberID(int memberId,String sleepId);
	
	public List<SnoreEntity> findAllBySleepID(String sleepId);
}
