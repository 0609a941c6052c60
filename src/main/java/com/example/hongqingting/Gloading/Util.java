/*
 * Tells whether an active network is connected; null means the state could not be read, either
 * because the service is absent or because a SecurityException was thrown.
 */
package com.example.hongqingting.Gloading;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Util {

    /**
     * 当前是否联网；取不到网络状态时返回 null
     */
    public static Boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return null;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network gives false, not null.
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            return null;
        }
    }
}
