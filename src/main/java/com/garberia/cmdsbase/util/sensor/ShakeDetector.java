/*
 * Turns accelerometer events into movement records for one sleep session, on top of the level
 * handling in SensorSleep. Each event's level goes through sumAct into running window totals,
 * which the periodic notifyInsertBy2minData writes as a detail row and then resets. The first of
 * those calls also writes the session summary row, and inside the smart-alarm window a call may
 * broadcast a wake-up. notifyInsertByStop closes the session with a scaled partial row, written
 * only if SameMin() was called after the last periodic save, and stores the turn count. The
 * session ID, alarm time and wake window are read from shared preferences once, when the object is
 * built.
 */
package com.garberia.cmdsbase.util.sensor;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.alarm.SleepAlarm;
import com.garberia.cmdsbase.util.config.Config;
import com.garberia.cmdsbase.util.constant.Constant;
import com.garberia.cmdsbase.util.dao.ifcImpl.MendaleSleepAllIfcImpl;
import com.garberia.cmdsbase.util.dao.ifcImpl.MendaleSleepIfcImpl;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.data.StringUtill;
import com.garberia.cmdsbase.util.entity.Medix_Pub_Sync_Sleep;
import com.garberia.cmdsbase.util.entity.Medix_Pub_Sync_SleepDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ShakeDetector extends SensorSleep {

    private static final String TAG = "ShakeDetector";

    private Context mContext;

    private ArrayList<OnShakeListener> mListeners;

    private MendaleSleepAllIfcImpl allIfc;

    /**
     * Session key read from preferences in init; it goes on every summary and detail row.
     */
    private String ID = null;

    /**
     * Stays true until the first periodic save writes the summary row, so that row is written
     * once.
     */
    private boolean isID = true;

    /**
     * Sample count of the last full window, used by notifyInsertByStop to scale a shorter final
     * window.
     */
    private int LastRate = 0;

    /**
     * Set false by SameMin() and back to true by each periodic save; false means samples are
     * pending for the final row.
     */
    private boolean SameMin = true;

    private double Threshold;

    public int actCount = 0;

    private boolean isSmartAlarm = false;

    private int alarmhour;

    private int alarmminute;

    private int range;

    /**
     * Stays null unless init found a nonzero wake window, so it also tells notifyInsertBy2minData
     * whether the smart alarm applies.
     */
    private Calendar c = null;

    /**
     * Set once the alarm broadcast has gone out, so a session wakes the user at most once.
     */
    private boolean iscan = false;

    private Date date;

    private String StartTime;

    private Config config;

    private MendaleSleepIfcImpl mifc;

    private boolean first = true;

    public interface OnShakeListener {
        public void onShake(float lv);
    }

    public ShakeDetector(Context mContext, Config config) {
        super(mContext);

        this.mContext = mContext;
        mSensorManager = (SensorManager) mContext
                .getSystemService(Context.SENSOR_SERVICE);
        mListeners = new ArrayList<ShakeDetector.OnShakeListener>();
        mifc = new MendaleSleepIfcImpl(this.mContext);
        allIfc = new MendaleSleepAllIfcImpl(this.mContext);
        StartTime = StringUtill.getRecordTime();
        this.config = config;
        init();
    }

    /**
     * Runs from the constructor, so the smart-alarm settings are fixed for the detector's
     * lifetime. An alarm that is switched off disables the smart alarm even when the alarm-clock
     * preference is on.
     */
    private void init() {

        ID = SharedPreferencesUtil.getSleepID(mContext);
        isSmartAlarm = SharedPreferencesUtil.getAlarmClock(mContext);
        if (SharedPreferencesUtil.isAlarmOpen(mContext) == false)
            isSmartAlarm = false;
        alarmhour = SharedPreferencesUtil.getHour(context);
        alarmminute = SharedPreferencesUtil.getMinute(context);
        SleepAlarm sa = new SleepAlarm();
        range = sa.iswakeUp(context);
        if (range != 0) {
            // move the alarm time earlier by the wake-up window
            c = Calendar.getInstance();
            // Only the hour and minute are read back, so the dummy date does not matter.
            // Subtraction wraps past midnight: alarm 00:10 with a range of 30 gives 23:40.
            c.set(0, 0, 0, alarmhour, alarmminute);
            c.add(Calendar.MINUTE, -range);
            alarmhour = c.get(Calendar.HOUR_OF_DAY);
            alarmminute = c.get(Calendar.MINUTE);
        }
        Log.v(TAG, "alarmhour::" + alarmhour);
        Log.v(TAG, "alarmminute::" + alarmminute);
    }

    /**
     * 设置加速度计的变化监听器
     * 
     * @param listener
     *            回调listener
     */
    public void registerOnShakeListener(OnShakeListener listener) {
        // Duplicates are ignored, so a listener is called once per notification.
        if (mListeners.contains(listener)) {
            return;
        }
        mListeners.add(listener);
    }

    /**
     * 删除加速度计的变化监听
     */
    public void unregisterOnShakeListener(OnShakeListener listener) {
        mListeners.remove(listener);
    }

    /**
     * 准确度发生变化的响应函数
     */
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.v("jiaozun", "accuracy::准确度::" + accuracy);
    }

    /**
     * 三个方向的加速度发生变化的响应函数
     */
    public void onSensorChanged(SensorEvent event) {
        // The superclass handles the event first; sumAct then receives its current lv value.
        super.onSensorChanged(event);
        sumAct(lv);
    }

    public String getSleepID() {
        return ID;
    }

    /**
     * 
     * 计算睡眠质量
     */
    public void sumAct(int timerLv) {
        // Levels below defLv are dropped. Accepted levels add their weighted value and one sample.
        // Float division keeps the fraction: a sum of 10 over 4 samples gives 2.5.
        if (timerLv >= defLv) {
    		sSum = sSum + timerLv * cCompare;
            sSize++;
    		sAvg = sSum / (Float.valueOf(sSize));
            Log.d("test", "累计::次数::" + sSize + "::累计::" + sSum	+ "::平均值::" + sAvg);
        }
    }

    /**
     * 停止的时候保存数据库
     */
    public void notifyInsertByStop() {

        if (SameMin == false) {
            Medix_Pub_Sync_SleepDetail m = new Medix_Pub_Sync_SleepDetail();
            m.setMemberID(config.getMemberId());
            m.setSleepID(ID);
            m.setSampleCount(LastRate);// 采样次数
            m.setActCount(atcCount5);// 活动次数
            m.setTurnCount(0);
    		// This scales a partial window's sum up to the previous full window's sample count.
    		// With sSum 60 over 30 samples and LastRate 120, it stores 240; with no sample, 0.
    		m.setSleepQuality(sSize == 0 ? 0 : sSum * LastRate / sSize);
            m.setSleepDetailID(StringUtill.getTimeNameSql());
            Log.v("insert", "采样时间：：" + StringUtill.getRecordTime() + "::睡眠质量::"+ sSum + "::采样频率::" + sSize);
            mifc.insert(m);

        }
        // The night's turn-overs are its strongest movements, levels 7 and 8.
        allIfc.updateTurnCount(ID, config.getMemberId(), atcCount7);
        // Runs after the partial row is saved.
        calcDevieLv();
    }


    /**
     * 2分钟保存一次数据
     */
    public void notifyInsertBy2minData() {
        // The remark joins the saved remark strings with spaces. It falls back to the default text
        // when remarks are off or no list exists.
        if (isID == true) {
            String rem;
            rem = context.getResources().getString(R.string.remark_none);
            if (SharedPreferencesUtil.getRemark(mContext) == true) {
                if (Constant.REMARK_STRING != null) {
                    for (int i = 0; i < Constant.REMARK_STRING.size(); i++) {
                        if (i == 0) {
                            rem = Constant.REMARK_STRING.get(i);
                        } else
                            rem = rem + " " + Constant.REMARK_STRING.get(i);
                    }
                }
            }
            Log.v(TAG, "notifyInsertBy2minData::remark::" + rem);
            Log.v("notifyInsertBy2minData", "Medix_Pub_Sync_Sleep::start");
            Medix_Pub_Sync_Sleep m = new Medix_Pub_Sync_Sleep();
            m.setMemberID(config.getMemberId());
            m.setSleepID(ID);
            m.setSleepScore(0);
            m.setInBedTime(0);
            m.setRemark(rem);
            m.setWakeupState(-1);
            m.setStartDate(StartTime);
            // The end date is set to the start time here.
            m.setEndDate(StartTime);
            m.setQqHealth(0);
            m.setDeviceName(Build.MODEL);
            m.setSourceType(1);
            allIfc.insertorupdate(m);
            isID = false;
            Constant.SLEEP_ID = ID;
            Log.v("notifyInsertBy2minData", "Medix_Pub_Sync_Sleep::end");
        }

        Medix_Pub_Sync_SleepDetail m = new Medix_Pub_Sync_SleepDetail();

        m.setMemberID(config.getMemberId());
        m.setSleepID(ID);
        m.setSampleCount(sSize);// 采样次数
        m.setActCount(0);// 活动次数
        m.setTurnCount(0);
        m.setSleepQuality(sSum);
        m.setSleepDetailID(StringUtill.getTimeNameSql());
        // Kept before the reset below, so a final partial window can be scaled against this
        // window's count.
        LastRate = sSize;
        Log.v("insert", "采样时间：：" + StringUtill.getRecordTime() + "::睡眠质量::"
                + sSum + "::采样频率::" + sSize);

        mifc.insert(m);

        SameMin = true;
        if (isSmartAlarm == true && iscan == false && c != null) {
            c = Calendar.getInstance();
            // Minutes elapsed since the shifted alarm time, taken modulo a day. With a 7:00 alarm
            // and range 30, the start is 6:30, so 6:45 gives 15 and passes. 7:01 gives 31 and
            // fails, and 6:29 gives 1439 and fails.
            if ((c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)
                    - (alarmhour * 60 + alarmminute) + 1440) % 1440 <= range) {
                if (Constant.IS_TODAY_ALARM_CLOCK == true) {
                    // 查询数据库清醒活动等级状态，
                    List<Medix_Pub_Sync_SleepDetail> list = mifc.findAll(ID,
                            config.getMemberId());
                    SleepAlgorithm msa = new SleepAlgorithm();
                    Log.v("aaaa","阀值是：：" + Threshold + "::sSum::" + sSum);
                    // The decision comes from every stored detail row of this session, including
                    // the row just inserted.
                    if (msa.canWakeUp(list)==true){
                        sendAlarm();
                        iscan = true;
                    }
                }
            }
        }
        calcDevieLv();
        // The totals are cleared only after the row, the wake check and calcDevieLv have used
        // them, so each window starts from zero.
        sSum = 0;
        sSize = 0;

    }

    /**
     * 发送闹钟广播
     */
    private void sendAlarm() {
        Log.d(TAG, "sendAlarm");
        Intent intent = new Intent();
        // Implicit broadcast with no extras; any receiver registered for this action handles the
        // wake-up.
        intent.setAction("com.garberia.cmdsbase.callAlarmReceiver");
        context.sendBroadcast(intent);
    }

    /**
     * 通知监听器
     */
    private void notifyListeners(float lv) {
        for (OnShakeListener listener : mListeners) {
            listener.onShake(lv);
        }
    }

    /**
     * Marks that samples arrived after the last periodic save, so notifyInsertByStop writes them.
     */
    public void SameMin() {
        SameMin = false;
    }

    /**
     * Compares at minute precision and returns true only when s1 is strictly later, e.g. 08:05
     * against 08:04 on the same day. Equal times, earlier times and unparsable input all return
     * false; parse errors are only printed.
     */
    public boolean CompareDate(String s1, String s2) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date dt1;
        try {
            dt1 = sdf.parse(s1);
            Date dt2 = sdf.parse(s2);
            if (dt1.getTime() > dt2.getTime()) {
                return true;
            } else if (dt1.getTime() < dt2.getTime()) {
                return false;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
