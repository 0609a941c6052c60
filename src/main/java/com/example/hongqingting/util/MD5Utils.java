/*
 * Delegates to MD5Util.encrypt, so both methods give the same uppercase hex digest.
 */
package com.example.hongqingting.util;

/**
 * 登录密码的 MD5（与 MD5Util 相同：大写十六进制）
 */
public class MD5Utils {
    public static String md5(String str) {
        return MD5Util.encrypt(str);
    }
}
