/*
 * Shared constants for the app: external-storage paths, service URLs, point-type and card-type
 * codes, message and command codes, timing values and date patterns. The paths are built once,
 * when the class is first loaded, from the external storage directory. Fields without final can be
 * reassigned at run time, which changes the value for every later reader.
 */
package com.example.hongqingting.util;

import android.os.Environment;

public class CONSTANT {
    /**
     * SUCCESS is 1 and FAILED is 2; neither value is 0, so an unset int never matches either one.
     */
    public static final int FAILED = 2;
    public static final int SUCCESS = 1;
    public static final long DISK_ALARM_SPACE = 500L;
    public static final int PICCOUNT4ZIP = 20;
    public static String UDTMAIN = "HongQingTing.apk";
    /**
     * UDTPATH ends with a slash, so a file name such as UDTMAIN can be appended directly; the
     * paths below have no trailing slash.
     */
    public static String UDTPATH = Environment.getExternalStorageDirectory().getPath()+"/attconf/";
    public static String CONFPATH = Environment.getExternalStorageDirectory().getPath() +"/attconf/conf.properties";
    public static String IMAGPATH = Environment.getExternalStorageDirectory().getPath()+"/HongQingTing/photo";
    public static String AppReload = Environment.getExternalStorageDirectory().getPath()+"/HongQingTing/reload/ini.txt";
    public static String AppReloadTrack = Environment.getExternalStorageDirectory().getPath()+"/HongQingTing/reload/track.txt";
    public static String AppReloadpoints = Environment.getExternalStorageDirectory().getPath()+"/HongQingTing/reload/points.txt";
    public static String UPLDPATH = Environment.getExternalStorageDirectory().getPath() + "/attupload";
    public static String SNAPSHOTPATH = Environment.getExternalStorageDirectory().getPath();
    public static String BAKCONF = Environment.getExternalStorageDirectory().getPath() + "/conf.properties";
    public static final String DOWNLOAD_URL = "http://downloads.example/android/";
    /**
     * Built by concatenation, so the result is DOWNLOAD_URL followed directly by the file name.
     */
    public static final String VERSION_URL = DOWNLOAD_URL + "output-metadata.json";
    public static final String SSO_URL_TOKEN = "https://sso.example/oauth2.0/accessToken?grant_type=password&client_id=YOUR_CLIENT_ID";
    /**
     * The token is appended to the end of this string, which makes the token the last query value.
     */
    public static final String SSO_URL_PROFILE = "https://sso.example/oauth2.0/profile?access_token=";
    /**
     * String codes for point type, kept as text like PassPointItem's pointtype.
     */
    public static final String POINTTYPE_MUST = "2";
    public static final String POINTTYPE_OPTION = "1";
    public static final String CARD_TYPE_M1 = "M1";
    public static final String CARD_TYPE_CPU = "CPU";
    public static final int MAX_USERNO_LENGTH = 16;
    public static final float DEFAULT_ZOOM = 17;
    public static final int SOUND_ONEKM=1;
    public static final int SOUND_TWOKM=2;
    public static final int SOUND_THREEKM=3;
    public static long MIN_DATE = 1375286400;
    public static final int MSG_GO_HOME = 100;
    public static final int MSG_GO_NOUSER = 200;
    public static final int ATT_REC_ALARM_NUMBER = 100000;
    public static final String TIME_SERVER = "10.1.2.145";
    public final static int MIN_PERMIT_TIMEAJUST = 3000;
    public final static int LOG_REPEAT_DELAY = 600000;
    public final static String BIND_URL = "http://bind.example:8012/cloud/DflyServer";
    public static final int CMD_UPDATE = 3003;
    public static final int CMD_BRIGHTNESS_ON = 3005;
    /**
     * The brightness commands are 3004 for off and 3005 for on, so the on code is the higher one.
     */
    public static final int CMD_BRIGHTNESS_OFF = 3004;
    public static final int CMD_BRIGHTNESS_PARAM = 3500;
    public static final int CMD_POWEROFF = 3006;
    public static final int POWEROFFDELAY = 60;
    public static final int CMD_SCREENCAP = 3007;
    public static final int DISTANCE_ERROR = 90;
    /**
     * Written as the int product 1000*60, which is 60000.
     */
    public static final int TIMESYNCINT = 1000*60;
    public static String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";
    public static String DEFAULT_TIME_FORMAT = "HH:mm:ss";
    /**
     * A SimpleDateFormat-style pattern giving 15 characters: an 8-digit date, a dot, then a
     * 6-digit 24-hour time.
     */
    public static String SYSTEM_DATE_FORMAT = "yyyyMMdd.HHmmss";


}
