/*
 * Turns a byte array into uppercase hexadecimal text, two characters per byte.
 */
package com.ixlefen.push.util;

public class ByteEncoder {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String encode(byte[] bytes) {
        // A null array gives an empty string rather than throwing.
        if (bytes == null) {
            return "";
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The shift keeps the sign, so masking with 0xF is needed: byte -1 gives HEX[15]
            // twice, "FF".
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xF];
            out[i * 2 + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(out);
    }
}
