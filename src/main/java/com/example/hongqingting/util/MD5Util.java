/*
 * Hashes the UTF-8 bytes of a string with MD5 and renders the 16-byte digest as 32 uppercase hex
 * characters, two per byte.
 */
package com.example.hongqingting.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，结果为大写十六进制（0-9A-F）
 */
public class MD5Util {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String encrypt(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The shifted value is masked because bytes are signed: 0xAB shifts to -6, and -6
                // & 0x0F gives 10, which is 'A'; the low nibble then gives 'B'.
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0F];
                out[i * 2 + 1] = HEX[digest[i] & 0x0F];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Every Java platform is required to provide MD5 and UTF-8, so this is not expected to
            // run; the checked exceptions are rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
