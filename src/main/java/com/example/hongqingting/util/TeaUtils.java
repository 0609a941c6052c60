/*
 * Encrypts and decrypts data with TEA, a cipher on 8-byte blocks under a key of four int words.
 * Every public entry point pads the input the same way: the first byte stores the pad length n,
 * from 1 to 8, bytes 1 to n-1 are zero, and the payload starts at byte n, so the length becomes a
 * multiple of 8. Each block then passes separately through the private encrypt or decrypt with 64
 * rounds, converting between bytes and big-endian words with byteToInt and intToByte. A decrypt
 * call only recovers the data when it uses the same key words and round count as the matching
 * encrypt.
 */
package com.example.hongqingting.util;

/**
 * tea加密
 */
public class TeaUtils {
    /**
     * Shared by encryptByTea(String) and decryptByTea(byte[]), so both must see the same contents
     * for a round trip.
     */
    public static final int KEY[] = new int[]{0x00000000,0x00000000,0x00000000,0x00000000};//默认密钥

    /**
     * TEA加密算法
     */
    private static byte[] encrypt(byte[] value,int offset, int k[], int rounds) {
        // Works on one 8-byte block at offset: a holds every word from offset on, but only a[0]
        // and a[1] change, and callers copy just the first 8 bytes of the result.
        int n = rounds, sum = 0, y, z;
        int delat = 0x9E3779B9;

        int a[] = byteToInt(value, offset);
        y = a[0];  z = a[1];

        while (n-- > 0) {
            sum +=delat;
            // Since + binds tighter than ^, each line XORs three terms, ((z<<4)+k[0]), (z+sum) and
            // ((z>>5)+k[1]), with all additions wrapping at 32 bits; decrypt must undo them in
            // exactly the reverse order.
            y += (z << 4) + k[0] ^ z + sum ^ (z >> 5) + k[1];
            z += (y << 4) + k[2] ^ y + sum ^ (y >> 5) + k[3];
        }
        a[0] = y;   a[1] = z;

        return intToByte(a,0);//最终加密的数据
    }

    /**
     * TEA解密算法
     */
    private static byte[] decrypt(byte[] value,int offset, int k[], int rounds) {
        int n = rounds,  y, z;
        int delat = 0x9E3779B9;
        int sum = 0;
        // Decryption starts from the sum that encryption ended with, delat*n kept to 32 bits:
        // 0xC6EF3720 is that value for 32 rounds and 0xE3779B90 for 16. The 64 rounds used in this
        // class take the else branch, whose int multiplication wraps the same way the repeated
        // additions did.
        if (n == 32)
            sum = 0xC6EF3720;
        else if (n == 16)
            sum = 0xE3779B90;
        else
            sum = delat * n ;

        int a[] = byteToInt(value, offset);
        y = a[0];  z = a[1];

        while (n-- > 0) {
            // z is restored first because encrypt updated it last, using y's new value; then y is
            // restored and sum steps back.
            z -= (y << 4) + k[2] ^ y + sum ^ (y >> 5) + k[3];
            y -= (z << 4) + k[0] ^ z + sum ^ (z >> 5) + k[1];
            sum -=delat;
        }
        a[0] = y;   a[1] = z;
        return intToByte(a,0);//最终解密的数据
    }
    public static byte[] encryptByTea(String value) {
        byte[] bvalue = value.getBytes();//待加密字符串转化为字节数组
        int zeros = 8 - (bvalue.length % 8);//判断数据是否按照8的倍数
        // zeros is always 1 to 8, never 0: a 5-byte string gives 3 and the block [3,0,0,b0..b4];
        // an 8-byte string gives 8 and a whole extra block. The bytes come from the default
        // charset, so decryption must use the same one.
        int len = bvalue.length + zeros;
        byte[] temp = new byte[len];//补齐后的待加密数据
        temp[0] = (byte) zeros;/**首字节记录填充长度 */
        System.arraycopy(bvalue, 0, temp, zeros, bvalue.length);//原数组，原数组起始点，目标数组，目标数组起始点，复制长度。/

        byte[] result = new byte[len];
        for (int offset = 0; offset < temp.length; offset += 8) {
            byte[] tmp = encrypt(temp, offset, KEY, 64);/*offset 每次增加8，每八个字节加密一次*/
            System.arraycopy(tmp, 0, result, offset, 8);//每次加密的长度为8

        }
        return result;
    }
    /**
     * Expects the full output of the matching encrypt under KEY: a non-empty length that is a
     * multiple of 8.
     */
    public static String decryptByTea(byte[] res) {
        byte[] result = new byte[res.length];
        byte[] de = null;
        for (int offset = 0; offset < res.length; offset += 8) {
            de = decrypt(res, offset, KEY, 64);
            System.arraycopy(de, 0, result, offset, 8);/*脱有效信息符*/

        }
        // de comes from intToByte on every word from the last block on, so its length equals
        // res.length; the text is then res.length - zeros bytes starting at zeros, e.g. 8 - 3 = 5
        // bytes from index 3.
        int zeros = result[0];
        /*恢复数据的本来格式*/
        return new String(result, zeros, de.length - zeros);
    }
    public static byte[] encryptByTea(String key, String value) {
        // Keys shorter than 16 characters are doubled until they reach 16, e.g. an 8-character key
        // becomes 16 characters. Only the first four words, 16 key bytes, are read by encrypt, so
        // extra bytes from longer keys or multi-byte characters are ignored.
        if(key==null||key.length()<16){
            key+=key;
            return encryptByTea(key, value);
        }
        int[] k = byteToInt(key.getBytes(), 0);//写入密钥
        byte[] bvalue = value.getBytes();
        int zeros = 8 - (bvalue.length % 8);//判断数据是否按照8的倍数
        int len = bvalue.length + zeros;
        byte[] temp = new byte[len];
        temp[0] = (byte) zeros;/*有效信息符*/
        System.arraycopy(bvalue, 0, temp, zeros, bvalue.length);

        byte[] result = new byte[len];
        for (int offset = 0; offset < temp.length; offset += 8) {
            byte[] tmp = encrypt(temp, offset, k, 64);
            System.arraycopy(tmp, 0, result, offset, 8);/*64轮加密，刚好8位强转完成*/

        }
        return result;
    }
    public static byte[] encryptByTea(byte[] key, String value) {
        // key must supply at least 16 bytes, since encrypt reads k[0] to k[3]; fewer bytes give
        // fewer than four words, and the indexing fails.
        int[] k = byteToInt(key, 0);//写入密钥
        byte[] bvalue = value.getBytes();
        int zeros = 8 - (bvalue.length % 8);//判断数据是否按照8的倍数
        int len = bvalue.length + zeros;
        byte[] temp = new byte[len];
        temp[0] = (byte) zeros;/*有效信息符*/
        System.arraycopy(bvalue, 0, temp, zeros, bvalue.length);

        byte[] result = new byte[len];
        for (int offset = 0; offset < temp.length; offset += 8) {
            byte[] tmp = encrypt(temp, offset, k, 64);
            System.arraycopy(tmp, 0, result, offset, 8);/*64轮加密，刚好8位强转完成*/

        }
        return result;
    }

    public static byte[] encrypt(byte[] key,byte[] value) {
        int[] ak =byteToInt(key,0);
        int[] k = new int[4];
        // A key of 8 to 11 bytes gives two words, which are repeated as {w0, w1, w0, w1};
        // otherwise the first four words are taken, so the key must then hold at least 16 bytes.
        if(ak.length==2){
            System.arraycopy(ak, 0, k, 0, 2);
            System.arraycopy(ak, 0, k, 2, 2);
        }else{
            System.arraycopy(ak, 0, k, 0, 4);
        }
        int zeros = 8 - (value.length % 8);//判断数据是否按照8的倍数
        int len = value.length + zeros;
        byte[] temp = new byte[len];
        temp[0] = (byte) zeros;/*有效信息符*/
        // Unlike the String overloads, this pads the raw bytes, so no charset is involved.
        System.arraycopy(value, 0, temp, zeros, value.length);

        byte[] result = new byte[len];
        for (int offset = 0; offset < temp.length; offset += 8) {
            byte[] tmp = encrypt(temp, offset, k, 64);
            System.arraycopy(tmp, 0, result, offset, 8);/*64轮加密，刚好8位强转完成*/

        }
        return result;
    }
    public static byte[] decrypt(byte[] key,byte[] value) {
        int[] ak =byteToInt(key,0);
        int[] k = new int[4];
        // Same key expansion as encrypt(byte[], byte[]), so the same key bytes give the same four
        // words.
        if(ak.length==2){
            System.arraycopy(ak, 0, k, 0, 2);
            System.arraycopy(ak, 0, k, 2, 2);
        }else{
            System.arraycopy(ak, 0, k, 0, 4);
        }
        byte[] result = new byte[value.length];
        byte[] de = null;
        for (int offset = 0; offset < value.length; offset += 8) {
            de = decrypt(value, offset, k, 64);
            System.arraycopy(de, 0, result, offset, 8);/*脱有效信息符*/

        }
        // Reads the pad length back from the first decrypted byte and returns the payload as bytes
        // rather than as a String.
        int zeros = result[0];
        byte[] res = new byte[de.length - zeros];
        System.arraycopy(result, zeros, res, 0, de.length - zeros);
        return res;
    }
    /**
     * Takes the four key words directly, with no expansion.
     */
    public static byte[] decrypt(int[] key,byte[] value) {

        byte[] result = new byte[value.length];
        byte[] de = null;
        for (int offset = 0; offset < value.length; offset += 8) {
            de = decrypt(value, offset, key, 64);
            System.arraycopy(de, 0, result, offset, 8);/*脱有效信息符*/

        }
        int zeros = result[0];
        byte[] res = new byte[de.length - zeros];
        System.arraycopy(result, zeros, res, 0, de.length - zeros);
        return res;
    }
    public static String decryptByTea(String key, byte[] res) {
        // Doubles short keys exactly as encryptByTea(String, String) does, so both derive the same
        // words from the same key.
        if(key==null||key.length()<16){
            key+=key;
            return decryptByTea(key, res);
        }
        int[] k = byteToInt(key.getBytes(), 0);//写入密钥
        byte[] result = new byte[res.length];
        byte[] de = null;
        for (int offset = 0; offset < res.length; offset += 8) {
            de = decrypt(res, offset, k, 64);
            System.arraycopy(de, 0, result, offset, 8);/*脱有效信息符*/

        }
        int zeros = result[0];
        /*恢复数据的本来格式*/
        return new String(result, zeros, de.length - zeros);
    }
    public static String decryptByTea(byte[] key, byte[] res) {
        int[] k = byteToInt(key, 0);//写入密钥
        byte[] result = new byte[res.length];
        byte[] de = null;
        for (int offset = 0; offset < res.length; offset += 8) {
            de = decrypt(res, offset, k, 64);
            System.arraycopy(de, 0, result, offset, 8);/*脱有效信息符*/

        }
        int zeros = result[0];
        /*恢复数据的本来格式*/
        return new String(result, zeros, de.length - zeros);
    }
    /**
     * Maps a signed byte to 0..255, e.g. -1 to 255 and -128 to 128, the same as src & 0xFF.
     */
    private static int transform(byte src) {
        int value;
        if (src >= 0)
            value = src;
        else
            value = 256 + src;
        return value;
    }

    /*将字节数组按大端序每4字节转为一个int*/
    public static int[] byteToInt(byte[] value, int offset) {
        // The array gets value.length/4 slots whatever offset is, so with offset > 0 the last
        // slots stay 0, and trailing bytes that do not fill four are skipped. value[y] needs no
        // transform because its sign bits are shifted out by << 24. Example: {0x12,0x34,0x56,0x78}
        // gives 0x12345678.
        int[] a = new int[value.length >> 2];
        for (int x = 0, y = offset; y + 3 < value.length; x++, y += 4) {
            a[x] = transform(value[y + 3]) | transform(value[y + 2]) << 8
                    | transform(value[y + 1]) << 16 | value[y] << 24;
        }
        return a;
    }

    /*将int数组按大端序转为字节数组*/
    private static byte[] intToByte(int[] a, int offset) {
        int n = 0;
        byte[] x = new byte[a.length << 2];//"<<2"相当于乘以4，每个int占4个字节
        // Each int fills four bytes, most significant first; with offset 0, as every call here
        // uses, the loop writes all a.length*4 bytes.
        for (int i = 0, j = offset; j < x.length; j = offset + 4 * (++i)) {
            n = a[i];
            x[j + 3] = (byte) (n & 0xFF);
            x[j + 2] = (byte) ((n >> 8) & 0xFF);
            x[j + 1] = (byte) ((n >> 16) & 0xFF);
            x[j] = (byte) ((n >> 24) & 0xFF);
        }
        return x;
    }
}
