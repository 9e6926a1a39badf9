package com.qq.reader.common.utils.codec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns key bytes into the 16 bytes (four ints) of a TEA key: their MD5 digest.
 */
public class BytesCodec {
    public static byte[] encode(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
