/*
 * Holds the action string of the close broadcast that LocationService listens for, and builds an
 * Intent carrying it.
 */
package com.example.hongqingting;

import android.content.Intent;

/**
 * 后台定位服务用到的常量和方法
 */
public class Utils {

    /**
     * 关闭后台定位服务的广播
     */
    public static final String CLOSE_BRODECAST_INTENT_ACTION_NAME = "com.example.hongqingting.CloseService";

    public static Intent getCloseBrodecastIntent() {
        return new Intent(CLOSE_BRODECAST_INTENT_ACTION_NAME);
    }
}
