/*
 * Logs an exception with its message and stack trace under the hongqingting tag.
 */
package com.example.hongqingting.util;

import android.util.Log;

/**
 * 记录异常
 */
public class ExceptionUtil {
    public static void handleException(Exception e) {
        Log.e("hongqingting", "exception: " + e.getMessage(), e);
    }
}
