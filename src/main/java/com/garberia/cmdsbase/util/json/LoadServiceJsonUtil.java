/*
 * Refreshes the member's profile from the web service and gives callers a shared request wrapper
 * and Handler messaging. getMemberInfo reads member id and client key from the Config application
 * object and posts GetMemberInfo on a MyThread worker. On success it saves name, avatar and
 * activation flags in SharedPreferences and updates the given Family in the family table.
 */
package com.garberia.cmdsbase.util.json;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garberia.cmdsbase.login.dao.FamilyIfcImpl;
import com.garberia.cmdsbase.util.AppConstant;
import com.garberia.cmdsbase.util.config.Config;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.entity.Family;
import com.garberia.cmdsbase.util.thread.MyThread;
import com.garberia.cmdsbase.util.web.WebServiceUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class LoadServiceJsonUtil {
	
	/**
	 * Reassigned from the application context at the start of each getMemberInfo worker, so
	 * concurrent calls share one field.
	 */
	private static Config config;
	
	/**
	 * A null handler drops the message. For a literal null obj, as in sendMsg(handler, 2000,
	 * null), this overload is chosen because String is more specific than Object.
	 */
	public static void sendMsg(Handler handler, int what, String obj) {
		Message message = Message.obtain();
		message.what = what;
		message.obj = obj;
		if (handler != null) {
			handler.sendMessage(message);
		}
	}

	public void sendMsg(Handler handler, int what, Object obj) {
		Message message = Message.obtain();
		message.what = what;
		message.obj = obj;
		if (handler != null) {
			handler.sendMessage(message);
		}
	}
	
	/**
	 * Nests the whole map as one JSON string under the single key dataJson, so app_id, member_id
	 * and client_key become {dataJson: "{...}"}.
	 */
	public static HashMap<String, Object> reMap(HashMap<String, Object> map) {
		JSONObject jsonObject = new JSONObject(map);
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("dataJson", jsonObject.toString());
		Log.d("test", "dataMap::"+dataMap.toString());
		return dataMap;
	}
	
	public static void getMemberInfo(final Context context, final Handler handler, final Family family) {
		try {			
			MyThread.startNewThread(new Runnable() {
				@Override
				public void run() {
					// The cast requires the application object to be a Config; it sits outside the
					// try, so a failure ends this worker without sending a message.
					config = (Config) context.getApplicationContext();
					HashMap<String, Object> map = new HashMap<String, Object>();

					map.put("app_id", AppConstant.APPID);
					map.put("member_id",config.getMemberId());
					map.put("client_key",config.getClientKey());
					
					String result = WebServiceUtils.callDotNetWS("GetMemberInfo",LoadServiceJsonUtil.reMap(map));
					if (result != null) {
						Log.d("LoadServiceJsonUtil", "getMemberInfo::"+result);
						// call back
						try {
							JSONObject jsonObject = new JSONObject(result);

							int err_code = jsonObject.getInt("err_code");
							String msg = jsonObject.getString("msg");
							if (err_code == 0) {
								// Name and avatar come from info, while the flags below are read
								// from the top level of the reply; an absent flag key stores
								// false.
								JSONObject jsonObject2 = jsonObject.getJSONObject("info");
								String name = jsonObject2.getString("name");
								String avatar = jsonObject2.getString("avatar");
								
								// Name and avatar are both read before anything is stored, so a
								// missing avatar leaves nothing saved; no message is sent then.
								SharedPreferencesUtil.setUserName(context, name);
								// The caller's Family object is changed in place and then saved by
								// its id.
								family.setName(name);
								family.setAvatar(avatar);
								new FamilyIfcImpl(context).updateByID(family);//	和存在的家庭成员名字、头像更新
								
								SharedPreferencesUtil.setActivatePillow(context, jsonObject.optBoolean("is_activate_pillow", false));
								SharedPreferencesUtil.setActivateHeadPad(context, jsonObject.optBoolean("is_activate_headrest", false));
								SharedPreferencesUtil.setActivateSnoreMonitor(context, jsonObject.optBoolean("is_activate_snoring", false));
								SharedPreferencesUtil.setActivateMattess(context, jsonObject.optBoolean("is_activate_mattress", false));
								SharedPreferencesUtil.setActivateHeadBand(context, jsonObject.optBoolean("is_activate_headband", false));
								SharedPreferencesUtil.setActivatePhone(context, jsonObject.optBoolean("is_activate_mobilephone", false));
								SharedPreferencesUtil.setActivateWireless(context, jsonObject.optBoolean("is_activate_cmdspillow", false));
								SharedPreferencesUtil.setUserImg(context, avatar);
								
								// Success reports 4015, not 0. A null result reports 2000; an
								// exception sends nothing.
								sendMsg(handler,4015,msg);
							} else {
								sendMsg(handler,err_code,msg);
							}
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							System.gc();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						sendMsg(handler, 2000, null);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}	

}
