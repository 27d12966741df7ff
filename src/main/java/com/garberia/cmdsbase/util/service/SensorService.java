/*
 * Keeps sleep monitoring running as a foreground service and rings the wake-up alarm when
 * monitoring ends. When it is created it holds a partial wake lock, adds a 1x1 overlay window and
 * posts a notification. It also works out the alarm time once from stored preferences. Each start
 * command starts either a MovementMonitor or the shared SnoreMonitor, chosen by the stored monitor
 * type. A minute-tick receiver compares the clock with alarmTime, and broadcast and timer events
 * are all routed through sendMsg to one Handler, which starts ringing or vibration, the call
 * listener and the lock screen. onDestroy stops the sound, vibration, alarms, listeners,
 * receivers, wake lock, monitors, overlay and notification.
 */
package com.garberia.cmdsbase.util.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.garberia.cmdsbase.LockActivity_new;
import com.garberia.cmdsbase.MainActivity;
import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.fragment.MainFragment;
import com.garberia.cmdsbase.util.alarm.AlarmHelper;
import com.garberia.cmdsbase.util.alarm.AudioAlarmMusicPlayer;
import com.garberia.cmdsbase.util.alarm.SleepAlarm;
import com.garberia.cmdsbase.util.config.Config;
import com.garberia.cmdsbase.util.constant.Constant;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.sensor.MovementMonitor;
import com.garberia.cmdsbase.util.snore.SnoreMonitor;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;

public class SensorService extends Service {
    private final String TAG = "SensorService";
    private Config config;
    /**
     * 唤醒锁，设置后台运行时cpu一直运行
     **/
    private PowerManager.WakeLock wakeLock;

    /**
     * Set to the service itself in init; the receivers, timers and the handler all use this field
     * rather than their own context arguments.
     */
    private Context context;
    /**
     * Loaded in init and again in initAlarm; -1 means no stored choice, and playAlarmRing then
     * falls back to type 5 (built-in sounds) and sound 1.
     */
    private int soundType;
    private int soundID;

    private AudioAlarmMusicPlayer audioAlarmMusicPlayer;
    private Vibrator vibrator;//震动
    /**
     * handler
     **/
    private Handler handler;

    private final String ALARM_FILTER = "com.garberia.cmdsbase.callAlarmReceiver";//闹钟广播intentfilter
    private final String CLOSE_ALARM_FILTER = "com.garberia.cmdsbase.closeAlarm";//关闭闹钟广播intentfilter
    private final String NAP_ALARM_FILTER = "com.garberia.cmdsbase.nap";//启动智能小憩

    private final int HANDLER_ALARM_LOUD = 1;//闹钟响铃
    private final int HANDLER_NAP = 2;

    private BroadcastReceiver phoneTimeChangeReceiver = null;
    private BroadcastReceiver alarmReciver = null;

    private MovementMonitor mMovementMonitor = null;

    private SnoreMonitor snoreMonitor;

    /**
     * Flipped on every minute tick while a MovementMonitor exists, so notifyInsertBy2minData runs
     * on every second tick (once per two minutes) and SameMin runs on the ticks in between.
     */
    private boolean iscan = false;
    public boolean isToady = false;
    private Calendar c;

    ///////////////////////浮动//////
    private FrameLayout floatLayout;
    private WindowManager windowManager;
    private WindowManager.LayoutParams floatLayoutParams;
    /**
     * Guards the broadcast receiver: a ring broadcast is ignored while this is true, and a close
     * broadcast is ignored while it is false.
     */
    private boolean isAlarmLoud = false;//是否开启响铃
    private SleepAlarm sleepAlarm = null;

    private TelephonyManager telephonyManager = null;
    private MyPhoneStateListener phoneStateListener = null;
    private AlarmRingCountDown alarmRingCountDown;
    private SnapCountDown snapCountDown;
    private VibrateCountDown vibrateCountDown;
    /**
     * 上报使用时长
     **/
    private long startTime = 0;
    /**
     * Epoch milliseconds of the next ring, or 0 for none. It is set by initAlarm and setNapAlarm
     * and cleared when the ring message is handled, so the minute-tick check fires only once per
     * alarm.
     */
    private long alarmTime = 0;//闹钟响铃时间，1970
    /**
     * 智能小憩开启
     **/
    private int snoozeTime = 0;//小憩时长
    private int hour_sn = 0;
    private int minuite_sn = 0;

    /**
     * Minimum gap of 7 minutes (420,000 ms) between two biofeedback sound plays.
     */
    private long BIOFEEDBACK_WAIT = 7 * 60 * 1000;
    private long ONEHOUR = 1 * 60 * 60 * 1000;
    private long biofeedbackTime = 0;

    @Override
    public void onCreate() {
        // The order matters: init sets context and config, which the handler, receivers,
        // notification and initAlarm all read, and the handler must exist before any receiver can
        // call sendMsg.
        super.onCreate();
        init();
        initHandler();
        initReceiver();
        createFloatView();
        createNotification();
        initAlarm();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Stored monitor type: 1 starts motion sensing, 2 to 6 all share the SnoreMonitor path,
        // and any other value starts nothing. Because the intent is never read, a null intent from
        // a sticky restart is harmless.
        switch (SharedPreferencesUtil.getSleepMonitorType(context)) {
            case 1://手机传感器

                // Repeated start commands reuse the existing MovementMonitor instead of starting a
                // second one.
                if (mMovementMonitor == null) {
                    mMovementMonitor = new MovementMonitor();
                    mMovementMonitor.Start(this, config);
                }
                Log.e(TAG, "动作监测");
                break;
            case 2://手机麦克风
                // SnoreMonitor is obtained through getInstance with this service's handler, so
                // messages it sends to that handler reach initHandler's switch. It is started only
                // if not already running.
                snoreMonitor = SnoreMonitor.getInstance(context, handler);
                snoreMonitor.setSleepID(SharedPreferencesUtil.getSleepID(context));
                if (!snoreMonitor.isRunning()) {
                    snoreMonitor.start();
                    Log.e(TAG, "声音监测::1");
                }
                Log.e(TAG, "声音监测");
                break;
            case 3://蓝牙设备
            case 4:
            case 5:
            case 6:

                snoreMonitor = SnoreMonitor.getInstance(context, handler);

                snoreMonitor.setSleepID(SharedPreferencesUtil.getSleepID(context));

                if (!snoreMonitor.isRunning()) {
                    snoreMonitor.start();
                    Log.e(TAG, "蓝牙监测::1");
                }

                Log.e(TAG, "蓝牙监测");
                break;
        }

        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // recomputes the alarm from preferences.
        return START_STICKY;
    }

    private void init() {
        Log.v(TAG, "创建睡眠监测服务：：");
        startTime = System.currentTimeMillis();//上报使用时长的时间
        context = this;
        // The application object is cast to Config; it is used to reach the lock activity's
        // handler and is passed to the audio player.
        config = (Config) getApplicationContext();
        acquireWakeLock();//获取cpu唤醒锁
        isAlarmLoud = false;//不响铃
        audioAlarmMusicPlayer = new AudioAlarmMusicPlayer();

        soundType = SharedPreferencesUtil.getAlarmSoundType(context);
        soundID = SharedPreferencesUtil.getAlarmSoundID(context);
    }

    /**
     * 初始化所有handle
     */
    private void initHandler() {
        // The no-argument Handler binds to the looper of the thread that calls onCreate. As a
        // result, work requested from receivers and timers through sendMsg runs in order on that
        // thread.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Biofeedback prompt: plays only when monitoring has run between 1 and 6 hours
                    // and at least 7 minutes have passed since the last play. For example, at 2 h
                    // elapsed with the last play 5 minutes ago it is skipped; 8 minutes ago it
                    // plays and the time is stored.
                    case 8886://生物反馈提示
                        if (System.currentTimeMillis() - startTime > ONEHOUR && System.currentTimeMillis() - startTime < ONEHOUR * 6 && System.currentTimeMillis() - biofeedbackTime > BIOFEEDBACK_WAIT) {
                            biofeedbackTime = System.currentTimeMillis();
                            audioAlarmMusicPlayer.LargerPlay2(context, "biofeekback.mp3", config);
                        }
                        break;
                    case HANDLER_ALARM_LOUD:
                        // Clearing alarmTime first stops the minute-tick receiver from sending the
                        // ring message again on the next tick.
                        alarmTime = 0;

                        // Vibrate setting 1 or 3 means ring first; 1 also vibrates for a minute
                        // after the ring timer ends (see AlarmRingCountDown), while 3 does not.
                        // Any other value skips the sound and vibrates for 2 minutes.
                        if (SharedPreferencesUtil.getSleepVibrate(context) == 1 || SharedPreferencesUtil.getSleepVibrate(context) == 3) {
                            playAlarmRing();//播放音频
                        } else {
                            vibrateCountDown = new VibrateCountDown(2 * 60 * 1000, 1000);
                            vibrateCountDown.start();//震动
                        }
                        setTelephoneListener();//开始监听电话
                        isAlarmLoud = true;
                        // Opens the lock screen with StartAlarm set; NEW_TASK is needed because
                        // the activity is launched from a service context.
                        Intent i = new Intent(context, LockActivity_new.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("StartAlarm", true);
                        startActivity(i);//打开锁屏界面

                        break;
                    case HANDLER_NAP:
                        // Snooze: the current alarm is cancelled before the nap alarm is set, so
                        // only the nap alarm remains registered.
                        closeAlarm();//取消闹钟
                        setNapAlarm();//设置智能小憩的闹钟
                        break;
                }
            }
        };
    }

    /**
     * 播放音频
     */
    private void playAlarmRing() {
        // Does nothing if the player is already playing, so a repeated ring message does not
        // restart the sound or the ring timer.
        if (!audioAlarmMusicPlayer.isPlaying()) {
            Log.i(TAG, "soundID=" + soundID);
            Log.i(TAG, "soundType=" + soundType);
            // Stored -1 means unset; the defaults pick the built-in sounds and the first of them.
            if (soundType == -1) {
                soundType = 5;
            }
            if (soundID == -1) {
                soundID = 1;
            }
            if (soundType == 5) { //音频文件在内置的资源文件中
                int tmpSoundID = 0;
                // isSelectMusic records which source is used so stopAlarmRing later knows how to
                // stop it: 0 for the built-in player, 1 for the music service.
                SleepAlarm.isSelectMusic = 0;
                closeAlarmRingCountDown();
                Log.v(TAG, "播放默认音频。。");
                // SleepAlarm.playtime is in minutes; for example, 3 gives a 180,000 ms ring timer
                // that ticks each second.
                SleepAlarm.playcurrentTime = SleepAlarm.playtime * 60 * 1000;
                setAlarmRingCountDown(SleepAlarm.playcurrentTime, 1000);
                String[] soundPaths = new String[]{"ajianyue", "amuqin", "aniaoming", "aqingkuai",
                        "ashuqin", "atianmeilingsheng"};
                // Maps the stored ID to an array index: ID 1 gives index 0 ("ajianyue"), ID 3
                // gives index 2, and ID 0 also gives index 0.
                if (soundID != -1) {//soundID对应soundPaths下标
                    if (soundID == 0) {
                        tmpSoundID = soundID;
                    } else {
                        tmpSoundID = soundID - 1;
                    }
                }
                Log.v("test", "soundID::" + tmpSoundID);

                try {
                    audioAlarmMusicPlayer.LargerPlay(context, soundPaths[tmpSoundID] + ".mp3", config);
                } catch (Exception e) {
                    SleepAlarm.isSelectMusic = 1;
                    closeAlarmRingCountDown();
                    Log.v(TAG, "播放SD卡音频。。");
                    SleepAlarm.playcurrentTime = SleepAlarm.playtime * 60 * 1000;
                    setAlarmRingCountDown(SleepAlarm.playcurrentTime, 1000);
                    Cursor mCursor = context.getContentResolver().query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                            BaseColumns._ID + "='" + (tmpSoundID + 1) + "'", null, "title asc");
                    // If no media row matches, nothing plays, but the ring timer started above
                    // still runs to its end.
                    if (mCursor != null && mCursor.getCount() > 0) {
                        mCursor.moveToFirst();
                        String path = mCursor.getString(mCursor
                                .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                        audioAlarmMusicPlayer.playSDMusic2(path, context);

                    }
                    if (mCursor != null) {
                        mCursor.close();
                    }
                }
            } else {//音频文件需从sd卡中获取
                // Any non-default type means soundID is a media store _ID; the file path is read
                // from its DATA column and handed to the player.
                SleepAlarm.isSelectMusic = 1;
                closeAlarmRingCountDown();
                Log.v(TAG, "播放SD卡音频。。");
                SleepAlarm.playcurrentTime = SleepAlarm.playtime * 60 * 1000;
                setAlarmRingCountDown(SleepAlarm.playcurrentTime, 1000);
                Cursor mCursor = context.getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                        BaseColumns._ID + "='" + (soundID) + "'", null, "title asc");
                if (mCursor != null && mCursor.getCount() > 0) {
                    mCursor.moveToFirst();
                    String path = mCursor.getString(mCursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    audioAlarmMusicPlayer.playSDMusic2(path, context);

                }
                if (mCursor != null) {
                    mCursor.close();
                }
            }
        }
    }

    /**
     * 停止播放音乐
     */
    private void stopAlarmRing() {
        // The ring timer is cancelled first so its onFinish cannot stop the sound again or start
        // the follow-up vibration.
        closeAlarmRingCountDown();
        if (SleepAlarm.isSelectMusic == 0) {
            Log.d(TAG, "stopAlarmRing type 1");
            if (audioAlarmMusicPlayer != null) {
                audioAlarmMusicPlayer.stopMusic(context);
            }
        } else {
            Log.d(TAG, "stopAlarmRing type 2");

            //关闭音乐服务
            Intent intent = new Intent();
            //对应其action
            intent.setAction("com.garberia.cmdsbase.media.MUSIC_SERVICE");
            //将自己的包名作为参数传入
            intent.setPackage(context.getPackageName());
            // Stops the music service by action, limited to this package; the extra travels with
            // the stop intent.
            intent.putExtra("tor", false);
            //将服务关闭
            this.stopService(intent);
        }
    }

    private void initAlarm() {
        // The alarm time is computed whenever either the normal alarm or smart nap is enabled;
        // otherwise alarmTime is 0 and the minute tick never rings.
        boolean isAlarmOpen = SharedPreferencesUtil.isAlarmOpen(context);//闹钟
        boolean isNapModeOpen = SharedPreferencesUtil.isNapModeOpen(context);//智能小憩
        if (isAlarmOpen || isNapModeOpen) {
            Log.e(TAG, "Has Alarm");
            int hour = SharedPreferencesUtil.getHour(context);
            int minute = SharedPreferencesUtil.getMinute(context);
            soundType = SharedPreferencesUtil.getAlarmSoundType(context);
            soundID = SharedPreferencesUtil.getAlarmSoundID(context);

            sleepAlarm = new SleepAlarm();
            SleepAlarm.mAlarmHelper = new AlarmHelper(context);

            //进行闹钟响铃时间计算
            Calendar calSet = Calendar.getInstance();
            calSet.setTimeInMillis(System.currentTimeMillis());

            calSet.set(Calendar.HOUR_OF_DAY, hour);
            calSet.set(Calendar.MINUTE, minute);
            calSet.set(Calendar.SECOND, 0);
            calSet.set(Calendar.MILLISECOND, 0);

            if (calSet.getTimeInMillis() <= System.currentTimeMillis()) {
                System.out.println("时间在" + calSet.get(Calendar.HOUR_OF_DAY) + " : "
                        + intToString(calSet.get(Calendar.MINUTE)) + "闹钟启动");
                // A lenient Calendar normalises day 366 or 367 into the next year, so this also
                // works on the last day of the year.
                calSet.set(Calendar.DAY_OF_YEAR, calSet.get(Calendar.DAY_OF_YEAR) + 1);// 时间已经到过，设置为明天
            }
            alarmTime = calSet.getTimeInMillis();
            Log.d(TAG, "setAlarm is called!!");
            Log.d(TAG, "hour::" + SharedPreferencesUtil.getHour(context));
            Log.d(TAG, "hour::" + SharedPreferencesUtil.getMinute(context));

            calSet.clear();
            Calendar c = Calendar.getInstance();
            // Works out separately whether the ring falls today. A stored time equal to the
            // current minute counts as tomorrow, which matches the <= test above.
            if (c.get(Calendar.HOUR_OF_DAY) < SharedPreferencesUtil.getHour(context)) {
                Log.v(TAG, "闹铃是今天的：：");
                Constant.IS_TODAY_ALARM_CLOCK = true;
            } else if (c.get(Calendar.HOUR_OF_DAY) == SharedPreferencesUtil.getHour(context)) {

                if (c.get(Calendar.MINUTE) < SharedPreferencesUtil.getMinute(context)) {
                    Log.v(TAG, "闹铃是今天的：：");
                    Constant.IS_TODAY_ALARM_CLOCK = true;
                } else {
                    Log.v(TAG, "闹铃是明天的：：");
                    Constant.IS_TODAY_ALARM_CLOCK = false;
                }
            } else {
                Log.v(TAG, "闹铃是明天的：：");
                Constant.IS_TODAY_ALARM_CLOCK = false;
            }

        } else {
            Log.e(TAG, "No Alarm");
            alarmTime = 0;
        }
    }

    private void closeAlarm() {
        if (SleepAlarm.mAlarmHelper != null) {

            // Alarm id 32 matches the id setNapAlarm passes to openAlarm, so this cancels the nap
            // alarm as well. It is skipped if initAlarm never created the helper.
            SleepAlarm.mAlarmHelper.closeAlarm(32, "1", "1");

        }
        if (MainFragment.newInstance() != null) {
            MainFragment.newInstance().stopMusic();
        }
    }

    /**
     * 音乐播放定时器
     *
     * @param alarmCounttime
     * @param countDowninterval
     */
    private void setAlarmRingCountDown(long alarmCounttime, long countDowninterval) {
        // Each call replaces the field; callers run closeAlarmRingCountDown first so the old timer
        // is cancelled and not just dropped.
        alarmRingCountDown = new AlarmRingCountDown(alarmCounttime, countDowninterval);
        alarmRingCountDown.start();
    }

    private void closeAlarmRingCountDown() {
        if (alarmRingCountDown != null) {
            alarmRingCountDown.cancel();
            alarmRingCountDown = null;
        }
    }

    /**
     * 电话管理设置（有电话拨入则停止音乐）
     */
    private void setTelephoneListener(){
        // Removes any earlier listener first, so repeated rings do not leave several listeners
        // registered.
        closeTelephoneListener();
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new MyPhoneStateListener();
        telephonyManager.listen(phoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * 关闭监听
     */
    private void closeTelephoneListener(){
        // Only phoneStateListener is cleared; telephonyManager is kept and fetched again the next
        // time a listener is set.
        if (telephonyManager != null && phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener,
                    PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }
    }

    /**
     * 终止的时候进行上报使用睡眠监测小时数
     * @param startAlarmTime
     */
    private void umengSend(long startAlarmTime){
        // Converts elapsed milliseconds to hours, rounded half up to a whole number. For example,
        // 5,400,000 ms is 1.5 h, which is reported as "2" under MNT_TIME through MobclickAgent.
        double f = System.currentTimeMillis() - startAlarmTime;
        String valueS = Double.toString((f / (1000 * 60 * 60)));
        BigDecimal bd = new BigDecimal(valueS).setScale(0, BigDecimal.ROUND_HALF_UP);
        HashMap<String, String> mMap = new HashMap<String, String>();
        mMap.put("MNT_TIME", String.valueOf(bd.intValue()));
        MobclickAgent.onEvent(context, "MNT_TIME", mMap);
    }

    /**
     * 设置震动
     */
    private void openVibrator() {
        // Repeat index 2 means the first pass waits 500 ms and vibrates 1000 ms twice, and then
        // repeats the last wait/vibrate pair until cancelled.
        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        // 制定 停 开 停的 震动节奏
        long[] pattern = {500, 1000, 500, 1000};
        // 从下标2开始重复
        vibrator.vibrate(pattern, 2);
    }

    /**
     * 设置智能小憩的闹钟时间
     */
    private void setNapAlarm() {
        // Builds the nap ring time from the current clock plus snoozeTime minutes; the same value
        // becomes the AlarmHelper alarm, alarmTime and the nap countdown length.
        Calendar calSet1 = Calendar.getInstance();
        int minute = calSet1.get(Calendar.MINUTE);
        calSet1.setTimeInMillis(System.currentTimeMillis());
        snoozeTime = SleepAlarm.smartTime;
        Toast.makeText(context, "启动智能小睡,闹钟在5分钟后启动", Toast.LENGTH_LONG).show();
        long countDown = snoozeTime * 60 * 1000;

        hour_sn = calSet1.get(Calendar.HOUR_OF_DAY);
        minuite_sn = minute + snoozeTime;
        // Carries whole hours of the minute sum into the hour, wrapping at midnight. Example:
        // minute 50 plus 15 gives 65, so the result is hour+1, minute 5.
        if (minuite_sn >= 60) {
            hour_sn = (hour_sn + minuite_sn / 60) % 24;
            minuite_sn = minuite_sn % 60;
        }
        // A lenient Calendar carries minutes past 59 into the hour and day, so 23:50 plus 15
        // becomes 00:05 the next day.
        calSet1.set(Calendar.MINUTE, minute + snoozeTime);
        // Whichever comes first ends the nap. If the timer finishes, it sends the ring message. If
        // the minute tick reaches alarmTime first, it cancels this timer and then rings.
        snapCountDown = new SnapCountDown(countDown, 1 * 1000);
        snapCountDown.start();

        SleepAlarm.mAlarmHelper.openAlarm(32, "1", "1", calSet1.getTimeInMillis());
        alarmTime = calSet1.getTimeInMillis();
    }

    /**
     * 关闭震动
     */
    private void closeVibrator() {
        // Cancelling the countdown too means a phone call or the close broadcast ends vibration
        // for good, instead of a later tick starting it again.
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
        try {
            if (vibrateCountDown != null) {
                vibrateCountDown.cancel();
                vibrateCountDown = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initReceiver() {
        phoneTimeChangeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("TAG", "时间已经改变：：");
                String action = intent.getAction();
                Log.d("TAG", "action：：" + action);
                Log.d("SensorService", "time：：" + System.currentTimeMillis());
                Log.d("SensorService", "alarmTime：：" + alarmTime);
                // Rings once the clock reaches alarmTime. The check runs only when a tick
                // broadcast arrives, so the ring can be up to about a minute late.
                if (System.currentTimeMillis() >= alarmTime && alarmTime != 0) {
                    if (snapCountDown != null) {
                        snapCountDown.cancel();
                        snapCountDown = null;
                    }
                    sendMsg(HANDLER_ALARM_LOUD, null);
                }
                if (action.equals(Intent.ACTION_TIME_TICK)) {
                    if (mMovementMonitor != null) {
                        // When the alarm was set for tomorrow, the 00:00 tick turns it into
                        // today's alarm.
                        if (!Constant.IS_TODAY_ALARM_CLOCK) {
                            Log.v(TAG, "IS_TODAY_ALARM_CLOCK::" + Constant.IS_TODAY_ALARM_CLOCK);

                            c = Calendar.getInstance();

                            if (c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0) {
                                Constant.IS_TODAY_ALARM_CLOCK = true;
                            }
                        }
                        if (iscan) {

                            mMovementMonitor.notifyInsertBy2minData();
                            iscan = false;
                        } else {
                            iscan = true;
                            mMovementMonitor.SameMin();
                        }
                    }
                }
            }
        };

        IntentFilter timefilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        registerReceiver(phoneTimeChangeReceiver, timefilter);

        alarmReciver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.v(TAG, "isAlarmLoud::" + isAlarmLoud);
                // A ring broadcast is accepted only while not already ringing, so a second one
                // does not relaunch the lock screen or restart the sound.
                if (intent.getAction().equals(ALARM_FILTER) && !isAlarmLoud) {
                    Log.d(TAG, "Alarm is Start");
                    sendMsg(HANDLER_ALARM_LOUD, null);

                }

                if (intent.getAction().equals(CLOSE_ALARM_FILTER) && isAlarmLoud) {//消除闹钟
                    Log.d(TAG, "Alarm is Close");
                    stopAlarmRing();
                    closeVibrator();
                    // Reports hours since the service started, not since the alarm rang.
                    umengSend(startTime);

                    isAlarmLoud = false;
                }

                if (intent.getAction().equals(NAP_ALARM_FILTER)) {//启动智能小憩
                    sendMsg(HANDLER_NAP, null);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ALARM_FILTER);
        filter.addAction(CLOSE_ALARM_FILTER);
        filter.addAction(NAP_ALARM_FILTER);
        // On API 33 and above the receiver is registered as not exported, so only broadcasts from
        // within the app are delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(alarmReciver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(alarmReciver, filter);
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "SensorService is being killed");
        super.onDestroy();
        // Clearing the ringing flag first means a close broadcast arriving during teardown is
        // ignored.
        isAlarmLoud = false;
        umengSend(startTime);
        stopAlarmRing();//关闭音频
        closeAlarm();//关闭所有闹钟
        closeVibrator();
        closeTelephoneListener();
        // Both receivers are always registered in onCreate, so unregistering them here matches
        // that registration.
        unregisterReceiver(phoneTimeChangeReceiver);
        unregisterReceiver(alarmReciver);
        releaseWakeLock();
        if (snapCountDown != null) {
            snapCountDown.cancel();
            snapCountDown = null;
        }
        if (mMovementMonitor != null) {
            // Flushes the movement monitor's pending data before stopping it.
            mMovementMonitor.notifyInsertByStop();
            mMovementMonitor.Stop();
        }
        if (snoreMonitor != null) {
            snoreMonitor.monitorDestory();
        }
        destroyFloatView();
        cleanNotification();
    }

    private class MyPhoneStateListener extends PhoneStateListener{
        /**
         * Flag records that a call happened since the last idle state, and IsPhonePause records
         * that this listener paused the alarm sound, so only a sound it paused is resumed.
         */
        private boolean Flag = false;
        private boolean IsPhonePause = false;
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (Flag) {
                        Flag = false;
                        try {
                            // After the call ends, the sound resumes only if it was paused by the
                            // call and is not already playing; a vibration stopped by the call is
                            // not restarted.
                            if (!audioAlarmMusicPlayer.isPlaying() && IsPhonePause) {//闹钟监测没停止
                                audioAlarmMusicPlayer.start();
                                IsPhonePause = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Flag = true;
                    try {
                        if (audioAlarmMusicPlayer.isPlaying()) {//闹钟监测没停止
                            audioAlarmMusicPlayer.pusemc();
                            IsPhonePause = true;
                        }
                        closeVibrator();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                    Flag = true;
                    try {
                        if (audioAlarmMusicPlayer.isPlaying()) {//闹钟监测没停止
                            audioAlarmMusicPlayer.pusemc();
                            IsPhonePause = true;
                        }
                        closeVibrator();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Runs for the given time, calling openVibrator every second, and finishes by cancelling
     * vibration; started for 2 minutes for vibrate-only mode or 1 minute after the ring.
     */
    private class  VibrateCountDown extends CountDownTimer{
        public VibrateCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onFinish() {
            closeVibrator();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Message 1011 asks the lock screen to refresh its time display; it is skipped when
            // that screen has no handler.
            if (config.getLockActivityHandler() != null) {
                config.getLockActivityHandler().sendEmptyMessage(1011);//更新显示时间
            }
            openVibrator();
        }
    }

    /**
     * Bounds how long the alarm sound plays. Each tick refreshes the lock screen, and at the end
     * the sound stops and, for vibrate setting 1, a one-minute vibration follows.
     */
    private class AlarmRingCountDown extends CountDownTimer{

        private AlarmRingCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (config.getLockActivityHandler() != null) {
                config.getLockActivityHandler().sendEmptyMessage(1011);//更新显示时间
            }
        }

        @Override
        public void onFinish() {
            stopAlarmRing();
            if (SharedPreferencesUtil.getSleepVibrate(context) == 1) {
                vibrateCountDown = new VibrateCountDown(1 * 60 * 1000, 1000);
                vibrateCountDown.start();//震动
            }
            Log.v(TAG, "AlarmRingCountDown Finish");
        }
    }

    private class SnapCountDown extends CountDownTimer{
        public SnapCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Formats the time left as mm:ss. For example, 125,400 ms gives 125 s, which is 2
            // minutes and 5 seconds, so "02:05". Minutes are taken mod 60, so whole hours are
            // dropped.
            long ms = millisUntilFinished / 1000;// 总秒数
            long s = ms % 60;// 秒
            long m = ms / 60 % 60;
            String mn;
            String sn;
            if (m >= 10) {
                mn = String.valueOf(m);
            } else {
                mn = "0" + String.valueOf(m);
            }

            if (s >= 10) {
                sn = String.valueOf(s);
            } else {
                sn = "0" + String.valueOf(s);
            }
            sendMsg2LockActivity(1794, mn + ":" + sn);
        }

        @Override
        public void onFinish() {
            String mn;
            String hn;
            // Zero-pads the stored nap ring time, for example hour 7 and minute 5 give "07:05",
            // and sends it to the lock screen before asking the handler to ring.
            if (minuite_sn == 0) {
                mn = "00";
            } else if (minuite_sn < 10 && minuite_sn > 0) {
                mn = "0" + minuite_sn;
            } else if (minuite_sn == 60) {
                mn = "00";
                hour_sn = hour_sn + 1;
            } else {
                mn = minuite_sn + "";
            }
            if (hour_sn == 0) {
                hn = "00";
            } else if (hour_sn < 10 && hour_sn > 0) {
                hn = "0" + hour_sn;
            } else {
                hn = hour_sn + "";
            }
            sendMsg2LockActivity(1794, hn + ":" + mn);
            sendMsg(HANDLER_ALARM_LOUD, null);
        }
    }
    ////////////////////////////浮动服务////////////////////////////////////////////
    /**
     * 申请wake锁
     */
    private void acquireWakeLock() {
        // Acquires the lock only once; PARTIAL_WAKE_LOCK keeps the CPU running with the screen
        // off, and the lock is held until onDestroy releases it.
        if (null == this.wakeLock) {
            Log.d(TAG, "SensorService --Acquiring wake lock");
            PowerManager pm = (PowerManager) this.getSystemService(Service.POWER_SERVICE);
            this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    this.getClass().getCanonicalName());
            this.wakeLock.acquire();
        }
    }

    /**
     * 释放wake锁
     */
    private void releaseWakeLock() {
        if (null != this.wakeLock && this.wakeLock.isHeld()) {
            Log.d(TAG, "SensorService -- release wake lock");
            this.wakeLock.release();
            this.wakeLock = null;
        }
    }

    /**
     * 创建一个1x1的悬浮窗
     */
    private void createFloatView() {
        floatLayoutParams = new LayoutParams();
        windowManager = (WindowManager) getApplication().getSystemService(
                getApplication().WINDOW_SERVICE);
        // Overlay window type: TYPE_APPLICATION_OVERLAY from API 26, TYPE_SYSTEM_ALERT before
        // that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            floatLayoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        else {
            floatLayoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
        }
        floatLayoutParams.format = PixelFormat.RGBA_8888;
        // The window is not focusable and is 1x1 pixel in the top-left corner, so it takes no key
        // focus and covers almost nothing.
        floatLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
        floatLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        floatLayoutParams.x = 0;
        floatLayoutParams.y = 0;
        floatLayoutParams.width = 1;// 宽高设置为 1 ；
        floatLayoutParams.height = 1;
        LayoutInflater inflater= LayoutInflater.from(this);
        floatLayout = (FrameLayout)inflater.inflate(R.layout.transparent_float, null);
        windowManager.addView(floatLayout, floatLayoutParams);
    }

    /**
     * 移除悬浮窗
     */
    private void destroyFloatView() {
        // Removes the overlay only if createFloatView got as far as creating it.
        if (null != windowManager && null != floatLayout) {
            windowManager.removeView(floatLayout);
        }
    }

    /**
     * 启动伴随服务，在notification通知栏显示一个通知
     */
    private void createNotification() {

        // From API 26 a notification needs a channel; "ChannelOne" is created here and set on the
        // builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//如果 SDK 版本高于8.0  -----需要设置channelID -----
            String channelID = "ChannelOne";
            String channelNAME = SensorService.this.TAG;
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelID, channelNAME, importance);
            channel.enableLights(true);
            channel.setShowBadge(true);
            channel.setLightColor(Color.RED);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
        // ----------------------new 出通知结构----------------------------------------
        Intent texiaoIntent = new Intent(this, MainActivity.class);// 点击通知栏 跳转activity texiaoIntent
        PendingIntent activity = PendingIntent.getActivity(this, 0, texiaoIntent, 0);// New挂起Intent类
        // Icon choice depends on the API level: the launcher icon up to API 20 and a dedicated
        // notification icon after that.
        int iconRes = Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH ? R.drawable.ic_launcher :R.drawable.notification;
        Notification.Builder mBuilder = new Notification.Builder(context)
                .setContentTitle(getText(R.string.app_name))
                .setContentText(getText(R.string.sleep_monitoring))
                .setSmallIcon(iconRes) // 设置icon 图标资源
                .setWhen(System.currentTimeMillis())
                .setContentIntent(activity);
        Notification notification;  // 根据不同的android版本做适配 老款的没有各种channel
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) { // 老版
            notification = mBuilder.getNotification();
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//如果 SDK 版本高于8.0  -----需要设置channelID -----
                mBuilder.setChannelId("ChannelOne");
            }
            notification = mBuilder.build();
        }
        // --------------------- startForeground 出通知--------------
        startForeground(64, notification);
    }

    /**
     * 取消notification通知
     */
    private void cleanNotification() {
        stopForeground(true);
    }

    /**
     * 把小于10的数拼上0， 变为两位数
     * @param i
     * @return
     */
    private String intToString(int i) {
        // Pads single digits with a zero, for example 5 becomes "05".
        String string = (i < 10) ? "0" + String.valueOf(i) : String.valueOf(i);
        return string;
    }

    /**
     * 发送消息到本类
     *
     * @param type 消息类型
     * @param lParam
     */
    private synchronized void sendMsg(int type, Object lParam) {
        // All service-side events go through here so the handler's switch handles them in order on
        // its own thread.
        Message m = Message.obtain(); // 获取消息对像
        m.what = type;
        m.obj = lParam;
        handler.sendMessage(m);
    }

    /**
     * 发送消息到LockActivity
     *
     * @param type 消息类型
     * @param lParam
     */
    private void sendMsg2LockActivity(int type, Object lParam) {
        // Returns without sending when the lock screen has not registered a handler with Config.
        if (config.getLockActivityHandler() == null)
            return;

        Message m = Message.obtain(); // 获取消息对像
        m.what = type;
        m.obj = lParam;

        config.getLockActivityHandler().sendMessage(m);
    }
}
