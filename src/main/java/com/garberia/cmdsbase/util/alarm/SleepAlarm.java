/*
 * Holds static alarm settings and builds the fixed list of six built-in alarm tunes, each pairing
 * a localized display name with a raw resource name.
 */
package com.garberia.cmdsbase.util.alarm;

import android.content.Context;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.entity.CriterionMusicDTO;

import java.util.ArrayList;
import java.util.List;

public class SleepAlarm {

	static  List<CriterionMusicDTO> findByAll(Context context) {
		String[] name=new String[6];
		name[0]=context.getResources().getString(R.string.jianyue);
		name[1]=context.getResources().getString(R.string.muqin);
		name[2]=context.getResources().getString(R.string.niaoming);
		name[3]=context.getResources().getString(R.string.qingkuai);
		name[4]=context.getResources().getString(R.string.shuqin);
		name[5]=context.getResources().getString(R.string.tianmei);
		// Matched to name by index, so both arrays must keep the same length and order; a shorter
		// rawName would throw inside the loop.
		String[] rawName={"ajianyue","amuqin","aniaoming","aqingkuai","ashuqin","atianmeilingsheng"};

		List<CriterionMusicDTO> list=new ArrayList<>();
		for (int i=0;i<name.length;i++){
			CriterionMusicDTO criterionMusicDTO=new CriterionMusicDTO();
			criterionMusicDTO.setMusicName(name[i]);
			criterionMusicDTO.setRawName(rawName[i]);
			list.add(criterionMusicDTO);
		}
		return list;
	}
	public static AlarmHelper mAlarmHelper;
	public static int status=-1;
	public static int  isSelectMusic;//	判断用那首歌
	/**
	 * 智能闹铃提前时间
	 */
	public static int smartTime =  5;
	public static int playtime =  2;
	/**
	 * 闹钟所播的时间
	 */
	public static int playcurrentTime=0;

	/**
	 * 判断醒没醒的方法
	 */
	public int  iswakeUp(Context context){
		// Returns the alarm score stored in shared preferences and leaves the decision about being
		// awake to the caller.
		return SharedPreferencesUtil.getAlarmScore(context);
	}

}
