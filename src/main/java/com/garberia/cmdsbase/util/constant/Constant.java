/*
 * Gathers app-wide values in static fields: codes for where audio plays from, integer message
 * codes, storage paths under external storage, mixed-audio file names with checksums, screen
 * metrics and a language check based on the device locale. Most fields are final, but the mix
 * entries, URL, screen metrics and several flags and lists are plain statics, so any code can
 * overwrite them and every reader sees the last value written.
 */
package com.garberia.cmdsbase.util.constant;

import android.content.Context;
import android.os.Environment;

import java.util.ArrayList;

/**
 *
 * @Title: Constant
 * @Description: 常量
 *
 */

public class Constant {

    /**
     * 混音音频文件名及其MD5
     */
    public static String mix30 = "a7d574c0d49ce7af39bebf162b00f289.mp3";
    /**
     * Each MD5 pairs with the file name just above it, so a new file name needs its own new MD5 as
     * well.
     */
    public static String mix30_MD5 = "acecc5ac565beb79bf31f1709f643a95";
    public static String mix60 = "05109151c1af3c649449b127d808f1e6.mp3";
    public static String mix60_MD5 = "f34f8d6bede7143eeb3eb6b7ae1c6ff1";

    // 骨传导
    public static final int BONE = 2;

    // 本地音乐播放
    public static final int LOCAL = 1;
    // 其他应用播放
    public static final int APP = 3;
    // 分享到应用
    public static final int SHARE = 4;
    // 分享到应用播放
    public static final int SHARE_LOCAL_EXIST = 8;
    // 网络音乐播放
    public static final int MNT = 5;
    // 系统闹铃
    public static final int SYSTEM = 0;
    // 本地数据
    public static final int LOCAL_EXIST = 6;
    /**
     * Together with BONE and the codes above, the source codes cover 0 to 8 with no value
     * repeated, so each code names exactly one source.
     */
    public static final int FOURM_AUDIO = 7;
    // 正常值
    public static final int NORMAL = 0xFFFFFFFF;
    // 枕头网络路径
    public static String URL = "http://files.example/hypnotist/";

    public static final int HISTOGRAM_RATION = 360;// 柱状图比率

    public static final int DATA_X = 0;
    public static final int DATA_Y = 1;
    public static final int DATA_Z = 2;

    public static int WIDTH_PIXELS;// 屏幕宽度
    public static int HEIGHTS_PIXELS;// 屏幕高度
    public static int THE_LEFT_DISTANCE;// 距离左边的距离
    public static int THE_RIGHT_DISTANCE;// 距离右边的距离
    public static int THE_FONT_SIZE;// 字体大小

    public static boolean IS_TODAY_ALARM_CLOCK = true;//是否是今天的闹钟

    public static final String SD_PATH_FOR_AUDIO = Environment
            .getExternalStorageDirectory()
            + "/garberia/hypnotherapist/Audio/";
    /**
     * Built from the same expression as SD_PATH_FOR_AUDIO, so both hold the same string; it ends
     * in a slash, so a file name can be appended directly.
     */
    public final static String SD_PATH = Environment
            .getExternalStorageDirectory()
            + "/garberia/hypnotherapist/Audio/";

    public static final int CHANGE_CLOCK_BG = 1011;
    public static final int INTELLIGENT_ALARM = 1012;

    public static String SLEEP_ID = null;

    public static final int WAKE_UP_TO_STATISTICS = 2013;//按了唤醒按钮后再跳转到睡眠统计，防止退到后台直接跳转睡眠统计
    public static final int WAKE_UP_START_STATISTICS = 2014;//在有手环的情况下清醒后，在AudioPlayer中更新

    public static final int LOGOUT = 2022;
    public static final int INSERT_MUSIC_COMPLETE_SCUSSEED = 2023;
    public static final int INSERT_MUSIC_COMPLETE_FAILED = 2024;
    public static final int SYNC_COMPLETE = 2025;
    public static final int CHANGE_DATA = 2026;
    public static final int LOGIN = 2027;//登陆后跳回main

    public static final int TOTAL_NUMBER = 10102;//数据库中查询总共有多少条睡眠详情数据
    public static final int SYNC_SLEEP_DETAIL_COMPLETE = 2029;
    public static final int SYNC_SLEEP_DETAIL_COMPLETE_FAILED = 2031;

    public static final int REFRESH_MY_AUDIO_SONG_LIST_ADAPTER = 2032;//刷新我的音乐歌曲列表数据

    public static final int SCAN_MUSIC_COMPLETE = 2033;//扫描本地音乐完成，并在我的音乐列表显示

    public static final int GET_MEMBER_AUDIOS_COMPLETE = 2034;//获取会员音频完成

    public static boolean HAS_HEADSET = false;//是否有耳机

    public static final int UPDATE_MUSIC_PLAY_PROGRESS = 9000; //更新播放进度
    public static final int UPDATE_MUSIC_PLAY_MUSIC = 9001; //更新播放音乐
    public static final int UPDATE_MUSIC_STOP_MUSIC = 9003; //停止播放音乐

    public static final int LANGUAGE_EN = 2;    //英文
    /**
     * Private, yet its value 1 is what getLanguage returns for Chinese regions, so outside callers
     * can only compare the result against 1 or against LANGUAGE_EN.
     */
    private static final int LANGUAGE_CN = 1;    //中文

    /**
     * Reads the country of the configuration's locale: CN, HK or TW gives 1, while any other code,
     * for example US, gives LANGUAGE_EN (2). The match is case-sensitive, as String.equals is.
     */
    public static int getLanguage(Context context) {
        String currentCountry = context.getResources().getConfiguration().locale
                .getCountry();
        if (currentCountry.equals("CN") || currentCountry.equals("HK") || currentCountry.equals("TW")) {
            return LANGUAGE_CN;
        } else
            return LANGUAGE_EN;
    }

    public static String[] boneMusic = {"梦幻之旅", "宁静港湾",};
    public static ArrayList<String> REMARK_STRING = null;

}
