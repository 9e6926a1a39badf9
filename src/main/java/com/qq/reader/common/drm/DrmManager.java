package com.qq.reader.common.drm;

/**
 * The DRM key of the app's encrypted books. The key comes from a native library (libepub) that
 * this build does not have, and no key is written in its place: there is none, and encrypted
 * books fail to open.
 */
public class DrmManager {
    public static String getKey() {
        return null;
    }
}
