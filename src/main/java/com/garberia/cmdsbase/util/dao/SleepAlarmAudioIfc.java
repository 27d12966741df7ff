/*
 * Declares one query returning every UserMusicDTO stored for this device.
 */
package com.garberia.cmdsbase.util.dao;

import com.garberia.cmdsbase.util.entity.UserMusicDTO;

import java.util.List;

public interface SleepAlarmAudioIfc {

	/**
	 * 对当前设备的其music数据进行查询
	 * @return
	 */
	List<UserMusicDTO> findByAllUserMusic();
}
