/*
 * Holds the database file names, table names and database directory shared by the helpers in this
 * package, plus a locale lookup that picks which text table to read.
 */
package com.garberia.cmdsbase.util.dbhelp;

import android.os.Environment;

import java.util.Locale;

public class SetData {

    static final String DATATBASE_NAME_Audio = "Audio4.db"; // 数据库
    static final String DATATBASE_NAME_SuperHypnotist = "SuperHypnotist.db"; // 数据库
    public static final String DATATBASE_NAME_MX_FAMILY = "MX_Family.db";
    /**睡眠记录数据库*/
    public static final String DATATBASE_NAME_MendaleSleep = "MendaleSleep.db";
    public static final String TABLE_NAME_BONE_AUDIO = "audio_new";

    /**
     * Chooses the table by the default Locale. Language "en" gives the English table, and every
     * other locale, whether its country is TW or not, yields SuperHypnotist_zh_CN. Example: en_US
     * gives SuperHypnotist_en and zh_TW gives SuperHypnotist_zh_CN.
     */
    public static String getDatabaseTable() {

        String localeLanguage = Locale.getDefault().getLanguage();
        String localeCountry = Locale.getDefault().getCountry();

        System.out.println("-----localeLanguage---" + localeLanguage);
        System.out.println("-----localeCountry---" + localeCountry);
        if (localeLanguage.equals("en")) {
            // 英文
            return "SuperHypnotist_en";
        } else if (localeCountry.equals("TW")) {
            // 繁体
            return "SuperHypnotist_zh_CN";
        } else {
            // 默认 简体
            return "SuperHypnotist_zh_CN";
        }

    }

    public static final String TABLE_NAME_MEMBER_FAMILY = "Family";
    public static final String TABLE_NAME_MEDIX_PUB_SYNC_SLEEP = "Medix_Pub_Sync_Sleep";
    public static final String TABLE_NAME_MEDIX_PUB_SYNC_SLEEPDETAIL = "Medix_Pub_Sync_SleepDetail";

    public static final String TABLE_NAME = "mix";
    public static final String TABLE_NAME_MIX = "mix_audio";
    public static final String TABLE_NAME_CUSTOM = "mix_custom";
    public static final String TABLE_NAME_SHARE = "mix_share";
    public static final String TABLE_NAME_CUSTOM_AUDIO = "mix_audio_custom";
    public static final String TABLE_NAME_MIX_SYNC = "mix_audio_sync";

    /** 本程序的数据库目录; Config.onCreate sets it to the directory SQLiteOpenHelper opens. */
    public static String DB_PATH = Environment.getDataDirectory()
            .getAbsolutePath() + "/data/com.garberia.cmdsbase/databases/";

}
