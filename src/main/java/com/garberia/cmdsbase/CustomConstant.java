/*
 * Holds compile-time constants shared across the app: broadcast action strings, the app id and
 * package, a sync interface name, storage folder paths built from the package and app name,
 * visibility switches for settings and About screen entries, and the About screen's contact texts
 * and bottom bar color. Each member is static final and set from a constant expression, so callers
 * get the value inlined at compile time, and a changed value only takes effect in classes that are
 * rebuilt.
 */
package com.garberia.cmdsbase;

/**
 * Derived paths follow APP_PACKAGE and APP_NAME. DATABASE_ABSOLUTEPATH becomes
 * "/data/com.garberia.cmdsbase/databases/" and PICTURE_PATH becomes "garberia/SweetSleep/user/".
 * AD_PICTURE_PATH is therefore "garberia/SweetSleep/user/ad", with no trailing slash, unlike
 * GOODS_PATH. Renaming APP_NAME moves every picture folder.
 */
public class CustomConstant {

    /** 服务类 */
    public static final String MUSIC_SERVICE_ACTION = "com.garberia.cmdsbase.media.MUSIC_SERVICE";
    /**
     * Intent action strings for alarm broadcasts, all under the package prefix; a sender and a
     * receiver only meet when both use the identical string, so renaming one here changes both
     * sides only if both read this constant.
     */
    public final static String SENSOR_SERVICE_ALARM_FILTER = "com.garberia.cmdsbase.callAlarmReceiver";
    public static final String SENSOR_NAP_ALARM_FILTER = "com.garberia.cmdsbase.nap";
    public final static String SENSOR_CLOSE_ALARM_FILTER = "com.garberia.cmdsbase.closeAlarm";

    /** App ID */
    public static final int APPID = 112;
    /** App Package */
    public static final String APP_PACKAGE = "com.garberia.cmdsbase";
    /** App 数据库绝对路径 */
    public static final String DATABASE_ABSOLUTEPATH = "/data/" + CustomConstant.APP_PACKAGE + "/databases/";
    /** 用于网络同步的接口名称 */
    public static final String WEB_INTERFACE_SYNC = "SyncNeutral";

    /**
     * Settings screen switches are fixed at build time, so turning an entry on or off needs a
     * rebuild rather than a runtime setting.
     */
    public static final boolean ISVISIBLE_FRAGMENT_SETTING_RATING = false;
    public static final boolean ISVISIBLE_FRAGMENT_SETTING_FEEDBACK = false;
    public static final boolean ISVISIBLE_FRAGMENT_SETTING_ABOUT = true;

    /**
     * About screen switches pair with a text value further down, e.g.
     * ISVISIBLE_ABOUT_OFFICIAL_WEBSITE with ABOUT_OFFICIAL_WEBSITE and
     * ISVISIBLE_ABOUT_OFFICIAL_TELEPHONE with ABOUT_OFFICIAL_TELEPHONE.
     */
    public static final boolean ISVISIBLE_ABOUT_OFFICIAL_WEBSITE = true;
    public static final boolean ISVISIBLE_ABOUT_OFFICIAL_TELEPHONE = true;


    /** ---- App名称 ---- */
    public static final String APP_NAME = "SweetSleep";

    public static final boolean ISVISIBLE_ABOUT_APP_ICON = false;

    /**
     * The Weixin entry and ISVISIBLE_ABOUT_OFFICIAL_WEIXIN_QRCODE are separate constants, so here
     * the entry is off while the QR code flag is on.
     */
    public static final boolean ISVISIBLE_ABOUT_OFFICIAL_WEIXIN = false;

    /** 通用资源存放路径 */
    public static final String PICTURE_PATH = "garberia/" + CustomConstant.APP_NAME + "/user/";
    /** 广告图片存放路径 */
    public static final String AD_PICTURE_PATH = PICTURE_PATH + "ad";
    /** 商城图片存放路径 */
    public static final String GOODS_PATH = "garberia/" + CustomConstant.APP_NAME + "/goods/";
    /** 背景图片存放路径 */
    public static final String BACKGROUND_PICTURE_PATH = PICTURE_PATH + "bg";
    /** 混音图片存放路径 */
    public static final String MIX_PICTURE_PATH = PICTURE_PATH + "mixpic";

    /** 官方邮箱 */
    public static final boolean ISVISIBLE_ABOUT_OFFICIAL_EMAIL = true;
    /** 官方网站 */
    public static final String ABOUT_OFFICIAL_WEBSITE = "http://www.company.example/";
    /** 官方电话 */
    public static final String ABOUT_OFFICIAL_TELEPHONE = "4000000000";
    /** 官方微信 */
    public static final String ABOUT_OFFICIAL_WEIXIN = "example_weixin";
    /** 官方微博 */
    public static final String ABOUT_OFFICIAL_WEIBO = "";
    /** 主界面底栏颜色 */
    public static final String COLOR_BACKGROUND_MAIN_BOTTOMBAR = "#2068B5";
    /** 官方邮箱 */
    public static final String ABOUT_OFFICIAL_EMAIL = "support@mail.example";
    /** 官方微信二维码 */
    public static final boolean ISVISIBLE_ABOUT_OFFICIAL_WEIXIN_QRCODE = true;
    /** 官方微博 */
    public static final boolean ISVISIBLE_ABOUT_OFFICIAL_WEIBO = false;
    /** 官方技术支持 */
    public static final boolean ISVISIBLE_ABOUT_OFFICIAL_TECH_SUPPORT = true;
    /** 官方（公司） */
    public static final String ABOUT_OFFICIAL_COMPANY_EN = "EXAMPLE SAMPLE TRADING CORP.";
    /** 官方（公司） */
    public static final String ABOUT_OFFICIAL_COMPANY_CN = "示例贸易公司";
    /** 官方技术支持 */
    public static final String ABOUT_OFFICIAL_TECH_SUPPORT = "Example Lab";

}
