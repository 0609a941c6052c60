/*
 * Triple-DES (DESede) in ECB mode with PKCS5 padding, with both directions taking an 8-byte key
 * that build3DesKey expands to the 24 bytes DESede needs.
 */
package com.example.hongqingting.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DES3Util {
    public static byte[] encrypt(byte[] key,byte[] data) throws Exception{
        Key k=new SecretKeySpec(build3DesKey(key),"DESede");
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        //用密钥初始化Cipher对象
        cipher.init(Cipher.ENCRYPT_MODE, k);
        // Padding rounds the output up to a multiple of 8 bytes: 13 bytes of input give 16, and 16
        // bytes give 24.
        return cipher.doFinal(data);
    }
    /**
     * 解密
     * @param key 原始密钥
     * @param data 待解密的数据
     * @return 解密后的数据
     * @throws Exception
     */
    public static byte[] decrypt(byte[] key,byte[] data) throws Exception {
        Key k=new SecretKeySpec(build3DesKey(key),"DESede");
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        //用密钥初始化Cipher对象
        cipher.init(Cipher.DECRYPT_MODE, k);
        return cipher.doFinal(data);
    }
    /**
     * 根据8字节的key，构造3des的24字节的key
     * @param key 8字节的key
     * @return 24字节的key
     */
    private static byte[] build3DesKey(byte[] key){
        // A key shorter than 8 bytes makes arraycopy throw; bytes past the eighth are ignored. For
        // key k0..k7 the result is k0..k7, k7..k0, k0..k7, so the first and third subkeys are
        // equal.
        byte[] key3des = new byte[24];
        System.arraycopy(key, 0, key3des, 0, 8);
        for (int i = 0; i < 8; i++) {
            key3des[i + 8] = key[7-i];
        }
        System.arraycopy(key, 0, key3des, 16, 8);
        return key3des;
    }

}
