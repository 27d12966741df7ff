/*
 * Reads the app's own version code and name from PackageManager and joins them as code_name,
 * printing the values as a side effect.
 */
package com.garberia.cmdsbase.util.dbhelp;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Class described:
 * <p>
 * 返回的是版本号_版本名
 */
public class SoftParam {

    public static int getVersionCode(Context context) {
        int versionCode = getPackageInfo(context).versionCode;
        System.out.println("versionCode ="+versionCode);
        return versionCode;
    }

    private static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    /**
     * 返回当前程序版本号_版本名
     */
    public static String getStrByVersionCode_VersionName(Context context) {
        Log.d("test", "版本号====" + getVersionCode(context) + "_"
                + getVersionName(context));
        // Example: version code 12 and name 1.2.0 give "12_1.2.0". The package info is looked up
        // again for each part.
        return getVersionCode(context) + "_" + getVersionName(context);
    }

    private static PackageInfo getPackageInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;

        try {
            // Flags 0 request no extra package details. Any exception is swallowed and leaves pi
            // null.
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
        }
        return pi;
    }
}
