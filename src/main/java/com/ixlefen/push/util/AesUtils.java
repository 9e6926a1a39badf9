/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding and returns the cipher bytes as text
 * made by ByteEncoder.
 */
package com.ixlefen.push.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {

    /**
     * 加密
     *
     * @param src  待加密的源串
     * @param key  加密的key
     * @param ivStr iv
     * @return 加密结果
     * @throws Exception 异常
     */
    public static String encrypt(String src, String key, String ivStr) throws Exception {
        String result = "";
        // A null key or a key whose length is not 16 returns "" instead of throwing.
        if (key == null) {
            return result;
        }
        if (key.length() != 16) {
            return result;
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key and IV use the platform default charset, so 16 ASCII characters give 16 bytes,
        // that is AES-128. An IV that does not come to 16 bytes makes init throw.
        byte[] raw = key.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        IvParameterSpec iv = new IvParameterSpec(ivStr.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        byte[] encrypted = cipher.doFinal(src.getBytes("utf-8"));
        result = ByteEncoder.encode(encrypted);
        return result;
    }
}
