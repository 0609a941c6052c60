/*
 * Single-DES encryption and decryption in ECB mode with PKCS5 padding, turning the raw key into a
 * DES key through SecretKeyFactory on every call. Both methods reject a null key or one shorter
 * than 8 bytes with a RuntimeException and return null for null input. They handle cipher errors
 * differently: encrypt prints the error and returns null, while decrypt rethrows it wrapped in a
 * RuntimeException.
 */
package com.example.hongqingting.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESUtil {
    /**
     * DES 算法名称
     */
    private static final String ALGORITHM = "DES";
    /**
     * 加密解密算法/加密模式/填充方式
     */
    private static final String CIPHER_ALGORITHM = "DES/ECB/PKCS5Padding";
    /**
     * 生成KEY
     * @param key
     * @return
     * @throws Exception
     */
    private static Key generateKey(byte[] key) throws Exception {
        //生成DESKeySpec对象
        DESKeySpec dks = new DESKeySpec(key);
        //生成SecretKeyFactory对象
        SecretKeyFactory skf = SecretKeyFactory.getInstance(ALGORITHM);
        //根据DESKeySpec获取SecretKey实例
        Key secretKey = skf.generateSecret(dks);
        // DESKeySpec reads only the first 8 bytes, so longer keys that share those bytes produce
        // the same key.
        return secretKey;
    }
    /**
     * DES加密
     * @param key
     * @param src
     * @return
     */
    public static byte[] encrypt(byte[] key, byte[] src) {
        // This check runs before the null-input check, so a short key throws even when src is
        // null.
        if (key == null || key.length < 8) {
            throw new RuntimeException("加密失败，key不能小于8位");
        }
        if (src == null) {
            return null;
        }
        try {
            Key secretKey = generateKey(key);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            //用密匙初始化Cipher对象
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            //执行加密操作
            return cipher.doFinal(src);
        } catch (Exception e) {
            // A failure here becomes a null return, the same value as for null input, so callers
            // cannot tell the two cases apart.
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] decrypt(byte[] key, byte[] src) {
        if (key == null || key.length < 8) {
            throw new RuntimeException("加密失败，key不能小于8位");
        }
        if (src == null) {
            return null;
        }
        try {
            Key secretKey = generateKey(key);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            //用密匙初始化Cipher对象
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            //执行解密操作
            return cipher.doFinal(src);
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike encrypt, a failure here is thrown; bad padding from a wrong key or damaged
            // data ends up here.
            throw new RuntimeException("解密失败", e);
        }
    }



}
