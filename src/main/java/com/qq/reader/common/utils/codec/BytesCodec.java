package com.qq.reader.common.utils.codec;

/**
 * Stand-in. TeaTool.keyInts derives a book's DRM key from its suffix and the native library's key
 * through this codec; the derivation hides the app's own key, so it is not rebuilt: it derives no
 * key, and an encrypted book fails to open through the app's read-failed path.
 */
public class BytesCodec {
    public static byte[] encode(byte[] data) {
        throw new UnsupportedOperationException("no DRM key derivation in this build");
    }
}
