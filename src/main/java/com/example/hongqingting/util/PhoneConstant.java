/*
 * Brand keys for phones, each a string such as "isVivo"; the fields are static but not final, so
 * any code can reassign them.
 */
package com.example.hongqingting.util;

/**
 * 手机品牌标识
 */

public class PhoneConstant {
    public static String IS_VIVO = "isVivo";
    public static String IS_OPPO = "isOppo";
    public static String IS_HUAWEI = "isHuawei";
    public static String IS_LETV = "isLetv";
    public static String IS_XIAOMI = "isXiaomi";
    public static String IS_SAMSUNG = "isSamsung";
    public static String IS_SMARTISAN = "isSmartisan";
    public static String IS_MEIZU  = "isMeizu";
}
