/*
 * Syncs sleep, mix-audio and snore data between the local database and a .NET web service, and
 * uploads custom mix icons. SyncSleepThread posts all local sleep info in the background, stores
 * the returned sleep and mix-audio rows plus the server timestamp, then calls UploadIcon and
 * reports to the caller's Handler. UploadIcon drains the queue filled by OfferMixId, uploading
 * each icon file and saving the server's new name and URL, then runs SyncSleepThread again. That
 * second sync calls UploadIcon, which returns at once if nothing new was queued. The static fields
 * config, time and frequency are shared by every background thread started here.
 */
package com.garberia.cmdsbase.util.json;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.garberia.cmdsbase.util.constant.Constant;
import com.garberia.cmdsbase.util.AppConstant;
import com.garberia.cmdsbase.util.config.Config;
import com.garberia.cmdsbase.util.dao.MendaleSleepAllIfc;
import com.garberia.cmdsbase.util.dao.MendaleSleepIfc;
import com.garberia.cmdsbase.util.dao.MixAudioSyncIfc;
import com.garberia.cmdsbase.util.dao.SnoreIfc;
import com.garberia.cmdsbase.util.dao.ifcImpl.MendaleSleepAllIfcImpl;
import com.garberia.cmdsbase.util.dao.ifcImpl.MendaleSleepIfcImpl;
import com.garberia.cmdsbase.util.dao.ifcImpl.MixAudioSyncIfcImpl;
import com.garberia.cmdsbase.util.dao.ifcImpl.SnoreIfcImpl;
import com.garberia.cmdsbase.util.data.MyDateUtil;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.dbhelp.DBHelper;
import com.garberia.cmdsbase.util.entity.Medix_Pub_Sync_MixAudio;
import com.garberia.cmdsbase.util.entity.Medix_Pub_Sync_MixAudioDeploy;
import com.garberia.cmdsbase.util.entity.Medix_Pub_Sync_Sleep;
import com.garberia.cmdsbase.util.entity.Medix_Pub_Sync_SleepDetail;
import com.garberia.cmdsbase.util.entity.SnoreEntity;
import com.garberia.cmdsbase.util.thread.MyThread;
import com.garberia.cmdsbase.util.web.StreamUtil;
import com.garberia.cmdsbase.util.web.WebServiceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncUtil {
	private static String TAG = "SyncUtil";
	/**
	 * Last server timestamp from a successful sync, also saved through
	 * SharedPreferencesUtil.setTime.
	 */
	private static String time;
	/**
	 * The application context cast to Config, reassigned on each use to read the member id and
	 * client key.
	 */
	private static Config config;
	/**
	 * Counts consecutive null responses from SyncNeutral; any non-null response resets it to 0.
	 */
	private static int frequency;
	/**
	 * Mix ids whose icons wait to be uploaded; a concurrent queue because OfferMixId and the
	 * upload thread may touch it from different threads.
	 */
	private static Queue<Integer> mixIdQueue = new ConcurrentLinkedQueue<Integer>();
	
	/** 加入待上传图标的混音 */ 
	public static void OfferMixId(int mixId) {
		if (mixIdQueue == null) {
			mixIdQueue = new LinkedList<Integer>();
		}
		mixIdQueue.offer(mixId);
	}
	
	/**
	 * Returns without starting a thread when the queue is empty, which ends the sync-upload-sync
	 * cycle.
	 */
	private static void UploadIcon(final Context context) {
		
		if (mixIdQueue ==null || mixIdQueue.isEmpty()) {
			return;
		}
		
	
	
		MyThread.startNewThread(new Runnable() {
			@Override
			public void run() {
				DBHelper dbHelper = null;
				try {
					// 图标上传
					Integer mixId =0;
					dbHelper = new DBHelper(context);
					config = (Config) context.getApplicationContext();
					// poll removes each id before it is handled, so an id whose upload fails or
					// throws is not retried later.
					while ((mixId = mixIdQueue.poll()) != null) {
						// 查询icon
						Cursor cursor = dbHelper.find("mix_custom",
								new String[] { "icon" }, "id",
								mixId);
						final String icon;
						try {
							// The id comes from the queue, so the mix_custom row is expected to
							// exist; with no matching row getString throws and the whole loop ends
							// in the outer catch.
							cursor.moveToFirst();
							icon = cursor.getString(cursor
									.getColumnIndexOrThrow("icon"));
						} finally {
							cursor.close();
						}
						Log.v("UploadIcon", "icon=" + icon);
						
						
						
						FileInputStream in = new FileInputStream(Environment
								.getExternalStorageDirectory().getPath()
								+ "/garberia/SweetSleep/user/mixpic/" + icon);
						Log.v("UploadIcon", "in=" + in.toString());
						// The whole image is read into memory and Base64-encoded as the
						// photoStream parameter string.
						byte[] encode = Base64.encode(StreamUtil.read(in),
								Base64.DEFAULT);
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("memberId", String.valueOf(config.getMemberId()));
						params.put("clientKey", config.getClientKey());
						params.put("photoStream", new String(encode));
						String resultStr = WebServiceUtils
								.callDotNetWS("UploadPhoto", params);
						System.out.println("UploadIcon::resultStr_ph ="
								+ resultStr);
						if (resultStr != null) {
							JSONObject resultJson = new JSONObject(resultStr);
							int ret_ph = resultJson.getInt("ret");
							// Only ret 0 counts as success; other codes leave the local name and
							// rows unchanged. Example: mix 7 with icon "a.png" and a reply naming
							// "b.png" renames the file to mixpic/b.png and stores "b.png" and the
							// URL for mix 7.
							if (ret_ph == 0) {
								Log.d("UploadIcon", "照片提交成功");
								JSONObject jsonData = resultJson
										.getJSONObject("data");
								String icon_url = jsonData.getString("url");
								String newIcon = jsonData.getString("name");
								Log.v("UploadIcon", "icon_url::" + icon_url);
								Log.v("UploadIcon", "icon::" + icon);
								ChangeFileName(icon, newIcon);
								insertIcon(dbHelper, mixId, newIcon,
										icon_url);
							}
						} else {
							System.out.println("UploadPhoto::resultStr_ph =null");
							
						}

					}
					// Closed here so the follow-up sync does not run while this helper is open;
					// setting it to null stops the finally block from closing it twice.
					dbHelper.close();
					dbHelper = null;

					// A Handler on the main looper is made here because this thread has no caller
					// Handler; the re-sync sends the server the new icon data.
					SyncSleepThread(context, new Handler(Looper.getMainLooper()));

				} catch (Exception e) {
					System.out.println("UploadPhoto::Exception");
					e.printStackTrace();
				} finally {
					if (dbHelper != null) {
						dbHelper.close();
					}
				}

			}
		});

	}
	
	/**
	 * Renames only when the source exists and the target resolves inside the mixpic folder;
	 * renameTo's result is ignored, so a failed rename leaves the old name on disk while the
	 * database gets the new one.
	 */
	private static void ChangeFileName(String fromName, String toName) {
		File from = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/garberia/SweetSleep/user/mixpic/"+ fromName);
		if (from.exists()) {
			File to = new File(Environment.getExternalStorageDirectory().getPath()
					+ "/garberia/SweetSleep/user/mixpic/"+ toName);
			if (isInMixPicDir(to)) {
				from.renameTo(to);
			}
	
		}
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved first. Example: a name of
	 * "../x.png" resolves to the parent folder and gives false. Adding the separator requires the
	 * file to be inside the folder, not the folder itself. Any IOException counts as outside.
	 */
	private static boolean isInMixPicDir(File file) {
		try {
			String base = new File(Environment.getExternalStorageDirectory().getPath()
					+ "/garberia/SweetSleep/user/mixpic/").getCanonicalPath();
			return file.getCanonicalPath().startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Runs three separate updates: the new icon name on mix_custom, then icon_url and record_date
	 * on the mix_audio_sync row with type 0 for the same mix.
	 */
	private static void insertIcon(DBHelper dbHelper, int mix_id,
			String newIcon, String iconUrl) {
		StringBuilder sb = new StringBuilder();
		// 单引号转义，防止服务器返回值破坏SQL
		sb.append("UPDATE ").append("mix_custom").append(" SET icon = '")
				.append(newIcon.replace("'", "''")).append("' WHERE ").append("id")
				.append(" = ").append(mix_id);
		dbHelper.doSomethingForSql(sb.toString());
		sb.setLength(0);
		sb.append("UPDATE ").append("mix_audio_sync").append(" SET icon_url = '").append(iconUrl.replace("'", "''"))
				.append("' WHERE ").append("mix_id").append(" = ")
				.append(mix_id).append(" and type = 0");
		dbHelper.doSomethingForSql(sb.toString());
		sb.setLength(0);
		// record_date gets the current time formatted by MyDateUtil, marking the row as changed
		// locally.
		sb.append("UPDATE ").append("mix_audio_sync").append(" SET record_date = '")
				.append(MyDateUtil.getDateFormatToString(null)).append("' WHERE ")
				.append("mix_id").append(" = ").append(mix_id)
				.append(" and type = 0");
		dbHelper.doSomethingForSql(sb.toString());
	}
	
	/**
	 * synchronized covers only starting the thread, not the network work, so two calls can still
	 * sync at the same time.
	 */
	public synchronized static void SyncSleepThread(final Context context, final Handler handler) {
		try {
			MyThread.startNewThread(new Runnable() {

				@Override
				public void run() {
					Log.v("testThread", "SyncSleepThread::Start");
					config = (Config) context.getApplicationContext();
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("memberId", String.valueOf(config.getMemberId()));
					params.put("clientKey", config.getClientKey());
					// The request data is all local sleep info serialized by ToJsonUtil.
					params.put("data", ToJsonUtil.allSleepInfo2String(context));
					Log.v(TAG, "SyncSleepThread params::" + params.toString());
					String resultStr = WebServiceUtils.callDotNetWS("SyncNeutral", params);
					Log.v(TAG, "SyncSleepThread resultStr::" + resultStr);
					if (resultStr != null) {
						try {
							// Any response ends the retry series, even an error code.
							frequency = 0;
							JSONObject resultObj = new JSONObject(resultStr);
							int err_code = resultObj.getInt("err_code");
							String msg = resultObj.getString("msg");
							// 上传成功
							if (err_code == 0) {
								JSONObject data = resultObj.getJSONObject("data");
								JSONArray sleep = data.getJSONArray("sleep");
								JSONArray mixAudio = data.getJSONArray("mix_audio");
								time = data.getString("timestamp");

								setSleep(context, sleep);
								setMixAudios(context, mixAudio);
								SharedPreferencesUtil.setTime(context, time);
								SharedPreferencesUtil.setLocalTime(context,
										MyDateUtil.getDateFormatToString(null));
								//上传背景图片
								UploadIcon(context);
								handler.sendEmptyMessage(Constant.SYNC_COMPLETE);
							} else {// 上传失败
								// The server's error code becomes the message's what value and its
								// text the obj value, so the caller must tell these codes apart
								// from Constant.SYNC_COMPLETE.
								Message message = new Message();
								message.what = err_code;
								message.obj = msg;
								handler.sendMessage(message);

							}
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							System.gc();
						} catch (Exception e) {
							e.printStackTrace();

						}
					} else {// 上传失败
						// A null response means the call failed. While fewer than 5 have been
						// counted, another sync thread is started, so a run of failures gives the
						// first try plus up to five retries before giving up.
						if (frequency < 5) {
							SyncSleepThread(context, handler);
							frequency++;
						} else {
							System.out.println("第5次连接不成功的时候断开连接");
						}

					}
				
					Log.v("testThread", "SyncSleepThread::End");
					

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds one detail entity per array element and saves them in a single insertOrUpdate call;
	 * an element missing a key is logged and skipped while the rest are still saved.
	 */
	static void setSleepDetail(Context context, JSONArray sleepDetail) {
		Log.v("setSleepDetail", "data::" + sleepDetail.toString());
		MendaleSleepIfc sleepIfc = new MendaleSleepIfcImpl(context);
		List<Medix_Pub_Sync_SleepDetail> list = new ArrayList<Medix_Pub_Sync_SleepDetail>();
		config = (Config) context.getApplicationContext();
		for (int i = 0; i < sleepDetail.length(); i++) {
			Medix_Pub_Sync_SleepDetail sleepShow = new Medix_Pub_Sync_SleepDetail();
			try {
				JSONObject sleep = sleepDetail.getJSONObject(i);
				// The member id comes from the logged-in Config, not from the JSON.
				sleepShow.setMemberID(config.getMemberId());
				sleepShow.setSleepID(sleep.getString("sleep_id"));
				sleepShow.setSampleCount(sleep.getInt("sample_count"));
				sleepShow.setActCount(sleep.getInt("act_count"));
				sleepShow.setTurnCount(sleep.getInt("turn_count"));
				sleepShow.setSleepQuality((float) sleep.getDouble("sleep_quality"));
				sleepShow.setSleepDetailID(sleep.getString("sleep_detail_id"));
				sleepShow.setCreatedDate(sleep.getString("record_date"));
				list.add(sleepShow);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		sleepIfc.insertOrUpdate(list);
	}

	/**
	 * Maps each server sleep record to a local entity and batch-saves them; a bad element is
	 * skipped by the inner catch.
	 */
	private static void setSleep(Context context, JSONArray sleepData) {
		MendaleSleepAllIfc sleepIfc = new MendaleSleepAllIfcImpl(context);
		List<Medix_Pub_Sync_Sleep> list = new ArrayList<Medix_Pub_Sync_Sleep>();
		config = (Config) context.getApplicationContext();
		for (int i = 0; i < sleepData.length(); i++) {
			Medix_Pub_Sync_Sleep sleep = new Medix_Pub_Sync_Sleep();
			try {
				JSONObject sleepjj = sleepData.getJSONObject(i);
				sleep.setMemberID(config.getMemberId());
				sleep.setSleepID(sleepjj.getString("sleep_id"));
				sleep.setInBedTime(sleepjj.getInt("in_bed_time"));
				sleep.setSleepTime(sleepjj.getInt("sleep_time"));
				sleep.setDeepSleepTime(sleepjj.getInt("deep_sleep_time"));
				sleep.setTurnCount(sleepjj.getInt("turn_count"));
				sleep.setSleepScore(sleepjj.getInt("sleep_score"));
				sleep.setRemark(sleepjj.getString("remark"));
				sleep.setWakeupState(sleepjj.getInt("wakeup_state"));
				// Dates are passed through MyDateUtil before storing, so the local format follows
				// that utility, not the server text.
				sleep.setStartDate(MyDateUtil.getDateFormatToString(sleepjj
						.getString("start_date")));
				sleep.setEndDate(MyDateUtil.getDateFormatToString(sleepjj
						.getString("end_date")));
				// Server booleans are stored as 1 or 0.
				int is_deleted = sleepjj.getBoolean("is_deleted") ? 1 : 0;
				sleep.setIsDeleted(is_deleted);
				int qq_health = sleepjj.getBoolean("qq_health") ? 1 : 0;
				sleep.setQqHealth(qq_health);
				sleep.setDeviceName(sleepjj.getString("device_name"));
				sleep.setSourceType(sleepjj.getInt("source_type"));
				// The key is read exactly as "snroe_duration"; a record without it is skipped.
				sleep.setSnoreTime(sleepjj.getInt("snroe_duration"));
				sleep.setSnoreCount(sleepjj.getInt("snore_count"));
				sleep.setBreathRate(sleepjj.getInt("breath_rate"));
				list.add(sleep);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		sleepIfc.insertorupdate(list);

	}

	/**
	 * Entries marked deleted are left out of the list, so insertOrUpdate never gets them. Each
	 * kept entry carries its audios list of type, audio id and volume.
	 */
	private static void setMixAudios(Context context, JSONArray mixAudioData) {
		MixAudioSyncIfc audioSyncIfc = new MixAudioSyncIfcImpl(context);
		List<Medix_Pub_Sync_MixAudio> list = new ArrayList<Medix_Pub_Sync_MixAudio>();
		for (int i = 0; i < mixAudioData.length(); i++) {
			Medix_Pub_Sync_MixAudio mixAudio = new Medix_Pub_Sync_MixAudio();
			try {
				JSONObject sleepjj = mixAudioData.getJSONObject(i);
				mixAudio.setMixAudioId(sleepjj.getString("mix_audio_id"));
				mixAudio.setTitle(sleepjj.getString("title"));
				mixAudio.setIcon(sleepjj.getString("icon"));
				mixAudio.setType(sleepjj.getInt("type"));
				mixAudio.setIconUrl(sleepjj.getString("icon_url"));
				mixAudio.setRecordDate(sleepjj.getString("record_date"));
				int is_deleted = sleepjj.getBoolean("is_deleted") ? 1 : 0;
				mixAudio.setIsDeleted(is_deleted);
				Log.v("setMixAudios", "is_deleted::"
						+ sleepjj.getBoolean("is_deleted"));
				Log.v("setMixAudios", "is_deleted::" + mixAudio.getIsDeleted());
				if (mixAudio.getIsDeleted() != 1) {
					JSONArray audios = sleepjj.getJSONArray("audios");
					List<Medix_Pub_Sync_MixAudioDeploy> list2 = new ArrayList<Medix_Pub_Sync_MixAudioDeploy>();
					for (int j = 0; j < audios.length(); j++) {
						Medix_Pub_Sync_MixAudioDeploy audioDeploy = new Medix_Pub_Sync_MixAudioDeploy();
						JSONObject audiosjj = audios.getJSONObject(j);
						audioDeploy.setType(audiosjj.getInt("type"));
						audioDeploy.setAudioId(audiosjj.getString("audio_id"));
						audioDeploy.setVolume(audiosjj.getInt("volume"));
						list2.add(audioDeploy);
					}
					mixAudio.setAudios(list2);
					list.add(mixAudio);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		audioSyncIfc.insertOrUpdate(list);

	}

	/**
	 * Returns the "audios" array, or null when the response is null, ret is not 0, or anything
	 * throws. The member id and client key come from SharedPreferencesUtil rather than Config.
	 */
	public static JSONArray getMixAudioURL(String mixAudio, Context context) {
		JSONArray audios = null;
		try {
			// 发送url获取最新数据
			HashMap<String, String> paramsJson = new HashMap<String, String>();
			paramsJson.put("app_id", AppConstant.APPID);
			paramsJson.put("member_id", String.valueOf(SharedPreferencesUtil.getMemberId(context)));
			paramsJson.put("client_key", SharedPreferencesUtil.getCilenKey(context));
			paramsJson.put("mix_audio_id", mixAudio);
			// The request fields are sent as one JSON string under the single dataJson parameter.
			JSONObject jsonObject = new JSONObject(paramsJson);
			String dataJsonString = jsonObject.toString();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("dataJson", dataJsonString);
			Log.v("getMixAudio", "params::" + params.toString());
			String resultStr = WebServiceUtils.callDotNetWS("GetAudiosURLByMixAudioId",
					params);

			if (resultStr != null) {
				Log.v("getMixAudio", "resultStr::" + resultStr);
				JSONObject resultObj = new JSONObject(resultStr);
				 int ret = resultObj.getInt("ret");
				if (ret == 0) {
					JSONObject data = resultObj.getJSONObject("data");
					audios = data.getJSONArray("audios");

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return audios;
	}
	
	/**
	 * Unlike the methods above, the loop is inside the one try, so a single bad element stops the
	 * batch and insert is never called.
	 */
	static void setSnoreData(Context context, JSONArray data) {
		try {
			Log.v("setSnoreData", "data::" + data.toString());
			SnoreIfc snoreIfc = new SnoreIfcImpl(context);
			List<SnoreEntity> snroeList = new ArrayList<SnoreEntity>();
			for (int i = 0; i < data.length(); i++) {
				JSONObject jj = data.getJSONObject(i);
				SnoreEntity snoreEntity = new SnoreEntity();
				snoreEntity.setSleepID(jj.getString("sleep_id"));
				snoreEntity.setSnoreID(jj.getString("snore_id"));
				snoreEntity.setDecibels(jj.getString("decibels"));
				snoreEntity.setSampleCount(jj.getInt("sample_count"));
				snoreEntity.setSnoreCount(jj.getInt("snore_count"));
				snoreEntity.setRecordDate(jj.getString("record_date"));
				int is_deleted = jj.getBoolean("is_deleted") ? 1 : 0;
				snoreEntity.setIsDeleted(is_deleted);
				// Created and update dates are left null for the DAO to fill or keep unset.
				snoreEntity.setCreatedDate(null);
				snoreEntity.setUpdateDate(null);
				snroeList.add(snoreEntity);
			}
			snoreIfc.insert(snroeList);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	

}
