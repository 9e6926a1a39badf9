package com.ixlefen.ywlogin;

import java.security.MessageDigest;

/**
 * Signs the device and time fields of a request: the hex MD5 of the text, which the server computes
 * the same way to see that the fields arrived as sent.
 */
public class SignatureUtil {

    public static String sign(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
