/*
 * Turns a string into its MD5 digest as lowercase hex, used to hash aliases and tags.
 */
package com.ixlefen.push.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    public static String md5(String string) {
        // Null and empty input, and a missing MD5 algorithm, all give "".
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // on devices with different defaults.
            byte[] result = digest.digest(string.getBytes());
            StringBuilder builder = new StringBuilder();
            for (byte aResult : result) {
                // Masking gives 0–255, so negative bytes do not become long ff-prefixed hex.
                int temp = aResult & 0xFF;
                String str = Integer.toHexString(temp);
                // Pads a single hex digit, e.g. byte 10 becomes "a" and then "0a", so the result
                // is always 32 characters.
                if (str.length() == 1) {
                    builder.append("0").append(str);
                } else {
                    builder.append(str);
                }
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
