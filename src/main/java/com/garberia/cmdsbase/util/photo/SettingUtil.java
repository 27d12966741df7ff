/*
 * Holds app-wide setting keys and in-memory flags, and reads and writes values in one private
 * SharedPreferences file named by PROJECTNAME.
 */
package com.garberia.cmdsbase.util.photo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存用户的相关设置
 * 
 * @ClassName SettingUtil
 *
 */
public class SettingUtil {

	public static final String PROJECTNAME = "enjoyhealth";
	public static final String INITRECORDUSERID = "InitRecordUserId";

	private final static String PICSAVESIZE = "picSaveSize";

	/**
	 * Mutable process-wide flags that live only in memory, not in the preferences file.
	 */
	public static boolean isRegistered = false;

	public static boolean isOpenBle = false;
	public static final int BLE_DIS = 0x2714;

	public static SharedPreferences getProjectSP(Context context) {
		return context.getSharedPreferences(PROJECTNAME, Context.MODE_PRIVATE);
	}

	/**
	 * 保存图片路径
	 * @param context
	 * @param path
	 */
	public static void setPICTURE_SAVE_PATH(Context context,String path){
		SharedPreferences sp = getProjectSP(context);
		SharedPreferences.Editor editor = sp.edit();
		// commit writes to storage synchronously before returning.
		editor.putString("PICTURE_SAVE_PATH", path).commit();

	}

	/**
	 * 保存头像的时候，图片的大小
	 * @param context
	 * @return
	 */
	public static int getPicSaveSize(Context context){
		SharedPreferences sp = getProjectSP(context);
		// Returns 3 when nothing has been stored under picSaveSize.
		return sp.getInt(PICSAVESIZE, 3);
	}
}
