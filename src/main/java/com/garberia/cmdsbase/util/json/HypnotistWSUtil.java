/*
 * Wraps calls to a .NET web service for the current member: a share link for a sleep report, one
 * sleep's detail and snore data, the member's audio list, deleting one audio, activating a product
 * and reading activation flags. Each call puts app id, member id and client key plus its own
 * fields in a map, turns that into a JSON string under dataJson and posts it with
 * WebServiceUtils.callDotNetWS. Every public method except GetMyActivate2 makes that call on a
 * thread started by MyThread and returns at once, so results reach the caller only as Messages to
 * its Handler. Replies are JSON with a status code (err_code, or ret for the audio calls) and msg.
 * When a reply carries data, it is stored in SharedPreferences, the local database or SyncUtil
 * before the Handler is told.
 */
package com.garberia.cmdsbase.util.json;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garberia.cmdsbase.util.constant.Constant;
import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.AppConstant;
import com.garberia.cmdsbase.util.constant.ActivateConstant;
import com.garberia.cmdsbase.util.dao.ifcImpl.SongIfcImpl;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.dbhelp.DBHelper;
import com.garberia.cmdsbase.util.dialog.MyProgressBarDialogUtil;
import com.garberia.cmdsbase.util.entity.Song;
import com.garberia.cmdsbase.util.thread.MyThread;
import com.garberia.cmdsbase.util.web.WebServiceUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no fields; the only outputs of its methods are stored preferences, database rows and the
 * Messages they send.
 */
public class HypnotistWSUtil {

	/**
	 * Shows a progress dialog, then asks the service for a shareable URL of one sleep report. type
	 * is copied into arg1 of the reply so one Handler can tell share targets apart, and type 6
	 * picks the copying text. Success sends what 0 with the URL in obj, and a server error sends
	 * its err_code with msg. A parse failure sends what 1 and a null reply what 10041, both with
	 * arg1 left at 0.
	 */
	public static void GetHypnotistSleepReportForShare(final Context context,
			final Handler handler, final String sleepID,final int type) {


		// The dialog is shown on the calling thread before the worker starts; a failure to show it
		// is only logged, so the request still goes out.
		try {
			if (type==6) {
				MyProgressBarDialogUtil.show(context, R.string.share_copying);
			}else{
				MyProgressBarDialogUtil.show(context, R.string.sharing);	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			MyThread.startNewThread(new Runnable() {

				@Override
				public void run() {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("app_id", AppConstant.APPID);
					map.put("member_id",
							SharedPreferencesUtil.getMemberId(context));
					map.put("client_key",
							SharedPreferencesUtil.getCilenKey(context));
					map.put("sleep_id", sleepID);
					// get the json object
					JSONObject jsonObject = new JSONObject(map);
					// add the map to be dataJson
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("dataJson", jsonObject.toString());
					Log.v("HypnotistWSUtil", "GetHypnotistSleepReportForShare::PARAMS::"+params);
					// call the dotnet
					String resultStr = WebServiceUtils.callDotNetWS(
							"GetSleepReportForShare", params);
					Log.v("HypnotistWSUtil", "GetHypnotistSleepReportForShare::resultStr::"+resultStr);
					if (resultStr != null) {
						// success
						try {
							JSONObject jsonObject2 = new JSONObject(resultStr);
							int err_code = jsonObject2.getInt("err_code");
							String msg = jsonObject2.getString("msg");
							Message message = Message.obtain();
							if (handler != null) {
								if (err_code == 0) {
									// data and its url must both be present, or getJSONObject or
									// getString throws and the catch below reports what 1.
									JSONObject jsonObject3 = jsonObject2
											.getJSONObject("data");
									String url = jsonObject3
											.getString("url");
									message.what = 0;
									message.obj = url;
									message.arg1 = type;
									handler.sendMessage(message);
								} else {
									message.what = err_code;
									message.obj = msg;
									message.arg1 = type;
									handler.sendMessage(message);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (handler != null) {
								handler.sendEmptyMessage(1);
							}
						}

					} else if (handler != null) {
						handler.sendEmptyMessage(10041);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("HypnotistWSUtil", "error");
		}
	}

	/**
	 * Fetches the detail and snore records of one sleep and passes both arrays to SyncUtil to
	 * store before reporting success. A missing sleep_detail or sleep_snore array, a storing
	 * failure, a parse failure or a null reply reports the failed constant. Only a non-zero
	 * err_code also carries the server msg.
	 */
	public static void GetSleepDetailBySleepId(final Context context,
			final Handler handler, final String sleepID) {
		try {
			MyThread.startNewThread(new Runnable() {

				@Override
				public void run() {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("app_id", AppConstant.APPID);
					map.put("member_id",
							SharedPreferencesUtil.getMemberId(context));
					map.put("client_key",
							SharedPreferencesUtil.getCilenKey(context));
					map.put("sleep_id", sleepID);
					// get the json object
					JSONObject jsonObject = new JSONObject(map);
					// add the map to be dataJson
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("dataJson", jsonObject.toString());
					// call the dotnet
					String resultStr = WebServiceUtils.callDotNetWS(
							"GetSleepDetailBySleepId", params);
					Log.v("HypnotistWSUtil", "GetSleepDetailBySleepId::resultStr::"+resultStr);
					if (resultStr != null) {
						// success
						try {
							JSONObject jsonObject2 = new JSONObject(resultStr);
							int err_code = jsonObject2.getInt("err_code");
							String msg = jsonObject2.getString("msg");
							Message message = Message.obtain();
							if (handler != null) {
								if (err_code == 0) {
									JSONObject jsonObject3 = jsonObject2
											.getJSONObject("data");
									JSONArray sleep_details = jsonObject3
											.getJSONArray("sleep_detail");
									JSONArray sleep_snores = jsonObject3
											.getJSONArray("sleep_snore");
									// Detail is stored before snore data, so if setSleepDetail
									// throws, the snore data is not stored and the catch reports
									// failure.
									SyncUtil.setSleepDetail(context,
											sleep_details);
									SyncUtil.setSnoreData(context, sleep_snores);
									// 2029 is sent only after both stores return. A null result or
									// a parse failure sends 2031 with no obj.
									message.what = Constant.SYNC_SLEEP_DETAIL_COMPLETE;
									handler.sendMessage(message);
									
									
								} else {
									// failed to get message
									message.what = Constant.SYNC_SLEEP_DETAIL_COMPLETE_FAILED;
									message.obj = msg;
									handler.sendMessage(message);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (handler != null) {
								handler.sendEmptyMessage(Constant.SYNC_SLEEP_DETAIL_COMPLETE_FAILED);
							}
						}

					} else if (handler != null) {
						handler.sendEmptyMessage(Constant.SYNC_SLEEP_DETAIL_COMPLETE_FAILED);
					}
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("HypnotistWSUtil", "error");
		}
	}
	
	/**
	 * Downloads the member's audio list and stores new entries through setMemberAudios before
	 * sending 2034 with null obj, so the Handler can read the rows at once. An empty audios array,
	 * a non-zero ret, a null reply or any exception sends 2000. That message carries the server
	 * msg for a non-zero ret and the json_error_1 string otherwise. handler must not be null,
	 * because sendMsg uses it directly.
	 */
	public static void getMemberAudios(final Context context, final Handler handler){
		MyThread.startNewThread(new Runnable(){

			@Override
			public void run() {
				try{
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("app_id", AppConstant.APPID);
					map.put("member_id",SharedPreferencesUtil.getMemberId(context));
					map.put("client_key",SharedPreferencesUtil.getCilenKey(context));
					
					JSONObject json = new JSONObject(map);
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("dataJson", json.toString());
					Log.v("getMemberAudios", "params::"+params.toString());
					String resultStr = WebServiceUtils.callDotNetWS("GetMemberAudios", params);
					Log.v("getMemberAudios", "resultStr::"+resultStr);
					if(resultStr!=null){
						JSONObject resultJson = new JSONObject(resultStr);
						int retCode = resultJson.getInt("ret");
						String msg = resultJson.getString("msg");
						if(retCode==0){
							JSONObject data = resultJson.getJSONObject("data");
							JSONArray audios = data.getJSONArray("audios");
							if(audios!=null&&audios.length()>0){
								setMemberAudios(context, audios);
								sendMsg(2034,handler,null);
							}else{
								sendMsg(2000,handler,context.getString(R.string.json_error_1));
							}
						}else{
							sendMsg(2000,handler,msg);
						}
					}else{
						sendMsg(2000,handler,context.getString(R.string.json_error_1));
					}
					
				}catch(Exception e){
					sendMsg(2000,handler,context.getString(R.string.json_error_1));
					e.printStackTrace();
				}
				
			}});
	}
	
	/**
	 * Writes entries of the audio list into the audio_new table with status 4, under the member id
	 * from SharedPreferences. Only entries from index 41 onward are examined.
	 */
	private static void setMemberAudios(Context context, JSONArray audios) {
		Log.v("setMemberAudios", "array::"+audios.toString());
		Log.v("setMemberAudios", "array.size::"+audios.length());
		// entries before this index are skipped
		int size = 41;
		// One helper serves the whole loop and is closed in finally, even when an entry fails.
		DBHelper dbHelper = new DBHelper(context);
		try {
			// With 45 entries, indices 41 to 44 are processed; with 41 or fewer, the else branch
			// only logs and nothing is written.
			if(audios.length()>size){
				for (int i = size; i < audios.length(); i++) {
					try {
						// An element that is not a JSONObject, or that lacks audio_id, type, name
						// or url, throws here, and the break then skips all later entries, not
						// just this one.
						JSONObject jsonObject = (JSONObject) audios.get(i);
						Log.v("setMemberAudios", jsonObject.toString());
						String audioID = jsonObject.getString("audio_id");
						String type = jsonObject.getString("type");
						String name = jsonObject.getString("name");
						String path = jsonObject.getString("url");
						// An empty name falls back to the audio id, so the stored row is never
						// nameless.
						if(name==null || name.equals("")){ name = audioID; }
						Song song = new SongIfcImpl(context, "audio_new").findSongByAudioId(audioID);// audioID在audio_new表中查询一条数据
						// A row is written only when the looked-up song has no path, a status
						// other than 3 and below 5, and an audio id different from audioID;
						// otherwise the found song is just logged. audioID must parse as an int,
						// or Integer.valueOf throws and the loop stops.
						if (song.getPath()==null&&song.getStatus()!=3 && song.getStatus()<5
								&& song.getAudioId() != Integer.valueOf(audioID).intValue()) {
							dbHelper.InsertOrUpdateAudio_New("audio_new", audioID,
									SharedPreferencesUtil.getMemberId(context), type, name, path, 4);
							Log.v("setMemberAudios", "insert");
						}else{
							Log.v("setMemberAudios", "song::"+song.toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}
			}else{
				Log.v("setMemberAudios", "ok");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			dbHelper.close();
		}
	}

	/**
	 * Deletes one audio on the server and, only when ret is 0, from the local audio_new table,
	 * then sends what 0 with the server msg. A non-zero ret sends 2000 with msg, and a null reply
	 * or exception sends 2000 with json_error_1. If the local delete throws after the server has
	 * succeeded, the Handler still gets 2000.
	 */
	public static void deleteMemberAudio(final int audioID,final Context context,final Handler handler){
		MyThread.startNewThread(new Runnable(){

			@Override
			public void run() {
				try {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("app_id", AppConstant.APPID);
					map.put("member_id", SharedPreferencesUtil.getMemberId(context));
					map.put("client_key", SharedPreferencesUtil.getCilenKey(context));
					map.put("audio_id", audioID);
					JSONObject json = new JSONObject(map);
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("dataJson", json.toString());
					Log.v("deleteMemberAudio", "params::"+params.toString());
					
					String resultStr = WebServiceUtils.callDotNetWS("DeleteMemberAudio", params);
					if(resultStr!=null){
						Log.v("deleteMemberAudio", "resultStr::"+resultStr);
						JSONObject resultJson = new JSONObject(resultStr);
						int retCode  = resultJson.getInt("ret");
						String msg = resultJson.getString("msg");
						if(retCode==0){
							// The local row is deleted before the handler is told, so code
							// reacting to what 0 no longer finds it.
							new SongIfcImpl(context,"audio_new").deleteByAudioID(audioID);
							sendMsg(0,handler,msg);
						}else{
							sendMsg(2000,handler,msg);
						}
					}else{
						sendMsg(2000,handler,context.getString(R.string.json_error_1));
					}
					
				} catch (Exception e) {
					sendMsg(2000,handler,context.getString(R.string.json_error_1));
					e.printStackTrace();
				}
				
			}});
	}
	
	/**
	 * Activates a product card for the member, sending the card number, PIN and type.toString() to
	 * the service. On err_code 0, the flag matching type is set to true in SharedPreferences and
	 * what 0 with msg is sent. BONE and any type not in the chain below set no flag. A server
	 * error sends its err_code with msg. A null reply, a parse failure or a failure to start the
	 * thread sends 2000 with null obj.
	 */
	public static void Activate(final Context context, final Handler handler,
			final String cardNumber, final String pinNumber,
			final ActivateConstant type) {
		try {
			MyThread.startNewThread(new Runnable() {

				@Override
				public void run() {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("app_id", AppConstant.APPID);
					map.put("member_id",
							SharedPreferencesUtil.getMemberId(context));
					map.put("client_key",
							SharedPreferencesUtil.getCilenKey(context));
					map.put("card_number", cardNumber);
					map.put("pin_number", pinNumber);
					map.put("type", type.toString());
					// get the json object
					JSONObject jsonObject = new JSONObject(map);
					// add the map to be dataJson
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("dataJson", jsonObject.toString());
					// call the dotnet
					String resultStr = WebServiceUtils.callDotNetWS(
							"Activate", params);
					Log.v("activate","resultStr::"+resultStr);
					if (resultStr != null) {
						// success


						try {
							JSONObject jsonObject2 = new JSONObject(resultStr);
							int err_code = jsonObject2.getInt("err_code");
							String msg = jsonObject2.getString("msg");
							if (err_code == 0) {
								if (!type.equals(ActivateConstant.BONE)) {
									if (type.equals(ActivateConstant.HEADREST)) {
										SharedPreferencesUtil
												.setActivateHeadPad(context,
														true);
									} else if (type
											.equals(ActivateConstant.PILLOW)) {
										SharedPreferencesUtil
												.setActivatePillow(context,
														true);
									} else if (type
											.equals(ActivateConstant.MATTRESS)) {
										SharedPreferencesUtil
												.setActivateMattess(context,
														true);
									} else if (type
											.equals(ActivateConstant.HEADBAND)) {
										SharedPreferencesUtil
												.setActivateHeadBand(context,
														true);
									} else if (type
											.equals(ActivateConstant.WIRELESS)) {
										SharedPreferencesUtil
												.setActivateWireless(context,
														true);
									} else if (type
											.equals(ActivateConstant.PHONE)) {
										SharedPreferencesUtil
												.setActivatePhone(context,
														true);
									}
								}

								sendMsg(0, handler, msg);
							} else {
								sendMsg(err_code, handler, msg);
							}
						} catch (Exception e) {
							sendMsg(2000, handler, null);
							e.printStackTrace();
						}

					} else {
						// failed
						sendMsg(2000, handler, null);
					}

				}

			});
		} catch (Exception e) {
			sendMsg(2000, handler, null);
			e.printStackTrace();
		}
	}

	/**
	 * Same request and storage as GetMyActivate, but the web call blocks on the calling thread and
	 * the Handler is messaged before this returns. Results are reported whatever type is.
	 */
	public static void GetMyActivate2(final Context context,
			final Handler handler, final int type) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("app_id", AppConstant.APPID);
		map.put("member_id", SharedPreferencesUtil.getMemberId(context));
		map.put("client_key", SharedPreferencesUtil.getCilenKey(context));
		// get the json object
		JSONObject jsonObject = new JSONObject(map);
		// add the map to be dataJson
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("dataJson", jsonObject.toString());
		String resultStr = WebServiceUtils.callDotNetWS("GetMyActivate", params);
		Log.v("GetMyActivate","resultStr::"+resultStr);
		if (resultStr != null) {
			// success
			try {
				JSONObject jsonObject2 = new JSONObject(resultStr);
				int err_code = jsonObject2.getInt("err_code");
				String msg = jsonObject2.getString("msg");
				if (err_code == 0) {
					JSONObject data = jsonObject2.getJSONObject("data");
					// Every flag is overwritten: a key absent from data stores false through
					// optBoolean's default, so a reply without a key clears that activation.
					SharedPreferencesUtil.setActivatePillow(context, data
							.optBoolean("is_activate_pillow", false));
					SharedPreferencesUtil.setActivateHeadPad(context, data
							.optBoolean("is_activate_headrest", false));
					SharedPreferencesUtil.setActivateSnoreMonitor(context, data
							.optBoolean("is_activate_snoring", false));
					SharedPreferencesUtil.setActivateMattess(context, data
							.optBoolean("is_activate_mattress", false));
					SharedPreferencesUtil.setActivateHeadBand(context, data
							.optBoolean("is_activate_headband", false));
					SharedPreferencesUtil.setActivatePhone(context, data
							.optBoolean("is_activate_mobilephone", false));
					SharedPreferencesUtil.setActivateWireless(context, data
							.optBoolean("is_activate_cmdspillow", false));
					sendMsg(0, handler, msg);
				} else {
					sendMsg(err_code, handler, msg);
				}
			} catch (Exception e) {
				sendMsg(2000, handler, null);
				e.printStackTrace();
			}

		} else {
			// failed
			sendMsg(2000, handler, null);
		}
	}
	
	/**
	 * Refreshes all activation flags on a worker thread. With type 0 the Handler gets what 0, or
	 * the server err_code, with msg; any other type stores the flags without a message. A null
	 * reply, parse failure or thread start failure sends 2000 whatever type is, so a Handler is
	 * needed for every type.
	 */
	public static void GetMyActivate(final Context context,
			final Handler handler, final int type) {
		try {
			MyThread.startNewThread(new Runnable() {

				@Override
				public void run() {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("app_id", AppConstant.APPID);
					map.put("member_id",
							SharedPreferencesUtil.getMemberId(context));
					map.put("client_key",
							SharedPreferencesUtil.getCilenKey(context));
					// get the json object
					JSONObject jsonObject = new JSONObject(map);
					// add the map to be dataJson
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("dataJson", jsonObject.toString());

					String resultStr = WebServiceUtils.callDotNetWS(
							"GetMyActivate", params);
					Log.v("GetMyActivate","resultStr::"+resultStr);
					if (resultStr != null) {
						// success
						try {
							JSONObject jsonObject2 = new JSONObject(resultStr);
							int err_code = jsonObject2.getInt("err_code");
							String msg = jsonObject2.getString("msg");
							if (err_code == 0) {
								JSONObject data = jsonObject2
										.getJSONObject("data");
								SharedPreferencesUtil.setActivatePillow(
										context, data.optBoolean(
												"is_activate_pillow", false));
								SharedPreferencesUtil.setActivateHeadPad(
										context, data.optBoolean(
												"is_activate_headrest", false));
								SharedPreferencesUtil.setActivateSnoreMonitor(
										context, data.optBoolean(
												"is_activate_snoring", false));
								SharedPreferencesUtil.setActivateMattess(
										context, data.optBoolean(
												"is_activate_mattress", false));
								SharedPreferencesUtil.setActivateHeadBand(
										context, data.optBoolean(
												"is_activate_headband", false));
								SharedPreferencesUtil.setActivatePhone(
										context, data.optBoolean(
												"is_activate_mobilephone", false));
								SharedPreferencesUtil.setActivateWireless(
										context, data.optBoolean(
												"is_activate_cmdspillow", false));
								if (type == 0) {
									sendMsg(0, handler, msg);
								}
							} else {
								if (type == 0) {
									sendMsg(err_code, handler, msg);
								}
							}
						} catch (Exception e) {
							sendMsg(2000, handler, null);
							e.printStackTrace();
						}

					} else {
						// failed
						sendMsg(2000, handler, null);
					}

				}

			});
		} catch (Exception e) {
			sendMsg(2000, handler, null);
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a new Message rather than a pooled one; handler must not be null, while obj may be.
	 */
	private static void sendMsg(int what,Handler handler,Object obj){
		Message message = new Message();
		message.what = what;
		message.obj= obj;
		handler.sendMessage(message);
	}

}
