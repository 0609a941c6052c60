/*
 * Reads this package's version code and version name from the package manager. If the package
 * cannot be found, it logs the error and returns -1 or an empty string.
 */
package com.example.hongqingting.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * 读取本应用的版本号和版本名
 */
public class Config {
    private static final String TAG = "Config";

    public static int getVerCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
            return -1;
        }
    }

    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
            // An empty string rather than null lets callers use the name without a null check.
            return "";
        }
    }
}
