/*
 * Holds one lazily created instance whose only job is to wipe the location_status preferences
 * file, where the background location state is kept.
 */
package com.example.hongqingting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 后台定位状态，保存在 SharedPreferences 中
 */
public class LocationStatusManager {

    private static final String PREFER_NAME = "location_status";

    private static LocationStatusManager instance;

    private LocationStatusManager() {
    }

    public static synchronized LocationStatusManager getInstance() {
        if (instance == null) {
            instance = new LocationStatusManager();
        }
        return instance;
    }

    /**
     * 启动定位服务时调用，清除保存的状态
     */
    public void resetToInit(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
        // apply writes asynchronously, so the cleared file may reach disk after this call returns.
        sp.edit().clear().apply();
    }
}
