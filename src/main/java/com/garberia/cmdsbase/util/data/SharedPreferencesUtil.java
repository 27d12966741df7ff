/*
 * Stores and reads the app's settings, login data and cached sleep values in one private
 * preferences file named by PROJECTNAME. Every public static method goes through getProjectSP,
 * which creates one shared instance on the first call and then returns the same SharedPreferences
 * object for every later call, whatever context is passed. Setters write one or more keys and
 * commit synchronously. Getters read a key with a fixed default, which cleanSP mostly writes back
 * on reset. Remarks are kept as a size key plus numbered keys, and the device sequence is kept as
 * a JSON array string.
 */
package com.garberia.cmdsbase.util.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.garberia.cmdsbase.util.constant.ActivateConstant;
import com.garberia.cmdsbase.util.snore.SnoreAlgorithm;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * SharedPreferences工具类
 *
 */
public class SharedPreferencesUtil {
	/**
	 * Name of the single preferences file. Changing it makes every value stored so far
	 * unreachable, because all keys live in this one file.
	 */
	private static final String PROJECTNAME = "setting";// 配置文件名
	/**
	 * Shared instance, created lazily by getProjectSP and kept for the life of the process. It
	 * holds the preferences of the first context passed in.
	 */
	private static SharedPreferencesUtil util;
	/**
	 * Opened in the constructor in private mode and reused by every getter and setter through
	 * getProjectSP.
	 */
	private SharedPreferences preferences;

	/**
	 * 初始化配置文件
	 * 
	 * @param context
	 *            上下文
	 */
	private SharedPreferencesUtil(Context context) {
		// preferences is a fresh instance field at this point, so this test passes on each
		// construction and the file is opened once per instance.
		if (preferences == null) {
			preferences = context.getSharedPreferences(PROJECTNAME,
					Context.MODE_PRIVATE);
		}
	}

	/**
	 * 获取配置文件对象
	 * 
	 * @return SharedPreferences
	 */
	private SharedPreferences getPreferences() {
		return preferences;
	}

	/**
	 * 获取配置文件对象
	 * 
	 * @param context
	 * @return SharedPreferences
	 */
	private static SharedPreferences getProjectSP(Context context) {
		// Only the first caller's context is used to open the file; later contexts are ignored
		// because util is already set. If that first context is null, the constructor throws and
		// util stays null, so the next call tries again.
		if (util == null) {
			util = new SharedPreferencesUtil(context);
		}
		return util.getPreferences();
	}

	/**
	 * 根据传入参数获取配置文件中的int值
	 * 
	 * @param context
	 *            上下文
	 * @param name
	 *            key的名称
	 * @return int value
	 */
	public static int getIntByName(Context context, String name) {
		// Returns 0 when the key is absent, so callers cannot tell a stored 0 from a missing
		// value.
		return getProjectSP(context).getInt(name, 0);
	}
	/**
	 * 设置用户名
	 * @param context
	 * @param userName
	 * @return
	 */
	public static boolean setUserName(Context context, String userName) {
		// commit writes synchronously and returns whether the write succeeded. Passing null
		// removes the key, so getUserName then returns null.
		return getProjectSP(context).edit().putString("userName", userName)
				.commit();
	}

	/**
	 * 获取用户名
	 * @param context
	 * @return
	 */
	public static String getUserName(Context context)
	{
		return getProjectSP(context).getString("userName", null);
	}

	/**
	 * 设置服务器返回的秘钥
	 * 
	 * @param context
	 * @param clientKey
	 * @return
	 */
	public static boolean setCilenKey(Context context, String clientKey) {
		// Together with memberId, this key decides isLoginIn. Storing null removes it, so
		// isLoginIn returns false from then on.
		return getProjectSP(context).edit().putString("clientKey", clientKey)
				.commit();
	}

	public static String getCilenKey(Context context) {
		return getProjectSP(context).getString("clientKey", null);
	}

	/**
	 * 设置服务器返回的用户ID
	 * 
	 * @param context
	 * @param memberId
	 * @return
	 */
	public static boolean setMemberId(Context context, int memberId) {
		// Storing -1 makes isLoginIn false, because -1 is the value getMemberId uses for "none
		// stored".
		return getProjectSP(context).edit().putInt("memberId", memberId)
				.commit();
	}

	public static int getMemberId(Context context) {
		// -1 means no member is stored; isLoginIn tests for it and cleanSP writes it back.
		return getProjectSP(context).getInt("memberId", -1);
	}

	public static boolean setCompareSelectIndex(Context context,
			int compare_select_index) {
		return getProjectSP(context).edit()
				.putInt("compare_select_index", compare_select_index).commit();
	}

	public static int getCompareSelectIndex(Context context) {
		// -1 is returned when no index was ever saved.
		return getProjectSP(context).getInt("compare_select_index", -1);
	}

	public static void setMixAudioSelectIdAndType(Context context, int id, int type)
	{
		// The one editor is committed twice, so the id and the type are saved in two separate
		// synchronous writes rather than as one change.
		Editor edit = getProjectSP(context).edit();
		edit.putInt("MixAudioSelectId", id)
				.commit();
		edit.putInt("MixAudioSelectType", type)
				.commit();
	}

	public static int getMixAudioSelectId(Context context)
	{
		// -10 is the no-selection value. cleanSP writes -10 for both id and type, so after a reset
		// these getters read the same as on a fresh install.
		return getProjectSP(context).getInt("MixAudioSelectId", -10);
	}

	public static int getMixAudioSelectType(Context context)
	{
		return getProjectSP(context).getInt("MixAudioSelectType", -10);
	}

	/**
	 * 判断用户是否登录
	 * 
	 * @param context
	 * @return true已登录，false未登录
	 */
	public static boolean isLoginIn(Context context) {
		// Both credentials are read first. The logs report only whether the key is present, never
		// its value.
		String clientKey = getCilenKey(context);
		int memberId = getMemberId(context);
		if (clientKey != null) {
			Log.d("test", "clientKey::set");
		} else {
			Log.d("test", "clientKey::" + "null");
		}
		if (memberId != -1) {
			Log.d("test", "memberId::" + memberId);
		} else {
			Log.d("test", "memberId::" + "null");
		}
		// The user counts as logged in only when a client key exists and the member id is not -1.
		// For example, a stored key with memberId -1 gives false.
		if (clientKey != null && memberId != -1) {
			Log.d("test", "isLoginIn::" + "true");
			return true;
		}
		Log.d("test", "isLoginIn::" + "false");
		return false;
	}

	/**
	 * Resets login data and most settings to the values their getters return as defaults, such as
	 * hour 7, minute 30, memberId -1 and local time 1980-01-01 00:00:00. Each setter commits on
	 * its own, so this does many separate writes, and it returns true whatever those commits
	 * report. Keys not touched here keep their values: Sync_Last_Time, the remark list, the
	 * test-finish flags, FristClickLogo, BioSwitch, FirstOpenMainFragment, AppVersionCode and the
	 * device sequence.
	 */
	public static boolean cleanSP(Context context) {
		setUserName(context, null);
		setMemberId(context, -1);
		setCilenKey(context, null);
		setLocalTime(context, "1980-01-01 00:00:00");
		setTime(context, "0");
		setActivatePhone(context, false);
		setActivateHeadPad(context, false);
		setActivatePillow(context, false);
		setActivateMattess(context, false);
		setActivateHeadBand(context, false);
		setActivateWireless(context, false);
		setActivateSnoreMonitor(context, false);
		setQQExpires(context, null);
		setQQOpenId(context, null);
		setQQToken(context, null);
		setQQLogin(context, false);
		setUserImg(context, null);
		setMixAudioSelectIdAndType(context, -10, -10);
		setWXLogin(context, false);
		setChargeTipsVisible(context, true);
		setSleepMonitorType(context, 1);
		setSleepVibrate(context, 1);
		setSleepID(context, null);
		setWakeUp(context, true);
		setRemark(context, true);
		setAlarmClock(context, true);
		setNapMode(context, 2);
		setNapModeOpen(context, false);
		setAlarmOpen(context, true);
		setHour(context, 7);
		setMinute(context, 30);
		setAlarmSoundID(context, -1);
		setAlarmSoundType(context, -1);
		// Resets the snore cache with DEFAULT_BREATHRATE, which is also what
		// getCacheSnoreFrequency returns when nothing is stored.
		setCacheSnoreData(context, 0, 0, SnoreAlgorithm.DEFAULT_BREATHRATE , 0, 0);
		setFirstOpenSleepMode(context, true);
		return true;
	}

	public static boolean setLocalTime(Context context, String time) {
		return getProjectSP(context).edit().putString("local_time", time)
				.commit();
	}

	public static String getLocalTime(Context context) {
		// This default is the same text that cleanSP writes, so a reset value and a never-set
		// value read alike.
		return getProjectSP(context).getString("local_time",
				"1980-01-01 00:00:00");
	}

	public static boolean setTime(Context context, String time) {
		return getProjectSP(context).edit().putString("time", time).commit();
	}

	public static String getTime(Context context) {
		// The time is kept as a string, not a number; the default "0" is the same text that
		// cleanSP writes.
		return getProjectSP(context).getString("time", "0");
	}

	/**
	 * 同步时间
	 * 
	 * @param context
	 * @param longTime
	 * @return
	 */
	public static boolean setSyncLastTime(Context context, long longTime) {
		// Stored as a long, unlike the string keys local_time and time.
		return getProjectSP(context).edit().putLong("Sync_Last_Time", longTime)
				.commit();
	}

	/**
	 * 获取同步的时间
	 * 
	 * @param context
	 * @return
	 */
	public static long getSyncLastTime(Context context) {
		// 0 is returned when no sync time has been recorded.
		return getProjectSP(context).getLong("Sync_Last_Time", 0L);
	}

	/**
	 * 设置是否第一次点击Logo
	 * 
	 * @param context
	 * @param firstopen
	 * @return
	 */
	public static boolean setFristClickLogo(Context context, boolean firstopen) {
		return getProjectSP(context).edit().putBoolean("FristClickLogo", firstopen).commit();
	}

	
	/**
	 * 获取是否第一次点击Logo
	 * @param context
	 * @return
	 */
	public static boolean getFristClickLogo(Context context) {
		// Defaults to true, so a fresh install reads as not yet clicked.
		return getProjectSP(context).getBoolean("FristClickLogo", true);
	}
	
	// QQ登录用数据缓存START

	/**
	 * 设置QQ的openId
	 * 
	 * @param context
	 * @param qQOpenId
	 * @return
	 */
	public static boolean setQQOpenId(Context context, String qQOpenId) {
		// The QQ open id, expiry and token are plain strings. cleanSP nulls all three, which
		// removes them, and also clears QQLogin.
		return getProjectSP(context).edit().putString("QQOpenId", qQOpenId)
				.commit();
	}

	/**
	 * 获取QQOpenid
	 * 
	 * @param context
	 * @return
	 */
	public static String getQQOpenId(Context context) {
		return getProjectSP(context).getString("QQOpenId", null);
	}

	/**
	 * 设置QQExpires
	 * 
	 * @param context
	 * @param qQExpires
	 * @return
	 */
	public static boolean setQQExpires(Context context, String qQExpires) {
		return getProjectSP(context).edit().putString("QQExpires", qQExpires)
				.commit();
	}

	/**
	 * 获取QQExpires
	 * 
	 * @param context
	 * @return
	 */
	public static String getQQExpires(Context context) {
		return getProjectSP(context).getString("QQExpires", null);
	}

	public static boolean setQQToken(Context context, String qQToken) {
		return getProjectSP(context).edit().putString("QQToken", qQToken)
				.commit();
	}

	public static String getQQToken(Context context) {
		return getProjectSP(context).getString("QQToken", null);
	}

	/**
	 * QQ与后台是否已成功登陆
	 * 
	 * @param context
	 * @param qQLogin
	 * @return
	 */
	public static boolean setQQLogin(Context context, boolean qQLogin) {
		// This is only a flag; the QQ strings are stored under their own keys.
		return getProjectSP(context).edit().putBoolean("QQLogin", qQLogin)
				.commit();
	}
	/**
	 * QQ与后台是否已成功登陆
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getQQLogin(Context context) {
		// Returns false unless true was stored with setQQLogin.
		return getProjectSP(context).getBoolean("QQLogin", false);
	}

	public static boolean setWXLogin(Context context, boolean openStatus)
	{
		return getProjectSP(context).edit().putBoolean("WXLogin", openStatus)
				.commit();
	}

	public static boolean getWXLogin(Context context)
	{
		// Default false; cleanSP also writes false.
		return getProjectSP(context).getBoolean("WXLogin", false);
	}

	public static boolean getIsShareAudio(Context context)
	{
		// No setter for IsShareAudio appears in this class, so this returns false unless the key
		// is written by other code.
		return getProjectSP(context).getBoolean("IsShareAudio", false);
	}
// CALL-------------------------------------------------------------------------------
	public static boolean setAlarmSoundType(Context context, int calltype)
	{
		// -1 is the unset value and is also what cleanSP writes for both the sound type and the
		// sound id.
		return getProjectSP(context).edit().putInt("AlarmSoundType", calltype)
				.commit();
	}

	public static int getAlarmSoundType(Context context)
	{
		return getProjectSP(context).getInt("AlarmSoundType", -1);
	}

	public static boolean setAlarmSoundID(Context context, int callid)
	{
		return getProjectSP(context).edit().putInt("AlarmSoundID", callid)
				.commit();
	}

	public static int getAlarmSoundID(Context context)
	{
		return getProjectSP(context).getInt("AlarmSoundID", -1);
	}
// 闹钟-------------------------------------------------------------------------------
	public static boolean setMinute(Context context, int Minute)
	{
		return getProjectSP(context).edit().putInt("minute", Minute)
				.commit();
	}

	public static int getMinute(Context context)
	{
		// The default of hour 7 and minute 30 matches what cleanSP writes.
		return getProjectSP(context).getInt("minute", 30);
	}
	public static boolean setHour(Context context, int hour)
	{
		return getProjectSP(context).edit().putInt("hour", hour)
				.commit();
	}

	public static int getHour(Context context)
	{
		return getProjectSP(context).getInt("hour", 7);
	}
	public static boolean setAlarmOpen(Context context, boolean AlarmOpen)
	{
		return getProjectSP(context).edit().putBoolean("AlarmOpen", AlarmOpen)
				.commit();
	}

	public static boolean isAlarmOpen(Context context)
	{
		// The alarm reads as on when it was never set.
		return getProjectSP(context).getBoolean("AlarmOpen", true);
	}
	/**
	 * 设置小睡模式开关
	 * @param context
	 * @param openStatus
	 */
	public static void setNapModeOpen(Context context, boolean openStatus)
	{
		// The commit result is thrown away here, unlike the setters that return boolean.
		getProjectSP(context).edit()
				.putBoolean("NapModeOpen", openStatus)
				.commit();
	}

	/**
	 * 获取小睡模式开关
	 * @param context
	 * @return
	 */
	public static boolean isNapModeOpen(Context context)
	{
		return getProjectSP(context).getBoolean("NapModeOpen", false);
	}

	/**
	 * 设置小睡模式
	 * @param context
	 * @param napMode
	 */
	public static void setNapMode(Context context, int napMode)
	{
		getProjectSP(context).edit()
				.putInt("NapMode", napMode).commit();
	}

	/**
	 * 获取小睡模式
	 * @param context
	 * @return
	 */
	public static int getNapMode(Context context)
	{
		// The default mode 2 is the same value cleanSP restores.
		return getProjectSP(context).getInt("NapMode", 2);
	}

	/**
	 * 设置闹钟开关
	 * @param context
	 * @param alarmclock
	 * @return
	 */
	public static boolean setAlarmClock(Context context, boolean alarmclock)
	{
		return getProjectSP(context).edit()
				.putBoolean("alarm_clock", alarmclock).commit();
	}

	/**
	 * 获取闹钟开关
	 * @param context
	 * @return
	 */
	public static boolean getAlarmClock(Context context)
	{
		// Default true, and cleanSP also writes true.
		return getProjectSP(context).getBoolean("alarm_clock", true);
	}

	/**
	 * 设置活动加载记分(后台管理提供)
	 * @param context
	 * @param score
	 */
	public static void setAlarmScore(Context context, int score)
	{
		getProjectSP(context).edit()
				.putInt("AlarmScore", score).commit();
	}

	/**
	 * 获取活动加载记分(后台管理提供)
	 * @param context
	 * @return
	 */
	public static int getAlarmScore(Context context)
	{
		// Returns 30 when no score is stored. The setter stores any int as given, with no range
		// check.
		return getProjectSP(context).getInt("AlarmScore", 30);
	}

	/**
	 * 获取睡眠监听开关
	 * @param context
	 * @return
	 */
	public static boolean getSleepSleepMonitoring(Context context)
	{
		// Reads the key setSleep_monitoring, which defaults to true; no setter for it appears in
		// this class.
		return getProjectSP(context).getBoolean("setSleep_monitoring", true);
	}
	/**
	 * 设置备注开关
	 * @param context
	 * @param alarmclock
	 * @return
	 */
	public static boolean setRemark(Context context, boolean alarmclock)
	{
		return getProjectSP(context).edit()
				.putBoolean("remark", alarmclock).commit();
	}

	/**
	 * 获取备注开关
	 * @param context
	 * @return
	 */
	public static boolean getRemark(Context context)
	{
		return getProjectSP(context).getBoolean("remark", true);
	}
	/**
	 * 设置唤醒开关
	 * @param context
	 * @param alarmclock
	 * @return
	 */
	public static boolean setWakeUp(Context context, boolean alarmclock)
	{
		return getProjectSP(context).edit()
				.putBoolean("wakeup", alarmclock).commit();
	}

	/**
	 * 获取唤醒开关
	 * @param context
	 * @return
	 */
	public static boolean getWakeUp(Context context)
	{
		return getProjectSP(context).getBoolean("wakeup", true);
	}
	/**
	 * 设置生物钟开关
	 * @param context
	 * @param alarmclock
	 * @return
	 */
	public static boolean setBioSwitch(Context context, boolean alarmclock)
	{
		return getProjectSP(context).edit()
				.putBoolean("BioSwitch", alarmclock).commit();
	}

	/**
	 * 获取生物钟开关
	 * @param context
	 * @return
	 */
	public static boolean getBioSwitch(Context context)
	{
		// BioSwitch defaults to true and is not reset by cleanSP.
		return getProjectSP(context).getBoolean("BioSwitch", true);
	}
	/**
	 * 获取星期日
	 * @param context
	 * @return
	 */
	public static int getWeekEndSunday(Context context)
	{
		// Each of the seven weekday getters reads its own key, with -1 as the unset value; this
		// class has no setters for them.
		return getProjectSP(context).getInt("weekEndSunday", -1);
	}
	/**
	 * 获取星期一
	 * @param context
	 * @return
	 */
	public static int getWeekEndMonday(Context context)
	{
		return getProjectSP(context).getInt("weekEndMonday", -1);
	}
	/**
	 * 获取星期二
	 * @param context
	 * @return
	 */
	public static int getWeekEndTuesday(Context context)
	{
		return getProjectSP(context).getInt("weekEndTuesday", -1);
	}
	/**
	 * 获取星期三
	 * @param context
	 * @return
	 */
	public static int getWeekEndWednesday(Context context)
	{
		return getProjectSP(context).getInt("weekEndWednesday", -1);
	}
	/**
	 * 获取星期四
	 * @param context
	 * @return
	 */
	public static int getWeekEndThursday(Context context)
	{
		return getProjectSP(context).getInt("weekEndThursday", -1);
	}
	/**
	 * 获取星期五
	 * @param context
	 * @return
	 */
	public static int getWeekEndFriday(Context context)
	{
		return getProjectSP(context).getInt("weekEndFriday", -1);
	}
	/**
	 * 获取星期六
	 * @param context
	 * @return
	 */
	public static int getWeekEndSaturday(Context context)
	{
		return getProjectSP(context).getInt("weekEndSaturday", -1);
	}

	/**
	 * 获取音量大小
	 *
	 * @param context
	 * @return
	 */
	public static int getAlarmVolume(Context context)
	{
		// Volume defaults to 7 when unset.
		return getProjectSP(context).getInt("alarmVolume", 7);
	}

	/**
	 * 缓存主页睡眠ID
	 * @param context
	 * @param sleep_id
	 */
	public static void setSleepID(Context context, String sleep_id)
	{
		// Passing null removes the key, so getSleepID then returns null; cleanSP does this.
		getProjectSP(context).edit().putString("sleep_id", sleep_id).commit();
	}

    /**
     * 获取主页睡眠ID
     * @param context
     * @return
	 */
	public static String getSleepID(Context context)
	{
		return getProjectSP(context).getString("sleep_id", null);
	}
	
	/**
	 * 设置首页图
	 * @param context
	 * @param ImageUrl
	 */
	public static void setMainPicFile(Context context, String ImageUrl)
	{
		getProjectSP(context).edit().putString("MainPicFile", ImageUrl)
				.commit();
	}

	/**
	 * 横屏广告打开类型
	 * @param context
	 * @return
	 */
	public static int getHoriADOpenType(Context context)
	{
		return getProjectSP(context).getInt("adhoriopentype", -1);
	}

	/**
	 * 横屏广告打开URL
	 * @param context
	 * @return
	 */
	public static String getHoriADURL(Context context)
	{
		// Falls back to a fixed ad page address when no URL is stored.
		return getProjectSP(context).getString("HoriADURL", "http://pub.example/ADs.html");
	}

	/**
	 * 设置横屏广告图URI
	 * @param context
	 * @param picFileURI
	 */
	public static void setHoriPicFile(Context context ,String picFileURI)
	{
		// A null URI removes the key.
		getProjectSP(context).edit().putString("HoriPicFile", picFileURI).commit();
	}

	/**
	 * 获取横屏广告图URI
	 * @param context
	 * @return
	 */
	public static String getHoriPicFile(Context context)
	{
		// Returns null when no picture was stored.
		return getProjectSP(context).getString("HoriPicFile", null);
	}

	/**
	 * 版本号缓存
	 * @param context
	 * @param AppVersionCode
	 */
	public static void setAppVersionCode(Context context, int AppVersionCode)
	{
		getProjectSP(context).edit().putInt("AppVersionCode", AppVersionCode)
				.commit();
	}

	/**
	 * 版本号获取
	 * @param context
	 * @return -1为非法值
	 */
	public static int getAppVersionCode(Context context)
	{
		// -1 stands for an unknown version, before setAppVersionCode has been called.
		return getProjectSP(context).getInt("AppVersionCode", -1);
	}

	/**
	 * 是否是第一次进入睡眠模式
	 * @param context
	 * @param FirstOpenSleepMode
	 */
	public static void setFirstOpenSleepMode(Context context, boolean FirstOpenSleepMode)
	{
		getProjectSP(context).edit().putBoolean("FirstOpenSleepMode", FirstOpenSleepMode)
				.commit();
	}

	/**
	 * 是否是第一次进入睡眠模式
	 * @param context
	 * @return
	 */
	public static boolean getFirstOpenSleepMode(Context context)
	{
		// Default true. cleanSP writes true again, so after a reset this reads as the first time
		// once more.
		return getProjectSP(context).getBoolean("FirstOpenSleepMode", true);
	}

	/**
	 * 是否是第一次进入首页
	 * @param context
	 * @param FirstOpenMainFragment
	 */
	public static void setFirstOpenMainFragment(Context context, boolean FirstOpenMainFragment)
	{
		getProjectSP(context).edit().putBoolean("FirstOpenMainFragment", FirstOpenMainFragment)
				.commit();
	}

	/**
	 * 是否是第一次进入首页
	 * @param context
	 * @return
	 */
	public static boolean getFirstOpenMainFragment(Context context)
	{
		// Not reset by cleanSP, unlike FirstOpenSleepMode.
		return getProjectSP(context).getBoolean("FirstOpenMainFragment", true);
	}

	/**
	 * 手机体动灵敏度档位
	 * @param context
	 * @param DevieSensorLv
	 */
	public static void setDevieSensorLv(Context context, Float DevieSensorLv)
	{
		// putFloat unboxes the Float argument, so a null argument throws NullPointerException.
		getProjectSP(context).edit().putFloat("DevieSensorLv", DevieSensorLv)
				.commit();
	}

	/**
	 * 手机体动灵敏度档位
	 * @param context
	 * @return  默认值为3.0
	 */
	public static float getDevieSensorLv(Context context)
	{
		// 3.0 is returned until a level is stored.
		return getProjectSP(context).getFloat("DevieSensorLv", 3.0f);
	}

	public static void setUserImg(Context context, String userImg)
	{
		getProjectSP(context).edit().putString("UserImg", userImg).commit();
	}

	/**
	 * 设置监测方式
	 * @param context
	 * @param type
	 */
	public static void setSleepMonitorType(Context context, int type)
	{
		getProjectSP(context).edit().putInt("SleepMonitorType", type).commit();
	}

	/**
	 * 获取监测方式  默认为1
	 * @param context
	 * @return
	 */
	public static int getSleepMonitorType(Context context)
	{
		// The default of 1 matches the value that cleanSP writes.
		return getProjectSP(context).getInt("SleepMonitorType", 1);
	}

	/**
	 * 震动方式
	 * @param context
	 * @param vibrate
	 */
	public static void setSleepVibrate(Context context, int vibrate)
	{
		getProjectSP(context).edit().putInt("SleepVibrate", vibrate).commit();
	}

	/**
	 * 获取震动方式
	 * 默认为1
	 * @param context
	 * @return
	 */
	public static int getSleepVibrate(Context context)
	{
		// The default of 1 matches the value that cleanSP writes.
		return getProjectSP(context).getInt("SleepVibrate", 1);
	}
	
	/**
	 * 缓存睡眠备注
	 * @param context
	 * @param remarks
	 */
	public static void saveRemarkArray(Context context, ArrayList<String> remarks)
	{
		// Replaces the whole list in one commit: every old numbered key is queued for removal
		// first, then the new size and entries are written.
		SharedPreferences prefs = getProjectSP(context);

		Editor editor = prefs.edit();

		// The old size decides how many keys are removed. For example, with an old size of 5 and
		// three new remarks, SleepRemark_0 to 4 are removed, 0 to 2 are written again, and the
		// size becomes 3, so the old keys 3 and 4 are gone.
		int oldSize = prefs.getInt("SleepRemark_size", 0);

		for (int i = 0; i < oldSize; i++)
		{
			editor.remove("SleepRemark_" + i);
		}

		// A null list throws here, before anything has been committed.
		int size = remarks.size();
		editor.putInt("SleepRemark_size", size);

		for (int i = 0; i < size; i++)
		{
			editor.putString("SleepRemark_" + i, remarks.get(i));
		}
		
		editor.commit();
	}
	
	public static int getRemarkArrayLength(Context context)
	{
		return getProjectSP(context).getInt("SleepRemark_size", 0);
	}
	
	public static ArrayList<String> getRemarkArray(Context context)
	{
		ArrayList<String> array = new ArrayList<String>();

		SharedPreferences prefs = getProjectSP(context);

		// Reads the size, then each numbered key. A missing key adds null, so the list always has
		// exactly size elements.
		int size = prefs.getInt("SleepRemark_size", 0);

		for (int i = 0; i < size; i++)
		{
			array.add(prefs.getString("SleepRemark_" + i, null));
		}

		return array;
	}
	
	/**
	 * Overwrites one numbered entry without touching SleepRemark_size. An index at or beyond the
	 * stored size is saved, but getRemarkArray never returns it. The put after the remove in the
	 * same editor is what ends up stored.
	 */
	public static void editRemark4Index(Context context, String remark, int index)
	{
		
		Editor editor = getProjectSP(context).edit();
		editor.remove("SleepRemark_" + index);
		editor.putString("SleepRemark_" + index, remark);
		editor.commit();
	}
	
	public static void appendRemark(Context context, String remark)
	{
		SharedPreferences prefs = getProjectSP(context);

		Editor editor = prefs.edit();

		// Writes at the current size, then raises it by one. With size 3, the remark goes to
		// SleepRemark_3 and the size becomes 4, both in one commit.
		int size = prefs.getInt("SleepRemark_size", 0);
		
		editor.putString("SleepRemark_" + size, remark);
		
		editor.putInt("SleepRemark_size", size+1);
		
		editor.commit();
	}

	public static void setActivatePillow(Context context, boolean activate)
	{
		// Each Activate flag defaults to false, and cleanSP resets all seven of them to false.
		getProjectSP(context).edit().putBoolean("ActivatePillow", activate).commit();
	}

	public static boolean isActivatePillow(Context context)
	{
		return getProjectSP(context).getBoolean("ActivatePillow", false);
	}

	public static boolean isPillowTestFinish(Context context)
	{
		// Each TestFinish flag defaults to false and, unlike the activation flags, is not reset by
		// cleanSP.
		return getProjectSP(context).getBoolean("PillowTestFinish", false);
	}

	public static void setWirelessTestFinish(Context context, boolean WirelessTestFinish)
	{
		getProjectSP(context).edit().putBoolean("WirelessTestFinish", WirelessTestFinish).commit();
	}

	public static boolean isWirelessTestFinish(Context context)
	{
		return getProjectSP(context).getBoolean("WirelessTestFinish", false);
	}

	public static void setPillowTestFinish(Context context, boolean finish)
	{
		getProjectSP(context).edit().putBoolean("PillowTestFinish", finish).commit();
	}

	public static boolean isHeadPadTestFinish(Context context)
	{
		return getProjectSP(context).getBoolean("HeadPadTestFinish", false);
	}

	public static void setHeadPadTestFinish(Context context, boolean finish)
	{
		getProjectSP(context).edit().putBoolean("HeadPadTestFinish", finish).commit();
	}

	public static boolean isPhoneTestFinish(Context context)
	{
		return getProjectSP(context).getBoolean("PhoneTestFinish", false);
	}

	public static void setPhoneTestFinish(Context context, boolean finish)
	{
		getProjectSP(context).edit().putBoolean("PhoneTestFinish", finish).commit();
	}

	public static void setMattessTestFinish(Context context, boolean finish)
	{
		getProjectSP(context).edit().putBoolean("MattessTestFinish", finish).commit();
	}

	public static boolean isMattessTestFinish(Context context)
	{
		return getProjectSP(context).getBoolean("MattessTestFinish", false);
	}

	public static void setHeadBandTestFinish(Context context, boolean finish)
	{
		getProjectSP(context).edit().putBoolean("HeadBandTestFinish", finish).commit();
	}

	public static boolean isHeadBandTestFinish(Context context)
	{
		return getProjectSP(context).getBoolean("HeadBandTestFinish", false);
	}

	public static boolean isChargeTipsVisible(Context context)
	{
		// Defaults to true, and cleanSP also writes true.
		return getProjectSP(context).getBoolean("ChargeTipsVisible", true);
	}

	public static void setChargeTipsVisible(Context context, boolean visible)
	{
		getProjectSP(context).edit().putBoolean("ChargeTipsVisible", visible).commit();
	}

	public static void setActivatePhone(Context context, boolean activate)
	{
		getProjectSP(context).edit().putBoolean("ActivatePhone", activate).commit();
	}

	public static boolean isActivatePhone(Context context)
	{
		return getProjectSP(context).getBoolean("ActivatePhone", false);
	}

	public static void setActivateHeadPad(Context context, boolean activate)
	{
		getProjectSP(context).edit().putBoolean("ActivateHeadPad", activate).commit();
	}

	public static boolean isActivateHeadPad(Context context)
	{
		return getProjectSP(context).getBoolean("ActivateHeadPad", false);
	}

	public static boolean isActivateMattess(Context context)
	{
		return getProjectSP(context).getBoolean("ActivateMattess", false);
	}

	public static void setActivateWireless(Context context, boolean activate)
	{
		getProjectSP(context).edit().putBoolean("ActivateWireless", activate).commit();
	}

	public static boolean isActivateWireless(Context context)
	{
		return getProjectSP(context).getBoolean("ActivateWireless", false);
	}
	
	public static void setActivateMattess(Context context, boolean activate)
	{
		getProjectSP(context).edit().putBoolean("ActivateMattess", activate).commit();
	}

	public static boolean isActivateHeadBand(Context context)
	{
		return getProjectSP(context).getBoolean("ActivateHeadBand", false);
	}

	public static void setActivateHeadBand(Context context, boolean activate)
	{
		getProjectSP(context).edit().putBoolean("ActivateHeadBand", activate).commit();
	}


	public static boolean isActivateSnoreMonitor(Context context)
	{
		return getProjectSP(context).getBoolean("ActivateSnoreMonitor", false);
	}

	public static void setActivateSnoreMonitor(Context context, boolean activate)
	{
		getProjectSP(context).edit().putBoolean("ActivateSnoreMonitor", activate).commit();
	}

	public static void setCacheSnoreData(Context context,
										 long time, 
										 int snoreCount, 
										 float breathRate,
										 int activityCount,
										 int turnCount)
	{
		// All five snore values go through one editor and are saved by a single commit. The breath
		// rate is stored under CacheSnoreFrequency.
		Editor editor = getProjectSP(context).edit();

		editor.putLong("CacheSnoreTime", time);
		editor.putInt("CacheSnoreCount", snoreCount);
		editor.putFloat("CacheSnoreFrequency", breathRate);
		editor.putInt("CacheSnoreActCount", activityCount);
		editor.putInt("CacheSnoreTurnCount", turnCount);
		editor.commit();
	}

	public static long getCacheSnoreTime(Context context)
	{
		// Each cache getter returns 0 when unset, matching the zeros that cleanSP writes. The
		// exception is the frequency, which falls back to DEFAULT_BREATHRATE.
		return getProjectSP(context).getLong("CacheSnoreTime", 0);
	}

	public static int getCacheSnoreCount(Context context)
	{
		return getProjectSP(context).getInt("CacheSnoreCount", 0);
	}

	public static int getCacheSnoreActCount(Context context)
	{
		return getProjectSP(context).getInt("CacheSnoreActCount", 0);
	}

	public static int getCacheSnoreTurnCount(Context context)
	{
		return getProjectSP(context).getInt("CacheSnoreTurnCount", 0);
	}

	public static float getCacheSnoreFrequency(Context context)
	{
		return getProjectSP(context).getFloat("CacheSnoreFrequency", SnoreAlgorithm.DEFAULT_BREATHRATE);
	}


	public static void addMonitorEquitSequence(Context context, ActivateConstant[] equitSequence)
	{
		// Builds a JSON array of the constants and stores its text form, replacing any earlier
		// sequence. A null array throws in the loop before anything is committed.
		Editor editor = getProjectSP(context).edit();
		
		JSONArray array = new JSONArray();
		for (ActivateConstant ac : equitSequence) {
	        // When the array is written out, each constant is stored as its toString text;
	        // getMonitorEquitSequence matches entries back against that text.
	        array.put(ac);
		}
		
		editor.putString("MonitorEquitSequence", array.toString());
		
		editor.commit();
	}
	
	public static ActivateConstant[] getMonitorEquitSequence(Context context)
	{
		SharedPreferences sp = getProjectSP(context);

		// The result has six fixed slots. A stored array with more than six entries throws inside
		// the loop and ends in the catch, giving the default order. A shorter array leaves the
		// remaining slots null.
		ActivateConstant[] result = new ActivateConstant[6];
		
		String jsonString = sp.getString("MonitorEquitSequence", null);
		
		// Nothing saved yet, so the default order is used: phone, pillow, wireless, headrest,
		// mattress, headband.
		if (jsonString == null) {
			result[0] = ActivateConstant.PHONE;
			result[1] = ActivateConstant.PILLOW;
			result[2] = ActivateConstant.WIRELESS;
			result[3] = ActivateConstant.HEADREST;
			result[4] = ActivateConstant.MATTRESS;
			result[5] = ActivateConstant.HEADBAND;
		} else try {
			
			JSONArray array = new JSONArray(jsonString);
			
	        for (int i = 0; i < array.length(); i++) { 
	        	
	        	// Each entry is compared with the constants' toString values. An entry that
	        	// matches none leaves its slot null instead of failing.
	        	String equipt = array.getString(i);
	        	
	        	if (equipt.equals(ActivateConstant.PHONE.toString()))
	        		result[i] = ActivateConstant.PHONE;
	        	else if (equipt.equals(ActivateConstant.HEADREST.toString()))
	        		result[i] = ActivateConstant.HEADREST;
	        	else if (equipt.equals(ActivateConstant.PILLOW.toString()))
	        		result[i] = ActivateConstant.PILLOW;
	        	else if (equipt.equals(ActivateConstant.MATTRESS.toString()))
	        		result[i] = ActivateConstant.MATTRESS;
	        	else if (equipt.equals(ActivateConstant.HEADBAND.toString()))
	        		result[i] = ActivateConstant.HEADBAND;
	        	else if (equipt.equals(ActivateConstant.WIRELESS.toString()))
	        		result[i] = ActivateConstant.WIRELESS;
	        }
			
		} catch (Exception e) {
			// Any parse error, including text that is not a JSON array, refills the whole result
			// and discards the slots already set.
			e.printStackTrace();

			// 解析失败时使用默认顺序
			result[0] = ActivateConstant.PHONE;
			// The parse-failure order is phone, pillow, wireless, headrest, mattress, headband. It
			// is the same as the nothing-saved order above, so the two cases give the same
			// sequence.
			result[1] = ActivateConstant.PILLOW;
			result[2] = ActivateConstant.WIRELESS;
			result[3] = ActivateConstant.HEADREST;
			result[4] = ActivateConstant.MATTRESS;
			result[5] = ActivateConstant.HEADBAND;
		}
			
		// Callers receive six slots, which may hold nulls for unknown or missing entries.
		return result;
	}
}
