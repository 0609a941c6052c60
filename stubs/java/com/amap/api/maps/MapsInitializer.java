// Stand-in for the AMap 3D map SDK (a renderer that cannot be had here): it only keeps state.
package com.amap.api.maps;

import android.content.Context;

public final class MapsInitializer {
    private static volatile boolean privacyContains;
    private static volatile boolean privacyShow;
    private static volatile boolean privacyAgree;
    private static volatile String apiKey;

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyContains = isContains;
        privacyShow = isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgree = isAgree;
    }

    public static void setApiKey(String key) {
        apiKey = key;
    }

    public static boolean isPrivacyContains() {
        return privacyContains;
    }

    public static boolean isPrivacyShow() {
        return privacyShow;
    }

    public static boolean isPrivacyAgree() {
        return privacyAgree;
    }

    public static String getApiKey() {
        return apiKey;
    }
}
