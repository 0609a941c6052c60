/*
 * Static helpers that read device facts: the locale language and list, and the OS release, model
 * and brand from Build. They also return a device identifier. getIMEI asks TelephonyManager for
 * the device id and returns null when the service is missing or the permission check fails.
 * getIMEIDeviceId chooses between the IMEI and Settings.Secure ANDROID_ID, depending on the API
 * level and the permissions granted.
 */
package com.example.hongqingting.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Locale;

/**
 * 一些系统信息
 * 系统版本
 * IMEI
 * IMEI设备ID
 */
public class SystemUtil {
    /**
     * 获取手机系统语言。
     *
     * @return 手机系统语言。
     */
    public static String getSystemLanguage() {
        // Returns only the language code of the default locale, such as "zh", without the country.
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取手机系统语言集合。
     *
     * @return 手机系统语言集合。
     */
    public static Locale[] getSystemLanguageList() {
        return Locale.getAvailableLocales();
    }

    /**
     * 获取手机系统版本号。
     *
     * @return 手机系统版本号。
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取手机型号。
     *
     * @return 手机型号。
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * 获取手机厂商。
     *
     * @return 手机厂商。
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                // A SecurityException, thrown when READ_PHONE_STATE is not granted, is logged and
                // falls through to return null.
                return tm.getDeviceId();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String getIMEIDeviceId(Context context) {

        String deviceId;
        // From Android 10 this always uses ANDROID_ID, with no permission check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

        } else {
            final TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Below Android 10, a missing READ_PHONE_STATE grant returns an empty string rather
            // than null.
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            // getDeviceId only serves as a presence test; the value kept is getImei, and
            // ANDROID_ID is used when no telephony id exists.
            if (mTelephony.getDeviceId() != null) {
                deviceId = mTelephony.getImei();
            } else {
                deviceId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        }
        Log.d("deviceId",deviceId);
        return deviceId;
    }

}
