/*
 * Builds an encrypted request payload and can turn such payloads back into plain text. encrypt
 * hashes the input and takes the current second. Slices of the hash, XORed with that second, pick
 * one of three block ciphers (atype) and one of six key recipes (keytype). makeKey then derives an
 * 8-byte session key from a hex id read from MainActivity.db, using the diversify helpers. The
 * hash, the second and both random values travel in the payload through charChange, so testjiemi2
 * can rebuild the same key and decrypt; the byte, hex and long helpers serve both directions and
 * must stay mirror images of each other.
 */
package com.example.hongqingting.util;

import android.util.Base64;

import com.example.hongqingting.MainActivity;

import java.util.Random;

public class EncryptUtil {
    /**
     * Produces the final payload string; every derived value (cipher choice, key recipe, seeds)
     * comes from the hash of originStr and the current second, so the decrypting side needs only
     * what the payload carries plus the id.
     */
    public static String encrypt(String originStr) throws Exception{


        // 先计算md5
        String md5Str=MD5Util.encrypt(originStr);
        // md5Str must have at least 24 characters; the three 8-character slices feed rand2's seed,
        // the cipher choice and the key recipe respectively.
        String md5Str1 = md5Str.substring(0, 8);
        String md5Str2 = md5Str.substring(8, 16);
        String md5Str3 = md5Str.substring(16, 24);

        // 时间戳、随机值
        int seconds = getSecondTimestampCurr();

        long timestamp = seconds;
        long enctime = Long.parseLong(decharChange(charChange(Long.toString(timestamp))));


        // java.util.Random with the same seed always returns the same nextLong, so rand1 is fixed
        // by the second alone; the payload still sends it, so the receiver never has to replay
        // Random.
        Random random1 = new Random(timestamp);
        long rand1 = random1.nextLong();

        byte[] bstamp=long2bytearray(seconds);

        // xor returns a String, so the XORed bytes pass through the default charset before
        // getBytes, and longFrom8Bytes reads the first 8 of them big-endian as rand2's seed.
        String xorout1=xor(md5Str1.getBytes(),bstamp);
        long keyl2= longFrom8Bytes(xorout1.getBytes(),0,false);

        Random random2 = new Random(keyl2);
        long rand2 = random2.nextLong();

        // 计算加密算法
        byte[] bcoff=long2bytearray(seconds);

        byte[] xorbyte2=md5Str2.getBytes();
        // exOr overwrites xorbyte2 in place and touches only 8 bytes, matching the 8 big-endian
        // bytes of the second in bcoff.
        exOr(xorbyte2,bcoff,8);

        byte[] xorbyte3=md5Str3.getBytes();
        exOr(xorbyte3,bcoff,8);

        // 获取加密算法、key的计算方法
        long typel=longFrom8Bytes(xorbyte2,0,false);
        long funcl=longFrom8Bytes(xorbyte3,0,false);
        // For atype 0..2, ftype is atype shifted by one, so the key is derived with a different
        // primitive than the one that encrypts: atype 0 derives with DES3Util, 1 with TeaUtils, 2
        // with DESUtil.
        int atype = (int)typel%3;
        int ftype = ((atype+1)%3)%3;
        int keytype = (int)funcl%6;
        // The second comma-separated field is taken as the hex id; makeKey reads its first 32
        // characters, so the field must be at least that long.
        String runtimeid = MainActivity.db.serachruntimes().split(",")[1];
        byte[] testuid = hexStringToByteArray(runtimeid.substring(0, 16));
        // The id is uppercased here and again in the uid field, because charChange and
        // hexStringToByteArray's callers expect uppercase hex digits.
        byte[] bkey = makeKey(runtimeid.toUpperCase(), ftype, keytype, timestamp, rand1, rand2);
        String skey = toHexString(bkey);
		/*
		     0: DESUtil
		     1: DES3Util
		     2: TeaUtils
		    */
        // 加密内容
        byte[] encodeStr = encrypt(bkey,originStr.getBytes(),atype);
        // 加密后的消息需要经过base64编码
        String encodedata = new String(Base64.encode(encodeStr,Base64.DEFAULT)).replaceAll("\r", "").replaceAll("\n", "");
        String hex=toHexString(encodeStr);



        byte[] ret = decrypt(bkey, Base64.decode(encodedata.getBytes(),Base64.DEFAULT), atype);
        String sres = new String(ret, 0, ret.length);

        String appversion = Config.getVerName(MainActivity.instance);

		    /*
		    params[0] md5经charChange变换
		    params[1] seconds经charChange变换
		    params[2] rand1的十六进制字符串经charChange变换
		    params[3] rand2的十六进制字符串经charChange变换
		     */
        String encdata = "{'param':['"+charChange(md5Str)+"','"+charChange(Long.toString(timestamp))+"','"+charChange(toHexString(long2bytearray(rand1)))+"','"+charChange(toHexString(long2bytearray(rand2)))+"'],'encdata':'"+encodedata+"','uid':'"+charChange(runtimeid.toUpperCase())+"','version':'"+appversion+"'}";
        // The result is a single-quoted, JSON-like string; the Base64 line breaks were removed
        // above so encodedata fits inside its quotes. A receiver passes the four params, the uid
        // and encdata to testjiemi2.
        return encdata;
    }
    /**
     * Replays the decrypt path from encrypt, but with fixed hash slices, a fixed second, a fixed
     * id and fixed Base64 text, and returns the decrypted text.
     */
    public static String testjiemi(String encdata) throws Exception{


        String md5Str2 = "9FB6194C";
        String md5Str3 = "3FE87DC6";

        // 时间戳、随机值
        getSecondTimestampCurr();
        int seconds = 1677479275;

        long timestamp = seconds;


        Random random1 = new Random(timestamp);
        long rand1 = random1.nextLong();
        String shoubiao = charChange(toHexString(long2bytearray(rand1)));

        byte[] bstamp=long2bytearray(seconds);

        // A literal slice stands where encrypt uses md5Str1; the rest of the rand2 derivation is
        // the same.
        String xorout1=xor("9849BF94".getBytes(),bstamp);
        long keyl2= longFrom8Bytes(xorout1.getBytes(),0,false);

        Random random2 = new Random(keyl2);
        long rand2 = random2.nextLong();

        // 计算加密算法
        byte[] bcoff=long2bytearray(seconds);

        byte[] xorbyte2=md5Str2.getBytes();
        exOr(xorbyte2,bcoff,8);

        byte[] xorbyte3=md5Str3.getBytes();
        exOr(xorbyte3,bcoff,8);

        // 获取加密算法、key的计算方法
        long typel=longFrom8Bytes(xorbyte2,0,false);
        long funcl=longFrom8Bytes(xorbyte3,0,false);
        // These four lines must match encrypt exactly, or atype and the key recipe will differ
        // from the ones used to encrypt.
        int atype = (int)typel%3;
        int ftype = ((atype+1)%3)%3;
        int keytype = (int)funcl%6;
        String runtimeid = MainActivity.db.serachruntimes().split(",")[1];
        byte[] testuid = hexStringToByteArray(runtimeid.substring(0, 16));
        runtimeid = "39EF41A68376077381C75D064E8E5BF22C6F75FC5F6B8FC4C8E1C6FBA1BC33C0ADDACBFB5B$6502AFCB6A786CAF20CC025D9EDD8BF";


        // makeKey receives literal tstamp and rand arguments, so the key depends on these literals
        // and on ftype and keytype.
        byte[] bkey = makeKey("39EF41A68376077381C75D064E8E5BF22C6F75FC5F6B8FC4C8E1C6FBA1BC33C0ADDACBFB5B$6502AFCB6A786CAF20CC025D9EDD8BF", ftype, keytype, 1677479275, 56802224,1239129532);
        String skey = toHexString(bkey);
		/*
		     0: DESUtil
		     1: DES3Util
		     2: TeaUtils
		    */

        // 加密后的消息经过base64编码
        String encodedata = "WW7Mjs+iTNjKJxJxKCOofmVVCPIQWxQwHsexLDmMq+YzQP8cugqzGXPyHuOqqYJTS0uEeDp5U9KTHKlgIDa3CKdT/bOwLKkJM0D/HLoKsxkimV1M1HwR70tLhHg6eVPSA/XoT6F+DjZ7KZgcwcV2RhqAj2q40MK7+oH0lYDhFRpFIn6/zvFj3XcLmNij+cPSOltnH3YMv47GeymiXVx+eV8ev7+1y700PJSX4ERUQjl3C5jYo/nD0k6G1+5DP8qLbCEW7xMJzEJQOIAxjlW/AI9bk5ZcBQedXeywu270ES0Dnz4b5qq24dpD6+4u3GgI1SWCSTuX9LbjH8A8oCnM3n6w1NsmYY0z2PosSjcBH7lAbSticmAJ6y1ljgkijWbuqt0FJ+qBcWKOxOgabzQ2F439+WVQW5SF5WJAHsPxjyz1w31e5t/ji0tLhHg6eVPSONTr951lednqesXaQocYqGsrjeeCFGoqjePtg3PpV/upsHtYJ1dbFLGehxvfK7Uy5aTkJfRedT0kwQt+ICgibg1qyFf2oZJPBf5g51lwXqeITx7/lXsJmMkXPpYBrPEEu/CocD1eLvTBp+vYGGCd3x4i1kzZWfLxkxypYCA2twiaVGWmfSB8jpqtJLv4RJSznCpPIg/Ai+d6hl2BEubxx13ssLtu9BEtt8gvabhwgQKAHjJEiU8XxIGMkkIerFHiS0uEeDp5U9J+sNTbJmGNM5537R2/tipbSB/Bcy9BUbTp+lhNL4I1fVi7JRnb7GyXONTr951lednnZZm6oMnCOGr5IGgx+XYMmxaL1jv4hS+El638wCMQX4nUTihUFk0NeMlqpOdfKuqlcJK8/MlnotXvrbQC0Owk7hL1cgzJPlGTHKlgIDa3CFaeEiKcDTcJM0D/HLoKsxkNjShFCcJs9nqGXYES5vHHfrDU2yZhjTMeCLxv0fow6RqAj2q40MK7+oH0lYDhFRp6hl2BEubxx4XTv30zij76NW+4Rf2N7Ib3GLuIRfg0GMYFqMjJRddsnMgt60baRZt3C5jYo/nD0rfIL2m4cIECEb3Bu0KH8vQFZYyiZF0k6HqGXYES5vHHONTr951ledkPIxCOVd5KULvwqHA9Xi70gYySQh6sUeI8lJfgRFRCObGehxvfK7UyB3MQB3NV9EzKHVpItJIMltYRDUH8Oms91upYxIS2iQo41Ov3nWV52cLKkumCfFNnEMAORX2+Z9S9vI5YpwfhKpOqQBtSiD0DidROKFQWTQ11A6+v2m07kPCPImt8fX1OUBRdaBSRi4vW6ljEhLaJCl3ssLtu9BEtLmW2/Pu7k9ts9c2mhyrfsKcTDn2UMn/pLfHF6pdJ0NZ+sNTbJmGNM3IimddmhHoQsqhrizrJ7ZyxK0YYhsjb9wX+YOdZcF6nfrDU2yZhjTOQgXMVq0aW+P/H7SPhFyr+1Wm5UTuG+FRFIn6/zvFj3QP16E+hfg426ZCD8z86dNL/x+0j4Rcq/j57yw/6G29Z/8HE3sT1o9AD9ehPoX4ONudlmbqgycI4bFOuRNzs0BV5WC72JeVpwaCR6xPXF++SfrDU2yZhjTN7KZgcwcV2RkT1scwbPSxu3CMoS7F4ROd+87oZBX5juH6w1NsmYY0znSLdU5ISCBRpvosadCWwDwLuP1K95XRsjfxinylwRcF3C5jYo/nD0tlh/S+05zlI7OK2f+Cm42DVPYitk6rddEUifr/O8WPdA/XoT6F+DjZ26jWYMMttmYVQX+gCR4iH1hENQfw6az0eItZM2Vny8fi3qWrZwAhPUZIBgvJwTR6buI1Njbg5PcYFqMjJRddsWLslGdvsbJcCXe09VP1MY2KGbDd2M7SWZ8fLFT1l36ZZ/M9KtamcxYMwUWc6RyqaoIv1Kushpni+YbwOc1FenARnkxZA5AMzSRCL4deQ6Xo+4G7CS0hbSTewlvSfMOFnD4OJ5rkw3r8Sm2Cl3Z8Q68Csf73oy4SPXV0E9QWBs++KIgzcp62ce48kBF05GFYhs7E17wIPOEZ4dZ7uvRWOQMDG1YEJ9+sLLmZzuGopeniAp2bvwQgOkhF95tapAiaZtrZuk/91LzeothsECwnKqBjQCJ1LvGk/N2cy3zjUF6ie4qB3tO3kN2BGyh6XB4g3gKdm78EIDpIgF4kPL8yqZlb0dH0j/NFKWhJFyUBnYtdZD8ISL/t29weNO1gqCz8dw4KUO0eyzyplpeWwyNs5iSJotZ2F6njEc2YFvAceP2Fm/qx/CaOyghdSKYj/4cCQuWAg70lGwpPnPIouhvgpygWEfaljbndW4LVMx4WNel8IQZxkQcaX/lu72f8nY7EladajOWTnBdIyD+05WuuCWutkR0vPfAgk9LJCPvEJIqCOfZI0PTIBMVe0RR8QO84dGKfQweoUfnzwqDKn02SdmSVP2qhd8ZotPplZx/9m4wpR41hOfC7q/leTTiotuzO4e8ba96N9gz710K+U2MBZMIzK/OB+WWCWbIR+Uon7iHtlA4zYQYATKqcBsP/ChFuMl1MgB2oyeLrbdeg10eAOZiEFGrR3w6z4";

        byte[] ret = decrypt(bkey, Base64.decode(encodedata.getBytes(),Base64.DEFAULT), atype);
        String sres = new String(ret, 0, ret.length);

        return sres;
    }
    /**
     * Inverse of encrypt for one received payload: param1 is the charChanged hash, param2 and
     * param3 are the charChanged hex of rand1 and rand2, timestamp is the charChanged second, and
     * key is the charChanged uid.
     */
    public static String testjiemi2(String encResData,String param1,String param2,String param3,String timestamp,String key) throws Exception{


        // decharChange restores the uppercase hash; the slice from 8 to 24 then rebuilds the same
        // atype and keytype as encrypt.
        String altogether = decharChange(param1);
        String md5Str1 = altogether.substring(0, 8);
        String md5Str2 = altogether.substring(8, 16);
        String md5Str3 = altogether.substring(16, 24);

        // 时间戳、随机值

        long timestampl = Long.parseLong(decharChange(timestamp));
        // The random values come back directly from their 16-digit hex, so Random is not replayed
        // here; longFrom8Bytes reverses long2bytearray exactly.
        byte[] seed1Value = hexStringToByteArray(decharChange(param2));
        byte[] seed2Value = hexStringToByteArray(decharChange(param3));
        long rand1 = longFrom8Bytes(seed1Value, 0, false);
        long rand2 = longFrom8Bytes(seed2Value, 0, false);
        byte[] bstamp=long2bytearray(timestampl);

        // 计算加密算法


        byte[] xorbyte2=md5Str2.getBytes();
        exOr(xorbyte2,bstamp,8);

        byte[] xorbyte3=md5Str3.getBytes();
        exOr(xorbyte3,bstamp,8);

        // 获取加密算法、key的计算方法
        long typel=longFrom8Bytes(xorbyte2,0,false);
        long funcl=longFrom8Bytes(xorbyte3,0,false);
        int atype = (int)typel%3;
        int ftype = ((atype+1)%3)%3;
        // These lines must mirror encrypt step for step: any change on one side yields a different
        // key and garbage or an exception from decrypt.
        int keytype = (int)funcl%6;



        byte[] bkey = makeKey(decharChange(key), ftype, keytype, timestampl, rand1,rand2);
        String skey = toHexString(bkey);
        byte[] ret = decrypt(bkey, Base64.decode(encResData.getBytes(),Base64.DEFAULT), atype);
        String sres = new String(ret, 0, ret.length);


        return sres;
    }

    /**
     * Maps each uppercase hex digit to the digit at the same index in TBL2; decharChange is its
     * exact inverse because TBL2 holds each of the 16 digits once.
     */
    public static String charChange(String input){
        //对加密后的数字字母做变换
        String TBL1 = "0123456789ABCDEF";
        String TBL2 = "5AFB87D04C1E6293";
        int in = 0;
        char change;
        String res = "";

        for(int i=0;i<input.length();i++){
            change = input.charAt(i);
            in = TBL1.indexOf(change);
            // Characters not in TBL1, such as lowercase letters, quotes or '$', pass through
            // unchanged in both directions.
            if(in>=0&&in<16){
                change = TBL2.charAt(in);
            }
            res += change;
        }
        return res;
    }
    /**
     * Inverse of charChange: finds the character in TBL2 and returns the TBL1 digit at that index.
     */
    public static String decharChange(String input){
        //对加密后的数字字母做变换
        String TBL1 = "0123456789ABCDEF";
        String TBL2 = "5AFB87D04C1E6293";
        int in = 0;
        char change;
        String res = "";

        for(int i=0;i<input.length();i++){
            change = input.charAt(i);
            in = TBL2.indexOf(change);
            if(in>=0&&in<16){
                change = TBL1.charAt(in);
            }
            res += change;
        }
        return res;
    }




    /**
     * Dispatches on type to one of the three ciphers; a type outside 0..2 returns an empty array.
     */
    private static byte[] encrypt(byte[] skey , byte[] originStr, int type) throws Exception {
        byte[] ret = new byte[0];

        switch (type) {
            case 0:
                ret = DESUtil.encrypt(skey,originStr);
                break;
            case 1:
                ret = DES3Util.encrypt(skey,originStr);
                break;
            case 2:
                ret = TeaUtils.encrypt(skey,originStr);
                break;
        }
        return ret;
    }

    /**
     * Must be called with the same atype and key as the matching encrypt; a value outside 0..2
     * returns an empty array.
     */
    private static byte[] decrypt(byte[] skey, byte[] srcToByte, int atype) throws Exception {
        byte[] ret = new byte[0];

        switch (atype) {
            case 0:
                ret = DESUtil.decrypt(skey,srcToByte);
                break;
            case 1:
                ret = DES3Util.decrypt(skey,srcToByte);
                break;
            case 2:
                ret = TeaUtils.decrypt(skey,srcToByte);
                break;
        }
        return ret;
    }
    /**
     * Derives 8 key bytes by encrypting the seed, encrypting its bitwise complement, and XORing
     * the first 8 bytes of the two ciphertexts.
     */
    private static byte[] diversifyDes(byte[] bkey, byte[] seed) {
        byte[] rbyte = new byte[8];
        byte[] fret = DESUtil.encrypt(bkey,seed);
        // notBlock8 changes the caller's seed array in place; makeKey passes each freshly built
        // seed array only once, so nothing reuses a complemented seed.
        notBlock8(seed);
        byte[] sres = DESUtil.encrypt(bkey,seed);

        for (int i = 0; i < 8; ++i) {
            rbyte[i] = (byte)(fret[i] ^ sres[i]);
        }

        return rbyte;
    }
    private static byte[] diversify3Des(byte[] bkey, byte[] seed) throws Exception {
        byte[] rbyte = new byte[8];

        byte[] fret = DES3Util.encrypt(bkey,seed);
        notBlock8(seed);
        byte[] sres = DES3Util.encrypt(bkey,seed);

        for (int i = 0; i < 8; ++i) {
            rbyte[i] = (byte)(fret[i] ^ sres[i]);
        }

        return rbyte;
    }
    private static byte[] diversifyTea(byte[] bkey, byte[] seed) {
        byte[] rbyte = new byte[8];

        byte[] fret = TeaUtils.encrypt(bkey,seed);
        notBlock8(seed);
        byte[] sres = TeaUtils.encrypt(bkey,seed);

        for (int i = 0; i < 8; ++i) {
            // The TEA variant XORs bytes 8..15 of each ciphertext, so TeaUtils.encrypt must return
            // at least 16 bytes for an 8-byte seed.
            rbyte[i] = (byte)(fret[i + 8] ^ sres[i + 8]);
        }

        return rbyte;
    }
    /**
     * Chooses a diversifier family by ftype and a seed recipe by keytype: one seed (second, rand1
     * or rand2), or two chained seeds.
     */
    private static byte[] makeKey(String key , int ftype, int keytype, long tstamp, long rand1, long rand2
    ) throws Exception {
        byte[] bkey = new byte[8];
        // DES and 3DES derive from the first 8 bytes of the hex id and TEA from the first 16, so
        // key needs at least 32 hex characters.
        byte[] bkey16 = hexStringToByteArray(key.substring(0, 16));
        byte[] bkey32 = hexStringToByteArray(key.substring(0, 32));
        byte[] btime = long2bytearray(tstamp);
        byte[] brand1 = long2bytearray(rand1);
        byte[] brand2 = long2bytearray(rand2);
        switch (ftype) {
            case 0:
                switch (keytype) {
                    case 0:
                        bkey = diversifyDes(bkey16, btime);
                        break;
                    case 1:
                        bkey = diversifyDes(bkey16, brand1);
                        break;
                    case 2:
                        bkey = diversifyDes(bkey16, brand2);
                        break;
                    case 3:
                        // In the chained recipes, the 8-byte result of the first diversification
                        // becomes the key for the second.
                        bkey = diversifyDes(diversifyDes(bkey16, btime),
                                brand1);
                        break;
                    case 4:
                        bkey = diversifyDes(diversifyDes(bkey16, btime),
                                brand2);
                        break;
                    case 5:
                        bkey = diversifyDes(diversifyDes(bkey16, brand1),
                                brand2);
                }
                break;
            case 1:
                switch (keytype) {
                    case 0:
                        bkey = diversify3Des(bkey16, btime);
                        break;
                    case 1:
                        bkey = diversify3Des(bkey16, brand1);
                        break;
                    case 2:
                        bkey = diversify3Des(bkey16, brand2);
                        break;
                    case 3:
                        bkey = diversify3Des(diversify3Des(bkey16, btime),
                                brand1);
                        break;
                    case 4:
                        bkey = diversify3Des(diversify3Des(bkey16, btime),
                                brand2);
                        break;
                    case 5:
                        bkey = diversify3Des(diversify3Des(bkey16, brand1),
                                brand2);
                }
                break;
            case 2:
                switch (keytype) {
                    case 0:
                        bkey = diversifyTea(bkey32, btime);
                        break;
                    case 1:
                        bkey = diversifyTea(bkey32, brand1);
                        break;
                    case 2:
                        bkey = diversifyTea(bkey32, brand2);
                        break;
                    case 3:
                        bkey = diversifyTea(diversifyTea(bkey32, btime),
                                brand1);
                        break;
                    case 4:
                        bkey = diversifyTea(diversifyTea(bkey32, btime),
                                brand2);
                        break;
                    case 5:
                        // Same chaining as the nested calls above, written as two statements.
                        bkey = diversifyTea(bkey32, brand1);
                        bkey = diversifyTea(bkey, brand2);
                }
        }
        return bkey;
    }

    /**
     * Flips every bit of the first 8 bytes, for example 0x0F becomes 0xF0; input must hold at
     * least 8 bytes.
     */
    private static void notBlock8(byte[] input) {
        for (int i = 0; i < 8; i++)
            input[i] = (byte)~input[i];
    }

    /**
     * Spaces are removed first; "0A 1F" gives {0x0A, 0x1F}, and an odd trailing digit is dropped
     * because len rounds down.
     */
    public static byte[] hexStringToByteArray(String hexString) {
        hexString = hexString.replaceAll(" ", "");
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len * 2; i++) {
            int highBit = Character.digit(hexString.charAt(i), 16) << 4;
            // ++i moves to the low digit, so i/2 is then the output index: i=1 writes index 0, i=3
            // writes index 1.
            int lowBit = Character.digit(hexString.charAt(++i), 16);
            result[(i / 2)] = (byte) (highBit + lowBit);
        }
        return result;
    }
    /**
     * Two uppercase digits per byte with a leading zero where needed, for example {0x0A,
     * (byte)0xFF} gives "0AFF"; null or empty input throws.
     */
    public static String toHexString(byte[] byteArray) {
        if ((byteArray == null) || (byteArray.length < 1)) {
            throw new IllegalArgumentException(
                    "this byteArray must not be null or empty");
        }
        final StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < byteArray.length; i++) {
            if ((byteArray[i] & 0xff) < 0x10) {//0~F前面补零
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(0xFF & byteArray[i]));
        }
        return hexString.toString().toUpperCase();

    }

    /**
     * Current time in whole seconds, as an int.
     */
    public static int getSecondTimestampCurr() {
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        return Integer.parseInt(timestamp);
    }

    /**
     * The mask keeps only the 8 bits of each sign-extended byte: big-endian
     * {0,0,0,0,0,0,0x01,(byte)0x80} gives 0x100 | 0x80 = 384.
     */
    public static long longFrom8Bytes(byte[] input, int offset, boolean littleEndian) {
        long value = 0;
        for (int count = 0; count < 8; ++count){
            int shift = (littleEndian?count:(7-count)) << 3;
            value |= ((long) 0xff << shift) & ((long) input[offset + count] << shift);
        }
        return value;
    }

    /**
     * Convert a byte array (non-Javadoc).
     *
     * @param buf the data to be converted
     * @return 8 byte long in *big-endian* order
     */
    public static long getLong(byte[] buf, int index) {
        // Same big-endian result as longFrom8Bytes(buf, index, false); each mask discards the sign
        // extension of its byte.
        return (((long)buf[index + 0] << 56) & 0xFF00000000000000L)
                | (((long)buf[index + 1] << 48) & 0x00FF000000000000L)
                | (((long)buf[index + 2] << 40) & 0x0000FF0000000000L)
                | (((long)buf[index + 3] << 32) & 0x000000FF00000000L)
                | (((long)buf[index + 4] << 24) &
                0x00000000FF000000L)
                | (((long)buf[index + 5] << 16) &
                0x0000000000FF0000L)
                | (((long)buf[index + 6] << 8)&
                0x000000000000FF00L)
                | ((long)buf[index + 7] &
                0x00000000000000FFL);
    }

    /**
     * 以4个字节为单位，将一个byte数组转换成一个int数组，并做相关的 字节顺序处理。
     *
     * @param data 要处理的byte数组。
     * @param off byte数组的操作起始偏移量。
     * @return int数组。
     */
    public static int[] byteToInt(byte[] data, int off) {
        // The array is sized from the whole length, so with off > 0 the trailing entries stay
        // zero; data.length - off must be a multiple of 4, or reading m+3 runs past the end.
        int[] temp = new int[data.length >> 2];

        for (int i = 0, m = off; m < data.length; ++i, m += 4) {
            // transform stops sign extension of the lower three bytes; the top byte needs none
            // because its extra bits shift out of the int. {0x12,0x34,0x56,0x78} gives 0x12345678.
            temp[i] = ((transform(data[m + 3])) << 0)
                    | ((transform(data[m + 2])) << 8)
                    | ((transform(data[m + 1])) << 16)
                    | (data[m] << 24);
        }

        return temp;
    }
    /**
     * XORs mask into data in place over the first len bytes; both arrays must hold at least len
     * bytes.
     */
    public static void exOr(byte[] data,byte[] mask,int len){
        for(int i=0;i<len;i++){
            data[i] = (byte)(data[i]^mask[i]);
        }

    }
    /**
     * The longer array is kept as tmpa, so lengths 8 and 3 XOR the first 3 bytes and copy the
     * other 5; the bytes are returned as a String in the default charset.
     */
    public static String xor(byte[] tmpa,byte[] tmpb){
        byte[] tmpc;
        int len;
        if(tmpa.length<tmpb.length){
            tmpc = tmpa;
            tmpa = tmpb;
            tmpb = tmpc;
        }
        len = tmpa.length;
        tmpc = new byte[len];
        int a = 0;
        for(a=0;a<tmpb.length;a++){
            tmpc[a] = (byte)(tmpa[a]^tmpb[a]);
        }
        for(;a<tmpa.length;a++){
            tmpc[a] = tmpa[a];
        }
        return new String(tmpc);
    }
    /**
     * Big-endian, the inverse of longFrom8Bytes(..., false): 0x0102 gives {0,0,0,0,0,0,1,2}; the
     * byte cast keeps the low 8 bits, so the arithmetic shift of the top byte does no harm.
     */
    public static byte[] long2bytearray(long data){
        byte[] bg = new byte[8];
        bg[0] = (byte) ((data&0xFF00000000000000L)>>56 );
        bg[1] = (byte) ((data&0x00FF000000000000L)>>48 );
        bg[2] = (byte) ((data&0x0000FF0000000000L)>>40 );
        bg[3] = (byte) ((data&0x000000FF00000000L)>>32 );
        bg[4] = (byte) ((data&0x00000000FF000000L)>>24 );
        bg[5] = (byte) ((data&0x0000000000FF0000L)>>16 );
        bg[6] = (byte) ((data&0x000000000000FF00L)>>8)  ;
        bg[7] = (byte) (data&0x00000000000000FFL);
        return bg;
    }
    /**
     * Unsigned value of a byte, for example -1 becomes 255.
     */
    private static int transform(byte in) {
        int i = in;
        return  (i) < 0 ? i + 256 : i;
    }
}
