/*
 * Runs the main playback screen. It shows the selected mix's icon, title and countdown, and a play
 * button that builds up to six looping OMEPlayer tracks from the database and starts them. While a
 * session runs, a java.util.Timer posts one message per second to a Handler that advances the
 * SeekBar, and the SeekBar's change listener drives the countdown text, the fade-in and fade-out
 * volume, and the automatic stop once the chosen minutes have passed. A ViewPager holds the mix
 * page and the settings page, which the header buttons show and hide. State is shared through
 * MusicPlayer's static player fields, the "setting" preferences ("isFirstRun", "savetime", "save")
 * and the mix selection kept by SharedPreferencesUtil. onAttach must run before onCreateView, and
 * init must run before initView.
 */
package com.garberia.cmdsbase.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garberia.audiolibrary.OMEPlayer;
import com.garberia.cmdsbase.MainFragmentMaskActivity;
import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.adapter.FragmentAdapter;
import com.garberia.cmdsbase.login.LoginActivity;
import com.garberia.cmdsbase.monitoring.MonitorMainActivity_new;
import com.garberia.cmdsbase.util.MusicPlayer;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.constant.Constant;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.dbhelp.DBHelper;
import com.garberia.cmdsbase.util.dialog.TimeSettingDialog;
import com.garberia.cmdsbase.util.omeview.CustomViewPager;
import com.garberia.cmdsbase.util.other.OMEToast;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能：主界面Fragment
 *
 */
@SuppressLint("NewApi")
public class MainFragment extends BaseFragment implements OnClickListener {
    /**
     * getScreenMessage fills screenW and screenH from the display metrics during init. Because
     * they are static, the last instance to run init sets them for all instances.
     */
    private static int screenW, screenH, disposeH;//手机屏幕宽高，按钮的宽高，
    private View view;
    /**
     * The single instance handed out by newInstance; onDestroy clears it so the next call builds a
     * fresh fragment.
     */
    private static MainFragment instance;
    private RelativeLayout rl_main;
    private RelativeLayout mLinearLayout;
    private List<Fragment> mFragmentList;
    private FragmentAdapter adapter;
    private ImageView mImageView1;
    private ImageView mImageView2;
    private ImageView mImageView3;
    private ImageView mImageView4;
    private TextView mix_title,mix_time_text;
    private ImageView mix_image;
    private LinearLayout mix_time_layout;
    private View main_textline,mix_area_view;
    public RelativeLayout ll_running;
    public CustomViewPager mViewPager;
    public SeekBar progressBar;
    /**
     * Row count of the selected mix in its mix-audio table, set by loadListener. The delayed start
     * in play starts only the players whose slot index is below this count.
     */
    private int saveChoose1;
    /**
     * Base volume of each track, one entry per mix row, read from the "volume" column; the bone
     * path uses a single 0.5 entry. The seek-bar listener multiplies these by a fade factor
     * between 0 and 1.
     */
    private float[] volume1;
    private DBHelper dbHelper;
    /**
     * Cursors shared by loadData and loadAudio; each method closes them before it returns.
     */
    private Cursor tbcursor, tbcursor1, tbcursor2;
    /**
     * Column lists for the mix tables, for the mix-to-audio rows and for the audio_new table, in
     * that order.
     */
    private final String[] mixKeys = {"id", "name", "icon"}, mixAudioKey = {"id", "mix_id", "audio_id", "volume"}, audioKeys = {"path", "audioId", "type", "name", "localId"};
    /**
     * Maps an audio id string to a small map with "type" (Integer) and "path" (String). loadAudio
     * builds it, and loadListener looks up the keys held in chooseMusicI.
     */
    private HashMap<String, Object> mwhHashMap;
    /**
     * True when the built-in mix with id 6 is selected; loadListener then plays a single bundled
     * file instead of building tracks from the database.
     */
    boolean isBone = false;
    /**
     * Per-slot audio_id minus one, with -2 marking an unused slot. A slot holding -2 or -1
     * (audio_id 0) gets no player.
     */
    private int[] chooseMusic;
    /**
     * Per-slot audio_id as text, used as the key into mwhHashMap; an unused slot holds "".
     */
    private String[] chooseMusicI;
    private int saveSize;
    private String[] saveName;
    private int[] saveId;
    private int saveSize1;
    private SharedPreferences setting;
    /**
     * Session length in minutes read from "savetime". After play loads tracks successfully, it is
     * multiplied by 60 into seconds.
     */
    private int saveTime;
    private Bitmap bitMap;
    /**
     * Holds Constant.boneMusic[0] or [1] for built-in mixes 6 and 7; the statistics methods and
     * loadListener compare against it.
     */
    String BONESELECT = "";
    /**
     * isPause is flipped by the play button before play() runs, and play() reads it to choose
     * between pausing and starting. isStop is true until a start succeeds.
     */
    public boolean isPause = false;
    public boolean isStop = true;
    /**
     * Session length in minutes chosen by the user: 15, 30, 45 or 60, or 9999 for no time limit.
     */
    public int choice = 0;
    /**
     * Elapsed minutes and seconds, recomputed from the seek-bar progress on each change. When
     * minute reaches choice, the session ends.
     */
    int minute = 0, second = 0;
    /**
     * Created in play and cancelled on pause, stop, session end and onDestroy. A cancelled Timer
     * cannot be reused, so each cancel also sets it to null.
     */
    public Timer timer;
    public TimerTask timerTask;
    private TextView play_button;
    /**
     * Toggles that record whether a pager page is open: a1 for the mix page (index 0), a4 for the
     * settings page (index 1).
     */
    public int a1 = 0, a4 = 0;
    /**
     * Elapsed seconds that become the seek-bar progress. Each handler tick adds one, and the
     * seek-bar listener overwrites it with the actual progress.
     */
    public int num = 0;
    private MixFragment mixFragment;
    private SettingFragment settingFragment;
    /**
     * isFirst is true only in the run that first reads "isFirstRun"; play then stores choice as
     * "savetime". isInitial makes onResume call loadListener once.
     */
    private boolean isFirst = false;
    private boolean isInitial = true;
    private String startTime;
    private int saveSize2;
    private int saveSize3;

    /**
     * Lazily creates the shared fragment. Every later call returns the same object until onDestroy
     * clears instance.
     */
    public static MainFragment newInstance() {
        if (instance == null)
            instance = new MainFragment();
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast lets the fragment use the host's fragment manager and transitions. A host
            // that is not a FragmentActivity fails here with a ClassCastException built from the
            // host's string.
            this.activity = (FragmentActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implementOnArticleSelectedListener");
        }
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // init must come first: it builds mFragmentList, which initView hands to the pager
        // adapter. setViewPagerListener needs mViewPager, which initView finds.
        view = inflater.inflate(R.layout.activity_main, container, false);
        init();
        initView();
        setViewPagerListener();

        // Only built-in mixes 6 and 7 pick a boneMusic entry. Other selections clear isBone and
        // leave BONESELECT as it was.
        isBone = false;
        if(SharedPreferencesUtil.getMixAudioSelectType(context) == 0){
            if(SharedPreferencesUtil.getMixAudioSelectId(context) == 6){
                isBone =true;
                BONESELECT = Constant.boneMusic[0];
            }else if(SharedPreferencesUtil.getMixAudioSelectId(context) == 7){
                isBone = false;
                BONESELECT = Constant.boneMusic[1];
            }
        }
        //添加监听器
        loadPlayButtonListener();
        //第一次运行设置为30min，之后从setting里面读出
        isFirst = setting.getBoolean("isFirstRun", true);
        // setPlayShowTime reads progressBar and setting, so it can only run after init and
        // initView have set them.
        setPlayShowTime(isFirst);
        // Registers the handler through which a pause request from outside reaches pauseMusic.
        initHandler();
        //设置默认声音选择
        handleMixAudio();
        return view;
    }

    private void loadPlayButtonListener() {
        // Attaches the press-feedback listener to the button MusicPlayer returns; initView
        // registered play_button with MusicPlayer earlier in onCreateView.
        listenerTouch(MusicPlayer.newInstance().getmPlayButton());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("handleMessage", "onViewCreated: 3");
    }

    /**
     * The seek bar max is in seconds, e.g. 30 minutes gives 1800. The first run stores isFirstRun
     * = false and uses 30 minutes. Later runs keep a stored 15, 30, 45, 60 or 9999. Any other
     * stored value, including the default 0, ends as 30 and is written back.
     */
    public void setPlayShowTime(boolean isFirst) {

        if (isFirst) {
            SharedPreferences.Editor editor = setting.edit();
            editor.putBoolean("isFirstRun", false);
            editor.commit();
            saveTime = 30;
            // The seek-bar maximum counts seconds, so it must be set before the first tick; for
            // example, 30 minutes gives 1800.
            progressBar.setMax(saveTime * 60);
            choice = 30;
            Log.v("testttt", "first");
        } else {


            saveTime = setting.getInt("savetime", 0);
            switch (saveTime) {
                case 15:
                    choice = 15;
                    break;
                case 30:
                    choice = 30;
                    break;
                case 45:
                    choice = 45;
                    break;
                case 60:
                    choice = 60;
                    break;
                case 9999:
                    choice = 9999;
                    break;
                default:
                    saveTime = 30;
                    choice = 30;
            }
            Log.v("testttt", "nofirst");
            Log.v("testttt", "saveTime::" + saveTime);
            // Writing the value back means play and the statistics methods always read one of the
            // accepted lengths afterwards.
            setting.edit().putInt("savetime", saveTime).commit();
            progressBar.setMax(saveTime * 60);
        }
        // The start clock is recorded first, and then the full length is shown, e.g. "30:00",
        // ready to count down.
        handleStartTime();
        handleTime(choice);
    }

    /**
     * Shows the session length as "choice:00", e.g. 45 becomes "45:00", or the unlimited string
     * for 9999. When a lock-screen handler is registered, it receives the same text as a message
     * with what 1793. The parameter shadows the field, so the field choice is never changed here.
     */
    public void handleTime(int choice) {
        try {

            Log.v("handleTime", "choice::" + choice);
            Log.v("handleTime", "startTime::" + startTime);
            // A zero argument is displayed as 30 minutes; the field keeps its own value.
            if (choice == 0) {
                choice = 30;
            }

            if (choice == 9999) {
                if (config.getLockActivityHandler() != null) {
                    Message msg = Message.obtain();
                    msg.what = 1793;
                    msg.obj = getString(R.string.mixtime_unlimit);
                    config.getLockActivityHandler().sendMessage(msg);
                }
                // The unlimited text has no colon, so handleCountTime's split check later leaves
                // it unchanged and no countdown appears.
                mix_time_text.setText(R.string.mixtime_unlimit);
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(choice);
                stringBuilder.append(":");
                stringBuilder.append("00");
                Log.v("handleTime", "builder::" + stringBuilder.toString());
                if (config.getLockActivityHandler() != null) {
                    Message msg = Message.obtain();
                    msg.what = 1793;
                    msg.obj = stringBuilder.toString();
                    config.getLockActivityHandler().sendMessage(msg);
                }
                mix_time_text.setText(stringBuilder.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Counts the displayed "MM:SS" text down by one second, only while a player is playing. For
     * example "30:00" gives minute 30 and second -1, which wraps to "29:59", and "05:10" gives
     * "05:09". Text that does not split into exactly two parts is left alone, and a parse failure
     * is caught and printed. The local minute and second shadow the fields.
     */
    private void handleCountTime() {
        try {

            if (MusicPlayer.newInstance().isOnePlaying()) {
                String string = mix_time_text.getText().toString();
                String[] split = string.split(":");
                if (split.length != 2) {
                    return;
                }
                int minute = Integer.parseInt(split[0]);
                int second = Integer.parseInt(split[1]) - 1;

                if (second < 0) {
                    second = 59;
                    minute--;
                }
                // Minutes are held at 0 so the text never shows a negative value.
                if (minute < 0) {
                    minute = 0;
                }
                StringBuilder stringBuilder = new StringBuilder();
                // Both parts are padded to two digits, e.g. minute 5 becomes "05".
                stringBuilder.append((minute < 10 ? "0" + minute : "" + minute));//拼接时间
                stringBuilder.append(":");
                stringBuilder.append((second < 10 ? "0" + second : "" + second));
                // Each new countdown value is also sent to the lock-screen handler, when one is
                // registered, using the same what value as handleTime.
                if (config.getLockActivityHandler() != null) {
                    Message msg = Message.obtain();
                    msg.what = 1793;
                    msg.obj = stringBuilder.toString();
                    config.getLockActivityHandler().sendMessage(msg);
                }
                mix_time_text.setText(stringBuilder.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the current wall-clock time as zero-padded "HH:mm", e.g. 9:05 becomes "09:05". Within
     * this file, handleTime logs it.
     */
    public void handleStartTime() {
        Time timerS = new Time();
        timerS.setToNow();
        int hour = timerS.hour;
        int minute = timerS.minute;
        startTime = (hour < 10 ? "0" + hour : "" + hour) + ":" + (minute < 10 ? "0" + minute : "" + minute);
        Log.v("handleStartTime", "startTime::" + startTime);
    }

    /**
     * Waits for the first global layout of rl_main and then runs once, because the listener
     * removes itself on entry. A logged-out user is sent to LoginActivity; otherwise startMask may
     * show the first-run overlay. Exceptions are printed and ignored.
     */
    private void setArrowPosition() {
        rl_main.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        rl_main.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        Intent intent;
                        try {
                            if (!SharedPreferencesUtil.isLoginIn(context)) {
                                intent = new Intent(activity, LoginActivity.class);
                                activity.startActivity(intent);
                            } else {
                                startMask();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /*
     * 初始化组件可重写
     */
    @Override
    public void init() {
        // Needs the activity set in onAttach.
        getScreenMessage(activity);
        setting = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Builds mwhHashMap up front, so loadListener can resolve audio ids when onResume first
        // calls it.
        loadAudio();
        // Page order matters: index 0 is MixFragment and index 1 is SettingFragment. onClick, the
        // mix-area tap and onPageSelected all use these indices.
        mFragmentList = new ArrayList<Fragment>();
        mixFragment = new MixFragment();
        mFragmentList.add(mixFragment);
        settingFragment = new SettingFragment();
        mFragmentList.add(settingFragment);
    }

    /*
     * 初始化控件可重写
     */
    @SuppressLint("NewApi")
    @Override
    public void initView() {
        rl_main = (RelativeLayout) view.findViewById(R.id.rl_main);
        mViewPager = (CustomViewPager) view.findViewById(R.id.pager);
        // The pager starts hidden, so the main screen first shows the text line and the running
        // area.
        mViewPager.setVisibility(View.INVISIBLE);
        mLinearLayout = (RelativeLayout) view.findViewById(R.id.my_title);
        TitlebarUtil.setTranslucentStatus(activity, view.findViewById(R.id.state_bar_view), 1);
        Animation down = AnimationUtils.loadAnimation(context, R.anim.layout_down);
        mLinearLayout.startAnimation(down);
        // Tapping the title bar closes any open page and resets a1, so the next mix-button tap
        // opens page 0 again. a4 is not reset here.
        mLinearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setVisibility(View.INVISIBLE);
                main_textline.setVisibility(View.VISIBLE);
                ll_running.setVisibility(View.VISIBLE);
                a1 = 0;
            }
        });

        main_textline = view.findViewById(R.id.main_textline);
        ll_running = (RelativeLayout) view.findViewById(R.id.ll_running);
        Animation up = AnimationUtils.loadAnimation(context, R.anim.layout_up);
        ll_running.startAnimation(up);
        // Tapping the running area closes the pager in the same way as the title bar.
        ll_running.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setVisibility(View.INVISIBLE);
                main_textline.setVisibility(View.VISIBLE);
                ll_running.setVisibility(View.VISIBLE);
                a1 = 0;
            }
        });
        mImageView1 = (ImageView) view.findViewById(R.id.btn1);
        mImageView2 = (ImageView) view.findViewById(R.id.btn2);
        mImageView3 = (ImageView) view.findViewById(R.id.btn4);
        mImageView4 = (ImageView) view.findViewById(R.id.btn5);
        // For language code 2 the btn4 image is hidden.
        if(Constant.getLanguage(context)==2){
        	mImageView3.setVisibility(View.GONE);
        }
        mImageView1.setOnClickListener(this);
        mImageView2.setOnClickListener(this);
        mImageView3.setOnClickListener(this);
        mImageView4.setOnClickListener(this);

        //主页面中间声音
        progressBar = (SeekBar) view.findViewById(R.id.progressBar);
        mix_image = (ImageView) view.findViewById(R.id.main_mix_image);
        mix_title = (TextView) view.findViewById(R.id.main_mix_title);
        mix_time_text = (TextView) view.findViewById(R.id.main_mix_time_text);
        mix_time_layout = (LinearLayout) view.findViewById(R.id.main_mix_time_layout);
        // Opens the shared time-setting dialog. If creating or showing it throws, the dialog is
        // dismissed and a toast reports the error.
        mix_time_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {//打开定时设置对话框
                try {
                    TimeSettingDialog.newInstance(getActivity()).create(getActivity());
                    TimeSettingDialog.newInstance(getActivity()).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    TimeSettingDialog.newInstance(getActivity()).dismiss();
                    OMEToast.show(context, R.string.toast_changemix_error);
                }
            }
        });

        mix_area_view = view.findViewById(R.id.main_mix_view);
        // Same toggle as btn1 in onClick, plus a bounce animation on the btn1 image. a1 == 0 opens
        // page 0 and hides the main text; otherwise the pager is hidden again.
        mix_area_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setVisibility(View.VISIBLE);
                ScaleAnimation scaleAnimation = RadioButtonAnimation(mImageView1);
                mImageView1.startAnimation(scaleAnimation);
                if (a1 == 0) {
                    mViewPager.setCurrentItem(0);
                    a1 = 1;
                    main_textline.setVisibility(View.GONE);
                    ll_running.setVisibility(View.GONE);
                } else {
                    mViewPager.setVisibility(View.INVISIBLE);
                    a1 = 0;
                    main_textline.setVisibility(View.VISIBLE);
                    ll_running.setVisibility(View.VISIBLE);
                }

            }
        });

        setArrowPosition();

        // The child fragment manager is used because the pages are nested inside this fragment. An
        // offscreen limit of 4 keeps both pages alive while swiping.
        adapter = new FragmentAdapter(getChildFragmentManager(), mFragmentList);
        mViewPager.setAdapter(adapter);
        mViewPager.setOffscreenPageLimit(4);
        //播放按钮
        play_button = (TextView) view.findViewById(R.id.play_button);
        MusicPlayer.newInstance().setPlayButton(play_button);
        play_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPause is flipped before play(), which pauses only when a player is playing and
                // isPause is now true; in every other case it starts playback.
                isPause = !isPause;
                play();
            }
        });

        // Progress changes come from handler ticks (num), from the reset in this listener and from
        // user drags. All of them pass through here, so this listener drives the countdown, the
        // volume and the session end.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {

                // With no time limit, progress 0 to 5 ramps the volume through 0, 0.2, 0.4, 0.6,
                // 0.8 and 1.0 times each base volume. Later progress leaves the volume unchanged.
                if (choice == 9999) {//不限时时，只是控制渐强
                    if (arg1 >= 0 && arg1 <= 5 && volume1 != null) {
                        float tmp = 0.2f * arg1;
                        if (MusicPlayer.mMediaPlayer != null) {
                            MusicPlayer.mMediaPlayer.setVolume(volume1[0] * tmp);
                        }
                        if (MusicPlayer.mMediaPlayer1 != null) {
                            MusicPlayer.mMediaPlayer1.setVolume(volume1[1] * tmp);
                        }
                        if (MusicPlayer.mMediaPlayer2 != null) {
                            MusicPlayer.mMediaPlayer2.setVolume(volume1[2] * tmp);
                        }
                        if (MusicPlayer.mMediaPlayer3 != null) {
                            MusicPlayer.mMediaPlayer3.setVolume(volume1[3] * tmp);
                        }
                        if (MusicPlayer.mMediaPlayer4 != null) {
                            MusicPlayer.mMediaPlayer4.setVolume(volume1[4] * tmp);
                        }
                        if (MusicPlayer.mMediaPlayer5 != null) {
                            MusicPlayer.mMediaPlayer5.setVolume(volume1[5] * tmp);
                        }

                    }
                } else {

                    // Splits progress seconds into minutes and seconds; for example 125 gives min
                    // 2 and sec 5, shown as "02" and "05". The % 60 keeps minutes within 0 to 59.
                    long i = arg1;

                    long min = i / 60 % 60;
                    String str1 = min < 10 ? "0" + String.valueOf(min) : String.valueOf(min);
                    long sec = i % 60;
                    String str2 = sec < 10 ? "0" + String.valueOf(sec) : String.valueOf(sec);
                    // minute still holds the value from the previous change. Trace for choice 15
                    // (max 900): at progress 900 the else branch sets minute to 15, and the max
                    // check below resets progress to 0. That reset re-enters this listener, finds
                    // minute equal to choice and ends the session.
                    if (minute == choice) {
                        if (MusicPlayer.newInstance().isOnePlaying()) {
                            // The session end pauses playback, tells the mix page, drops the
                            // timer, zeroes the counters and progress, shows the full length again
                            // and sends the end statistics.
                            setMusicPauseBackgroundStop();
                            MusicPlayer.newInstance().pause();
                            mixFragment.sendMusicStop();
                        }
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        if (timerTask != null) {
                            timerTask = null;
                        }
                        minute = 0;
                        second = 0;
                        num = 0;
                        progressBar.setProgress(0);
                        handleStartTime();
                        handleTime(choice);
                        // isPause is cleared so the next play-button tap flips it to true. Because
                        // no player is playing by then, that tap takes play's start path.
                        isPause = false;
                        sendStatisticsForBBTEnd();
                    } else {
                        minute = Integer.parseInt(str1);
                        second = Integer.parseInt(str2);
                        // handleCountTime works on the displayed text, not on minute and second,
                        // so the countdown drops by one second for each progress change while
                        // playing.
                        handleCountTime();
                        num = arg1;
                        progressBar.setProgress(num);
                        float tmp = 0;
                        // Fade factor: for the first 5 seconds it rises 0.2 per second; after that
                        // it is 1 - num / (max - 5). With max 1800, num 6 gives about 0.997 and
                        // num 900 gives about 0.499, so the volume falls roughly linearly over the
                        // session.
                        if (num >= 0 && num <= 5) {
                            tmp = 0.2f * num;
                        } else {
                            tmp = 1 - (float) num / (progressBar.getMax() - 5);
                        }
                        // Only players that exist are adjusted; loadListener leaves unused slots
                        // null.
                        if (volume1 != null) {
                            if (MusicPlayer.mMediaPlayer != null) {
                                MusicPlayer.mMediaPlayer.setVolume(volume1[0] * tmp);
                            }
                            if (MusicPlayer.mMediaPlayer1 != null) {
                                MusicPlayer.mMediaPlayer1.setVolume(volume1[1] * tmp);
                            }
                            if (MusicPlayer.mMediaPlayer2 != null) {
                                MusicPlayer.mMediaPlayer2.setVolume(volume1[2] * tmp);
                            }
                            if (MusicPlayer.mMediaPlayer3 != null) {
                                MusicPlayer.mMediaPlayer3.setVolume(volume1[3] * tmp);
                            }
                            if (MusicPlayer.mMediaPlayer4 != null) {
                                MusicPlayer.mMediaPlayer4.setVolume(volume1[4] * tmp);
                            }
                            if (MusicPlayer.mMediaPlayer5 != null) {
                                MusicPlayer.mMediaPlayer5.setVolume(volume1[5] * tmp);
                            }
                        }
                    }

                    // Reaching the maximum resets progress to 0, and that reset re-enters this
                    // listener (see the trace above). The start clock and the full-length text are
                    // then shown again.
                    if (num >= progressBar.getMax()) {
                        progressBar.setProgress(0);
                        handleStartTime();
                        handleTime(choice);
                    }
                }
            }
        });
    }

    /**
     * Sends a "BBT_END" analytics event whose value joins the mix id and the stored minutes; for
     * example mix 3 with 30 minutes gives "330". The bone mixes report 6 or 7. A stored id of -10
     * is reported as 1. Selection types other than 0 and -10 send nothing, and any exception is
     * printed.
     */
    private void sendStatisticsForBBTEnd() {
        try {
            HashMap<String, String> map = new HashMap<>();
            if (isBone) {
                if (BONESELECT.equals(Constant.boneMusic[0])) {
                    map.put("BBT_END", String.valueOf(6) + String.valueOf(setting.getInt("savetime", 0)));
                    MobclickAgent.onEvent(context, "BBT_END", map);
                } else {
                    map.put("BBT_END", String.valueOf(7) + String.valueOf(setting.getInt("savetime", 0)));
                    MobclickAgent.onEvent(context, "BBT_END", map);

                }

            } else {
                if (SharedPreferencesUtil.getMixAudioSelectType(context) == 0) {
                    int selectId = SharedPreferencesUtil.getMixAudioSelectId(context);
                    if (selectId == -10) {
                        selectId = 1;
                    }
                    map.put("BBT_END", String.valueOf(selectId) + String.valueOf(setting.getInt("savetime", 0)));
                    MobclickAgent.onEvent(context, "BBT_END", map);
                } else if (SharedPreferencesUtil.getMixAudioSelectType(context) == -10) {
                    int selectId = SharedPreferencesUtil.getMixAudioSelectId(context);
                    if (selectId == -10) {
                        selectId = 1;
                    }
                    map.put("BBT_END", String.valueOf(selectId) + String.valueOf(setting.getInt("savetime", 0)));
                    MobclickAgent.onEvent(context, "BBT_END", map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A swipe hides the main text line and the running area. Page 0 sets a1 so the next mix-button
     * tap closes the pager, and page 1 clears it. a4 is left unchanged.
     */
    private void setViewPagerListener() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                main_textline.setVisibility(View.GONE);
                ll_running.setVisibility(View.GONE);
                switch (arg0) {
                    case 0:
                        a1 = 1;
                        break;
                    case 1:
                        a1 = 0;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        	// Toggles the mix page: when it is closed, page 0 is shown and the main text is
        	// hidden; otherwise the pager is hidden and the main text comes back.
        	case R.id.btn1:
                mViewPager.setVisibility(View.VISIBLE);
                if (a1 == 0) {
                    mViewPager.setCurrentItem(0);
                    a1 = 1;
                    main_textline.setVisibility(View.GONE);
                    ll_running.setVisibility(View.GONE);
                } else {
                    mViewPager.setVisibility(View.INVISIBLE);
                    a1 = 0;
                    main_textline.setVisibility(View.VISIBLE);
                    ll_running.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn2:
                // A logged-out user goes through LoginActivity, which receives the monitor
                // screen's class as the "jumpClass" extra. A logged-in user opens the monitor
                // screen directly. Both use the same right-to-left transition.
                if (!SharedPreferencesUtil.isLoginIn(context)) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("jumpClass", MonitorMainActivity_new.class);
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
                } else {
                    startActivity(new Intent(activity, MonitorMainActivity_new.class));
                    //overridePendingTransition--activity切换动画
                    activity.overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
                }
                break;
            // Toggles the settings page with a4 and always clears a1, so a later mix-button tap
            // opens page 0 rather than closing the pager.
            case R.id.btn5:
            	mViewPager.setVisibility(View.VISIBLE);
              a1 = 0;
	            if (a4 == 0) {
	            	mImageView4.setPressed(true);
	                mViewPager.setCurrentItem(1);
	                a4 = 1;
	                main_textline.setVisibility(View.GONE);
	                ll_running.setVisibility(View.GONE);
	            } else {
                    mViewPager.setVisibility(View.INVISIBLE);
                    a4 = 0;
                    main_textline.setVisibility(View.VISIBLE);
                    ll_running.setVisibility(View.VISIBLE);
                }
            default:
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Reads the display size in pixels from the host's default display into the static fields.
     */
    private void getScreenMessage(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();

        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenW = dm.widthPixels;
        screenH = dm.heightPixels;

    }

    /**
     * Shows the play icon. An OutOfMemoryError while loading the drawable is caught, so a failed
     * decode leaves the old background instead of crashing.
     */
    private void setMusicPauseBackgroundStop() {
        try {
            play_button.setBackgroundResource(R.drawable.btn_play_normal);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the pause icon, with the same error handling as setMusicPauseBackgroundStop.
     */
    private void setMusicPauseBackgroundPlay() {
        try {
            play_button.setBackgroundResource(R.drawable.btn_pause_normal);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放/暂停
     */
    public void play() {
        // save stays false if the preferences cannot be read, so the track reload below is then
        // skipped.
        boolean save = false;

        try {
            if (setting == null) {
                // setting may still be null if play is reached before init has run, so it is
                // opened from the activity here.
                setting = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
            }
            // "save" defaults to true and asks for the tracks to be rebuilt. Only then is saveTime
            // refreshed from "savetime".
            save = setting.getBoolean("save", true);
            if (save) {
                saveTime = setting.getInt("savetime", 0);
            }

            // While isFirst is true, the chosen length is stored as "savetime" so the statistics
            // and later runs see it.
            if (isFirst) {
                saveTime = choice;
                setting.edit().putInt("savetime", saveTime).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("testttt", "save::" + MusicPlayer.newInstance().isOnePlaying() + "    " + isPause);
        // Pause path: taken only when something is playing and the tap has just set isPause.
        if (MusicPlayer.newInstance().isOnePlaying() && isPause) {
            Log.v("testttt", "play()::pause");

            setMusicPauseBackgroundStop();
            MusicPlayer.newInstance().pause();
            try {
                mixFragment.sendMusicStop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The timer is dropped and the task nulled, so the next start builds a fresh pair; a
            // cancelled Timer cannot be scheduled again. minute, second and num are kept, so the
            // countdown resumes where it stopped.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (timerTask != null) {
                timerTask = null;
            }

            isPause = true;
        } else {
            Log.v("testttt", "play()::nopause");
            // Start path: the title and icon are refreshed first, in case the selection changed.
            handleMixAudio();
            Log.v("testttt", "play()::nopause::saveTime::" + saveTime);
            // A stored length of 0 or -1 loads the tracks (once, while "save" is set) but
            // schedules no timer, so progress and the countdown do not advance.
            if (saveTime == 0 || saveTime == -1) {
                if (save) {
                    try {
                        loadListener();
                        setting.edit().putBoolean("save", false).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // The "save" flag means the tracks must be rebuilt. When loadListener fails
                // (selection error, missing local file or failed track load), playback is not started and the mix
                // page is told to stop. After a successful load the flag is cleared and the
                // countdown is restarted from zero.
                if (save) {
                    Log.v("testttt", "play()::nopause1");
                    if (!loadListener()) {
                        try {
                            mixFragment.sendMusicStop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    try {
                        setting.edit().putBoolean("save", false).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (timerTask != null) {
                        timerTask = null;
                    }
                    minute = 0;
                    second = 0;
                    handleStartTime();
                    handleTime(choice);
                    // From here saveTime holds seconds, e.g. 30 becomes 1800.
                    saveTime = saveTime * 60;
                }
                // A task and a timer are created only when missing, so resuming after a pause
                // keeps the existing counters. The task posts message 0 to handler at once and
                // then every 1000 ms, so progress updates run on the handler's thread rather than
                // the timer thread.
                if (timerTask == null) {
                    Log.v("testttt", "play()::nopause2");
                    timerTask = new TimerTask() {
                        public void run() {
                            Message message = new Message();
                            message.what = 0;
                            handler.sendMessage(message);
                        }
                    };
                }
                if (timer == null) {
                    Log.v("testttt", "play()::nopause3");
                    timer = new Timer();
                    timer.schedule(timerTask, 0, 1000);
                }
            }
            // The start event is sent only when isPause is false at this point; a tap that set
            // isPause while nothing was playing sends none.
            sendStatisticsForBBTStart();
            setMusicPauseBackgroundPlay();
            //使用handler让声音延迟300ms播放
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                        //判断player控件是否都为空,不为空才play
                        if (MusicPlayer.mMediaPlayer != null) {
                            if(saveChoose1 >= 1)
                            MusicPlayer.mMediaPlayer.Play();
                        }
                        if (MusicPlayer.mMediaPlayer1 != null) {
                            if(saveChoose1 >= 2)
                            MusicPlayer.mMediaPlayer1.Play();
                        }
                        if (MusicPlayer.mMediaPlayer2 != null) {
                            if(saveChoose1 >= 3)
                            MusicPlayer.mMediaPlayer2.Play();
                        }
                        if (MusicPlayer.mMediaPlayer3 != null) {
                            if(saveChoose1 >= 4)
                            MusicPlayer.mMediaPlayer3.Play();
                        }
                        if (MusicPlayer.mMediaPlayer4 != null) {
                            if(saveChoose1 >= 5)
                            MusicPlayer.mMediaPlayer4.Play();
                        }
                        if (MusicPlayer.mMediaPlayer5 != null) {
                            if(saveChoose1 >= 6)
                            MusicPlayer.mMediaPlayer5.Play();
                        }
                    // 需要判断是BBT声音库还是自己做的自定义mix.
                    if (isBone) {
                        if (MusicPlayer.mMediaPlayer != null) {
                            MusicPlayer.mMediaPlayer.Play();
                        }
                    }
                }
            }, 300);

            try {
                // Tells the mix page that playback started. isPause and isStop are then cleared
                // for the next tap.
                mixFragment.sendMusicPlay();
            } catch (Exception e) {
                e.printStackTrace();
            }
            isPause = false;
            isStop = false;
        }
    }

    /**
     * Sends a "BBT_START" event whose value has the same make-up as the one in
     * sendStatisticsForBBTEnd. Nothing is sent while isPause is true, and any exception is printed
     * and logged.
     */
    private void sendStatisticsForBBTStart() {
        try {
            if (!isPause) {
                HashMap<String, String> map = new HashMap<>();
                if (isBone) {
                    if (BONESELECT.equals(Constant.boneMusic[0])) {
                        map.put("BBT_START", String.valueOf(6)+  String.valueOf(setting.getInt("savetime", 0)));
                        MobclickAgent.onEvent(context, "BBT_START", map);
                    } else {
                        map.put("BBT_START", String.valueOf(7)+  String.valueOf(setting.getInt("savetime", 0)));
                        MobclickAgent.onEvent(context, "BBT_START", map);
                    }

                } else {
                    if (SharedPreferencesUtil.getMixAudioSelectType(context) == 0) {
                        int selectId = SharedPreferencesUtil.getMixAudioSelectId(context);
                        if (selectId == -10) {
                            selectId = 1;
                        }

                        map.put("BBT_START", String.valueOf(selectId) + String.valueOf(setting.getInt("savetime", 0)));
                        MobclickAgent.onEvent(context, "BBT_START", map);
                    } else if (SharedPreferencesUtil.getMixAudioSelectType(context) == -10) {
                        int selectId = SharedPreferencesUtil.getMixAudioSelectId(context);
                        if (selectId == -10) {
                            selectId = 1;
                        }
                        map.put("BBT_START", String.valueOf(selectId) + String.valueOf(setting.getInt("savetime", 0)));
                        MobclickAgent.onEvent(context, "BBT_START", map);
                    }
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
            Log.v("MainFragment", "统计的代码，可以忽略");
        }
    }


    /**
     * Prepares players for the current selection and returns false for a bad selection, a missing
     * local file or a track that fails to load.
     */
    private boolean loadListener() {
        Log.v("testttt", "loadListener=" + isBone);

        // Bone path: mix 6 plays the 30-minute file and mix 7 the 60-minute file from
        // Constant.SD_PATH. The length is forced to match: choice, the seek-bar maximum, the
        // displayed time and "savetime" are all set.
        if (isBone) {// bbt声音库的声音
            String path = "";
            if (BONESELECT.equals(Constant.boneMusic[0])) {
                path = Constant.SD_PATH + Constant.mix30;
                choice = 30;
                progressBar.setMax(30 * 60);
                handleTime(choice);
                setting.edit().putInt("savetime", choice).commit();
            } else if (BONESELECT.equals(Constant.boneMusic[1])) {
                path = Constant.SD_PATH + Constant.mix60;
                choice = 60;
                progressBar.setMax(60 * 60);
                handleTime(choice);
                setting.edit().putInt("savetime", choice).commit();
            }

            try {
                // All players are released before the single bone player is created. If that
                // fails, a toast is shown and the method goes on to set the volume.
                MusicPlayer.newInstance().release();
                MusicPlayer.mMediaPlayer = new OMEPlayer();
                MusicPlayer.mMediaPlayer.setDataSource(path);
            } catch (Exception e) {
                OMEToast.show(context, R.string.message_download_music_play_error);
                e.printStackTrace();
            }
            // One base volume of 0.5 for the single bone track.
            volume1 = new float[1];
            volume1[0] = 0.5f;
        } else {
            // loadData must run first: it creates the dbHelper queried below and sets saveSize1 to
            // the row count of the built-in mix table.
            loadData();

            // Every slot is released and set to null, so slots the new mix does not use stay null
            // and are skipped by play and by the seek-bar listener.
            MusicPlayer.newInstance().release();
            MusicPlayer.mMediaPlayer = null;
            MusicPlayer.mMediaPlayer1 = null;
            MusicPlayer.mMediaPlayer2 = null;
            MusicPlayer.mMediaPlayer3 = null;
            MusicPlayer.mMediaPlayer4 = null;
            MusicPlayer.mMediaPlayer5 = null;

            // 加载声音音轨
            if (saveSize1 != 0) {
                chooseMusic = new int[]{-2, -2, -2, -2, -2, -2};
                chooseMusicI = new String[]{"", "", "", "", "", ""};

                Log.v("testttt", "dateTableChild=" + SharedPreferencesUtil.getMixAudioSelectType(context));
                String dateTableChild = null;
                int type = SharedPreferencesUtil.getMixAudioSelectType(context);
                // Type -10 is the stored error marker; the helper is closed and loading fails.
                if (type == -10) {
                    dbHelper.close();
                    return false;
                }
                // Types -1 and 4 read the custom mix-audio table and type 0 the built-in one. Any
                // other type leaves the table name null.
                switch (type) {
                    case -1:
                        dateTableChild = "mix_audio_custom";
                        break;
                    case 0:
                        dateTableChild = "mix_audio";
                        break;
                    case 4:
                        dateTableChild = "mix_audio_custom";
                        break;
                    default:
                        break;
                }
                int posTemp = SharedPreferencesUtil.getMixAudioSelectId(context);
                if (posTemp == -10) {// 出现了错误.
                    dbHelper.close();
                    return false;
                }


                // All rows of the selected mix; their count becomes saveChoose1 and sizes volume1.
                Cursor cursor = dbHelper.find(dateTableChild, mixAudioKey, "mix_id", posTemp);
                saveChoose1 = cursor.getCount();

                Log.e("mix_info", "dateTableChild: "+dateTableChild+"    "+posTemp);
                Log.e("mix_info", "cursor.getCount(): "+cursor.getCount());

                volume1 = new float[cursor.getCount()];
                int i = 0;

                while (cursor.moveToNext()) {
                    // Fills one slot per row in cursor order. For example, audio_id 12 is stored
                    // as 11 in chooseMusic and as "12" in chooseMusicI. The volume column is read
                    // as text and parsed as a float.
                    chooseMusic[i] = cursor.getInt(cursor.getColumnIndexOrThrow("audio_id")) - 1;
                    chooseMusicI[i] = cursor.getString(cursor.getColumnIndexOrThrow("audio_id"));
                    volume1[i] = Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("volume")));
                    Log.e("mix_info", "index: "+i);
                    Log.e("mix_info", "arrays"+ Arrays.toString(chooseMusic));
                    i++;
                }

                cursor.close();
                try {
                    // Slot 0. Type 0 audio is a local file: a null path or a file that does not
                    // exist stops the music, shows a toast, closes the helper and fails. Other
                    // types go through OMEPlayer.Create with the stored path.
                    if (chooseMusic[0] != -2 && chooseMusic[0] != -1)
                    {
                        HashMap<String, Object> hashMap = (HashMap<String, Object>) mwhHashMap.get(chooseMusicI[0]);
                        Log.e("mix_info", "path: " + hashMap.get("path"));
                        Log.e("mix_info", "type: " + hashMap.get("type"));
                        Log.e("mix_info", "chooseMusic: " + Arrays.toString(chooseMusic));
                        if (((int) hashMap.get("type")) == 0) {

                            if (hashMap.get("path") == null) {
                                stopMusic();
                                OMEToast.show(context, R.string.local_music_unexist);
                                dbHelper.close();
                                return false;
                            }
                            if (!isHaveFile(hashMap.get("path").toString())) {
                                Log.v("testttt", "123456");
                                stopMusic();
                                OMEToast.show(context, R.string.local_music_unexist);
                                dbHelper.close();
                                return false;
                            }
                            MusicPlayer.mMediaPlayer = new OMEPlayer();
                            MusicPlayer.mMediaPlayer.setDataSource(hashMap.get("path").toString());

                        } else {
                            Log.e("6666661", "mMediaPlayer5: "+MusicPlayer.mMediaPlayer+"  "+MusicPlayer.mMediaPlayer1+"  "+MusicPlayer.mMediaPlayer2 );
                            MusicPlayer.mMediaPlayer = OMEPlayer.Create(hashMap.get("path").toString());

                        }
                        Log.e("6666662", "mMediaPlayer5: "+MusicPlayer.mMediaPlayer+"  "+MusicPlayer.mMediaPlayer1+"  "+MusicPlayer.mMediaPlayer2 );
                        // Each player starts silent and looping; the seek-bar listener raises the
                        // volume from 0 as the fade-in begins.
                        MusicPlayer.mMediaPlayer.setVolume(0);
                        MusicPlayer.mMediaPlayer.setLooping(true);
                    }

                    // Slots 1 to 5 repeat slot 0's steps for mMediaPlayer1 to mMediaPlayer5.
                    if (chooseMusic[1] != -2 && chooseMusic[1] != -1) {
                        HashMap<String, Object> hashMap = (HashMap<String, Object>) mwhHashMap.get(chooseMusicI[1]);
                        if (((int) hashMap.get("type")) == 0) {
                            if (hashMap.get("path") == null) {
                                stopMusic();
                                OMEToast.show(context, R.string.local_music_unexist);
                                dbHelper.close();
                                return false;
                            }
                            if (!isHaveFile(hashMap.get("path").toString())) {
                                Log.v("testttt", "123456");
                                stopMusic();
                                OMEToast.show(context, R.string.local_music_unexist);
                                dbHelper.close();
                                return false;
                            }
                            MusicPlayer.mMediaPlayer1 = new OMEPlayer();
                            MusicPlayer.mMediaPlayer1.setDataSource(hashMap.get("path").toString());
                        } else {
                            MusicPlayer.mMediaPlayer1 = OMEPlayer.Create(hashMap.get("path").toString());
                        }
                        MusicPlayer.mMediaPlayer1.setVolume(0);
                        MusicPlayer.mMediaPlayer1.setLooping(true);
                    }

                    if (chooseMusic[2] != -2 && chooseMusic[2] != -1) {
                        HashMap<String, Object> hashMap = (HashMap<String, Object>) mwhHashMap.get(chooseMusicI[2]);
                        if (((int) hashMap.get("type")) == 0) {
                            if (hashMap.get("path") == null) {
                                stopMusic();
                                OMEToast.show(context, R.string.local_music_unexist);
                                dbHelper.close();
                                return false;
                            }
                            if (!isHaveFile(hashMap.get("path").toString())) {
                                stopMusic();
                                OMEToast.show(context, R.string.local_music_unexist);
                                dbHelper.close();
                                return false;
                            }
                            MusicPlayer.mMediaPlayer2 = new OMEPlayer();
                            MusicPlayer.mMediaPlayer2.setDataSource(hashMap.get("path").toString());
                        } else {
                            MusicPlayer.mMediaPlayer2 = OMEPlayer.Create(hashMap.get("path").toString());
                        }
                        MusicPlayer.mMediaPlayer2.setVolume(0);
                        MusicPlayer.mMediaPlayer2.setLooping(true);
                    }

                    if (chooseMusic[3] != -2 && chooseMusic[3] != -1) {
                        HashMap<String, Object> hashMap = (HashMap<String, Object>) mwhHashMap.get(chooseMusicI[3]);
                        if (((int) hashMap.get("type")) == 0) {
                            if (hashMap.get("path") == null) {
                                stopMusic();
                                OMEToast.show(context, R.string.local_music_unexist);
                                dbHelper.close();
                                return false;
                            }
                            if (!isHaveFile(hashMap.get("path").toString())) {
                                stopMusic();
                                OMEToast.show(context, R.string.local_music_unexist);
                                dbHelper.close();
                                return false;
                            }
                            MusicPlayer.mMediaPlayer3 = new OMEPlayer();
                            MusicPlayer.mMediaPlayer3.setDataSource(hashMap.get("path").toString());
                        } else {
                            MusicPlayer.mMediaPlayer3 = OMEPlayer.Create(hashMap.get("path").toString());
                        }
                        MusicPlayer.mMediaPlayer3.setVolume(0);
                        MusicPlayer.mMediaPlayer3.setLooping(true);
                    }

                    if (chooseMusic[4] != -2 && chooseMusic[4] != -1) {
                        HashMap<String, Object> hashMap = (HashMap<String, Object>) mwhHashMap.get(chooseMusicI[4]);
                        if (((int) hashMap.get("type")) == 0) {
                            if (hashMap.get("path") == null) {
                                stopMusic();
                                OMEToast.show(context, R.string.local_music_unexist);
                                dbHelper.close();
                                return false;
                            }
                            if (!isHaveFile(hashMap.get("path").toString())) {
                                stopMusic();
                                OMEToast.show(context, R.string.local_music_unexist);
                                dbHelper.close();
                                return false;
                            }
                            MusicPlayer.mMediaPlayer4 = new OMEPlayer();
                            MusicPlayer.mMediaPlayer4.setDataSource(hashMap.get("path").toString());
                        } else {
                            MusicPlayer.mMediaPlayer4 = OMEPlayer.Create(hashMap.get("path").toString());
                        }
                        MusicPlayer.mMediaPlayer4.setVolume(0);
                        MusicPlayer.mMediaPlayer4.setLooping(true);
                    }

                    if (chooseMusic[5] != -2 && chooseMusic[5] != -1) {
                        HashMap<String, Object> hashMap = (HashMap<String, Object>) mwhHashMap.get(chooseMusicI[5]);
                        if (((int) hashMap.get("type")) == 0) {
                            if (hashMap.get("path") == null) {
                                stopMusic();
                                OMEToast.show(context, R.string.local_music_unexist);
                                dbHelper.close();
                                return false;
                            }
                            if (!isHaveFile(hashMap.get("path").toString())) {
                                stopMusic();
                                OMEToast.show(context, R.string.local_music_unexist);
                                dbHelper.close();
                                return false;
                            }
                            MusicPlayer.mMediaPlayer5 = new OMEPlayer();
                            MusicPlayer.mMediaPlayer5.setDataSource(hashMap.get("path").toString());
                        } else {
                            MusicPlayer.mMediaPlayer5 = OMEPlayer.Create(hashMap.get("path").toString());
                        }
                        MusicPlayer.mMediaPlayer5.setVolume(0);
                        MusicPlayer.mMediaPlayer5.setLooping(true);
                    }
                    Log.e("666666", "mMediaPlayer5: "+MusicPlayer.mMediaPlayer+"  "+MusicPlayer.mMediaPlayer1+"  "+MusicPlayer.mMediaPlayer2 );
                } catch (Exception e) {
                    e.printStackTrace();
                    stopMusic();
                    dbHelper.close();
                    return false;
                }
            }
            // The helper opened by loadData is closed after a successful build.
            dbHelper.close();
        }
        return true;
    }


    /**
     * Shown only while getFirstOpenMainFragment is true, after 1 s. The isAdded check covers a
     * fragment detached during the delay.
     */
    public void startMask() {
        if (SharedPreferencesUtil.getFirstOpenMainFragment(context)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded())
                        startActivity(new Intent(context, MainFragmentMaskActivity.class));
                }
            }, 1000);
        }
    }

    /**
     * True when a file or directory exists at the path.
     */
    private Boolean isHaveFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the external storage root when media is mounted, otherwise null.
     */
    public String getSDPath() {
        String sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {

            sdDir = Environment.getExternalStorageDirectory().toString();

        }
        return sdDir;
    }

    /**
     * Creates a new DBHelper on each call and leaves it open; callers close it (loadListener at
     * its end, onResume right after the call).
     */
    private void loadData() {
        dbHelper = new DBHelper(context);
        // 这里只是查询数据库，并不是查询存储到SD卡中的数据
        if (dbHelper != null) {
            try {
                // Cursors left from a previous call are closed before they are queried again.
                if (tbcursor != null){
                    tbcursor.close();
                }
                if (tbcursor1 != null){
                    tbcursor1.close();
                }
                if (tbcursor2 != null){
                    tbcursor2.close();
                }
                tbcursor = dbHelper.find("mix", mixKeys);
                tbcursor1 = dbHelper.find("mix_custom", mixKeys);// 加载自制的mix数据列表
                tbcursor2 = dbHelper.find("mix_share", mixKeys);

            } catch (Exception e) {
                e.printStackTrace();
                if (tbcursor != null) {
                    tbcursor.close();
                }
                if (tbcursor1 != null) {
                    tbcursor1.close();
                }
                if (tbcursor2 != null) {
                    tbcursor2.close();
                }
                tbcursor = dbHelper.find("mix", mixKeys);
                tbcursor1 = dbHelper.find("mix_custom", mixKeys);// 加载自制的mix数据列表
                tbcursor2 = dbHelper.find("mix_share", mixKeys);
            }

            //bbt库中有多少数组
            if (tbcursor != null) {
                saveSize1 = tbcursor.getCount();
            } else {
                saveSize1 = 0;
            }
            //自制的mix有多少数组
            if (tbcursor1 != null) {
                saveSize2 = tbcursor1.getCount();
            } else {
                saveSize2 = 0;
            }
            // 最新分享的声音
            if (tbcursor2 != null) {
                saveSize3 = tbcursor2.getCount();
            } else {
                saveSize3 = 0;
            }

            // Names and ids are laid out built-in first, then custom, then shared. For example,
            // counts 8, 2 and 1 fill indices 0 to 7, 8 to 9, and 10.
            saveSize = saveSize1 + saveSize2 + saveSize3;
            saveName = new String[saveSize];
            saveId = new int[saveSize];
        }

        if (tbcursor != null) {
            tbcursor.moveToFirst();
            for (int i = 0; i < saveSize1; i++) {

                saveName[i] = tbcursor.getString(tbcursor.getColumnIndexOrThrow("name"));
                saveId[i] = tbcursor.getInt(tbcursor.getColumnIndexOrThrow("id"));

                // Each loop runs exactly count times; a move past the last row is skipped, so
                // every row is read once. With an empty cursor the loop does not run.
                if (!tbcursor.isLast()) {
                    tbcursor.moveToNext();
                }
            }
        }
        if (tbcursor1 != null) {
            tbcursor1.moveToFirst();
            for (int i = saveSize1; i < saveSize1 + saveSize2; i++) {
                saveName[i] = tbcursor1.getString(tbcursor1.getColumnIndexOrThrow("name"));
                saveId[i] = tbcursor1.getInt(tbcursor1.getColumnIndexOrThrow("id"));

                if (!tbcursor1.isLast()) {
                    tbcursor1.moveToNext();
                }
            }
        }
        if (tbcursor2 != null){
            tbcursor2.moveToFirst();
            for (int i = saveSize1 + saveSize2; i < saveSize; i++) {
                saveName[i] = tbcursor2.getString(tbcursor2.getColumnIndexOrThrow("name"));
                saveId[i] = tbcursor2.getInt(tbcursor2.getColumnIndexOrThrow("id"));
                if (!tbcursor2.isLast()) {
                    tbcursor2.moveToNext();
                }
            }
        }
        // All three cursors are closed once the arrays are filled.
        if (tbcursor != null){
            tbcursor.close();
        }
        if (tbcursor1 != null){
            tbcursor1.close();
        }
        if (tbcursor2 != null){
            tbcursor2.close();
        }
    }

    /*
     * 加载音频文件 audio数据库
     */
    void loadAudio() {
        // Clears the map rather than replacing it, so the same map object is kept across reloads.
        if (mwhHashMap != null) {
            mwhHashMap.clear();
        } else {
            mwhHashMap = new HashMap<String, Object>();
        }
        //声音数据库的路径
        String[] paths = null;
        String audioId = "";
        //声音的类型
        int type = 0;
        try {
            dbHelper = new DBHelper(context);
            //加载所有的audio
            tbcursor = dbHelper.find("audio_new", audioKeys);
            if (tbcursor != null) {
                int posi = 0;
                paths = new String[tbcursor.getCount()];

                while (tbcursor.moveToNext()) {

                    paths[posi] = tbcursor.getString(tbcursor.getColumnIndexOrThrow("path"));
                    type = tbcursor.getInt(tbcursor.getColumnIndexOrThrow("type"));
                    // Rows saved by the user have no audioId, either null or the text "null", and
                    // are keyed by localId instead.
                    audioId = tbcursor.getString(tbcursor.getColumnIndexOrThrow("audioId"));
                    // 这个是自己保存起来的音频
                    if (audioId == null || audioId.equals("null")){
                        audioId = tbcursor.getString(tbcursor.getColumnIndexOrThrow("localId"));
                    }

                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    hashMap.put("type", type);
                    Log.e("loadAudio", "id: "+audioId +"   type = "+ type);
                    // Non-zero types get ".ogg" appended to the stored path, e.g. "a/b" becomes
                    // "a/b.ogg". Type 0 paths are used as stored, because loadListener checks them
                    // as local files.
                    if (type != 0) {
                        hashMap.put("path", paths[posi] + ".ogg");
                    } else {
                        hashMap.put("path", paths[posi]);
                    }

                    mwhHashMap.put(audioId, hashMap);

                    posi++;
                }
            }
        } catch (Exception e) {
            // On failure the cursor and helper are closed here and then closed again below; the
            // map keeps any entries already added.
            e.printStackTrace();
            if (tbcursor != null) {
                tbcursor.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        if (tbcursor != null) {
            tbcursor.close();
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /*
     * 关闭音乐
     */
    public void stopMusic() {
        // Stops playback and the timer, clears minute and second, and sets isPause false and
        // isStop true. num and the seek-bar progress are left unchanged, and the mix page is told
        // to stop.
        setMusicPauseBackgroundStop();
        if (MusicPlayer.newInstance().isOnePlaying()) {
            MusicPlayer.newInstance().pause();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
            minute = 0;
            second = 0;
        }
        if (timerTask != null) {
            timerTask = null;
            minute = 0;
            second = 0;
        }
        isPause = false;
        isStop = true;
        if (mixFragment != null) {
            mixFragment.sendMusicStop();
        }
    }

    /*
     * 暂停
     */
    public void pauseMusic() {
        // Same steps as stopMusic, but it leaves isPause true and isStop false.
        setMusicPauseBackgroundStop();
        if (MusicPlayer.newInstance().isOnePlaying()) {
            MusicPlayer.newInstance().pause();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
            minute = 0;
            second = 0;
        }
        if (timerTask != null) {
            timerTask = null;
            minute = 0;
            second = 0;
        }
        isPause = true;
        isStop = false;
        if (mixFragment != null) {
            mixFragment.sendMusicStop();
        }
    }

    /**
     * Runs once per timer tick. It advances second, rolling 59 over into the next minute, and adds
     * one to num. Setting the progress fires the seek-bar listener, which recomputes minute and
     * second from the progress.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int m = choice;

            if (second == 59) {
                second = 0;
                minute++;
            } else {
                second++;
            }
            num++;
            // With no time limit the bar stops moving after six ticks, once the fade-in range of 0
            // to 5 has been passed.
            if (choice == 9999 && num > 6) {
            } else {
                progressBar.setProgress(num);
            }
        }
    };

    /** The headset button (MainActivity, message 9001) pauses the mix. */
    @Override
    public void initHandler() {
        // Any message sent to this handler pauses playback, whatever its what value.
        config.setMusicHandler(new Handler() {
            public void handleMessage(Message msg) {
                pauseMusic();
            }
        });
    }

    @Override
    public void onResume() {
        // The first resume prepares the players, so play can start them at once.
        if (isInitial) {
            isInitial = false;
            loadListener();
        }
        setting = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Recomputes the bone selection as onCreateView does, since the mix may have changed while
        // the fragment was away.
        isBone = false;
        if(SharedPreferencesUtil.getMixAudioSelectType(context) == 0){
            if(SharedPreferencesUtil.getMixAudioSelectId(context) == 6){
                isBone =true;
                BONESELECT = Constant.boneMusic[0];
            }else if(SharedPreferencesUtil.getMixAudioSelectId(context) == 7){
                isBone = false;
                BONESELECT = Constant.boneMusic[1];
            }
        }
        // loadData is called only to refresh the mix lists; its helper is closed immediately, and
        // loadAudio then rebuilds the audio map.
        loadData();
        dbHelper.close();
        loadAudio();

        super.onResume();
    }

    private void listenerTouch(View view) {
        view.setOnTouchListener(new OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Shows the pause icon while playing and the play icon otherwise, on both press
                // and release. Returning false lets the click listener still receive the tap.
                if (v == MusicPlayer.newInstance().getmPlayButton()) {
                    if (MusicPlayer.newInstance().isOnePlaying()) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            v.setBackgroundResource(R.drawable.btn_pause_normal);
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.setBackgroundResource(R.drawable.btn_pause_normal);
                        }
                    } else {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            v.setBackgroundResource(R.drawable.btn_play_normal);
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.setBackgroundResource(R.drawable.btn_play_normal);
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Shows the selected mix's title and icon. A stored type of -10 is repaired by saving id 1
     * with type 0. An id of -10 is shown as mix 1 but not saved. Any exception is printed and
     * leaves the view as it was.
     */
    public void handleMixAudio() {
        try {
            int mix = SharedPreferencesUtil.getMixAudioSelectId(context);
            int type = SharedPreferencesUtil.getMixAudioSelectType(context);
            if (type == -10) {// 参数保护措施(出现了错误)
                SharedPreferencesUtil.setMixAudioSelectIdAndType(context, 1, 0);
                type = 0;
            }
            if (mix == -10) {
                mix = 1;
            }
            DBHelper dbHelper = new DBHelper(context);
            String[] mixValuses;
            Cursor cursor;
            String tableName = "mix_audio";

            // Types -1 and 4 read the custom mix table and type 0 the built-in one. Only type 0
            // also asks for the "name_en" column; the default case reads the built-in table with
            // the custom-style columns.
            switch (type) {
                case -1:
                    cursor = dbHelper.find("mix_custom", mixValuses = new String[]{"name", "icon"}, "id", mix);
                    tableName = "mix_audio_custom";
                    break;
                case 0:
                    cursor = dbHelper.find("mix", mixValuses = new String[]{"name", "icon", "name_en"}, "id", mix);
                    tableName = "mix_audio";
                    break;
                case 4:
                    cursor = dbHelper.find("mix_custom", mixValuses = new String[]{"name", "icon"}, "id", mix);
                    tableName = "mix_audio_custom";
                    break;
                default:
                    cursor = dbHelper.find("mix", mixValuses = new String[]{"name", "icon"}, "id", mix);
            }
            String name = null;
            String image = null;
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // For language code 2 the "name_en" column is tried first. Tables without it make
                // getColumnIndexOrThrow throw, and the plain name is used instead.
                if (Constant.getLanguage(context) == 2) {
					try {
						 name = cursor.getString(cursor.getColumnIndexOrThrow("name_en"));
					} catch (Exception e) {
						e.printStackTrace();
						 name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
					}
				}else {
					 name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
				}
                image = cursor.getString(cursor.getColumnIndexOrThrow("icon"));
            }
            // An icon value that is empty, the text "null" or has no dot is treated as a built-in
            // drawable name found through findBBTIcon. getIdentifier returns 0 when no drawable
            // matches.
            if (image == null || image.equals("") || image.equals("null") || !image.contains(".")) {
                int imageResId = context.getResources()
                        .getIdentifier(context.getPackageName() + ":drawable/" + dbHelper.findBBTIcon(tableName, String.valueOf(mix)),
                                null, null);

                mix_image.setImageResource(imageResId);
            }else {//自定义mix的图片
                try {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    opt.inPurgeable = true;
                    opt.inInputShareable = true;
                    Bitmap roundBitmap;
                    // A custom mix icon is a file name inside the user's mix picture folder on
                    // external storage. Decode errors, including OutOfMemoryError, are caught and
                    // keep the old image.
                    InputStream is = new FileInputStream(new File(Environment.getExternalStorageDirectory().getPath() + "/garberia/SweetSleep/user/mixpic/" + image));
                    roundBitmap = BitmapFactory.decodeStream(is, null, opt);
                    is.close();

                    mix_image.setImageBitmap(roundBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }

            // name is null when no row matched, which leaves the title empty.
            mix_title.setText(name);
            cursor.close();
            dbHelper.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Decodes the user background picture from external storage into bitMap. It returns true on
     * success and false on any exception or OutOfMemoryError; onDestroy recycles the bitmap.
     */
    private boolean SetDrawable(){

        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            File file = new File(Environment.getExternalStorageDirectory() + "/garberia/SweetSleep/user/bg/bg.png");
            InputStream is = new FileInputStream(file);
             bitMap = BitmapFactory.decodeStream(is, null, opt);
            is.close();
           return true;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return false;
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int ori = newConfig.orientation;
    }

    /**
     * Stops the countdown, dismisses the shared time dialog, frees the bitmap and clears the singleton.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timerTask = null;
        // Removes any ticks still queued, so handler does not touch progressBar after the view is
        // gone.
        handler.removeCallbacksAndMessages(null);
        if (TimeSettingDialog.newInstance(context).isShowing()) {
            TimeSettingDialog.newInstance(context).dismiss();
        }
        if(bitMap!=null && !bitMap.isRecycled()){
            bitMap.recycle();
            bitMap = null;
        }
        instance = null;
        System.gc();
    }

    /**
     * Asks the mix page to refresh, if init has created it.
     */
    void sendMixFragmentRefresh() {
        if (mixFragment != null) {
            mixFragment.sendRefresh();
        }
    }

    /**
     * Second refresh request for the mix page, with the same null guard.
     */
    public void sendMixFragmentRefresh2() {
        if (mixFragment != null) {
            mixFragment.sendRefresh2();
        }
    }

    /**
     * Builds a two-stage bounce. The first stage scales from 0.8 to 0.9 over 300 ms after a 100 ms
     * delay with a strong overshoot; when it ends, the second scales from 0.9 to 1 over 200 ms
     * with a milder overshoot. Both keep their final scale, and only the first is returned for the
     * caller to start.
     */
    private ScaleAnimation RadioButtonAnimation(final ImageView imageView) {
        ScaleAnimation m_scaleAnimation, m_scaleAnimation1;
        m_scaleAnimation = new ScaleAnimation(0.8f, 0.9f, 0.8f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        m_scaleAnimation.setDuration(300);
        m_scaleAnimation.setStartOffset(100);
        m_scaleAnimation.setFillAfter(true);  // 设置保持动画最后的状态
        m_scaleAnimation.setInterpolator(new OvershootInterpolator(20));// 设置回弹的效果

        m_scaleAnimation1 = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        m_scaleAnimation1.setDuration(200);
        m_scaleAnimation1.setStartOffset(100);
        m_scaleAnimation1.setFillAfter(true);  // 设置保持动画最后的状态
        m_scaleAnimation1.setInterpolator(new OvershootInterpolator(4));// 设置回弹的效果

        m_scaleAnimation.setAnimationListener(new ScaleAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                imageView.startAnimation(m_scaleAnimation1);

            }
        });

        return m_scaleAnimation;
    }
}
