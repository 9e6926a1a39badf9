/*
 * Stand-in for Tencent's skin engine (com.tencent.theme.SkinEngine), which no registry serves. No
 * skin package is ever loaded, so no resource has a skin image and the app's own one is used.
 */
package com.tencent.theme;

public class SkinEngine {
    private static final SkinEngine INSTANCE = new SkinEngine();

    public static SkinEngine getInstances() {
        return INSTANCE;
    }

    /** Path of the skin's image for the resource id, or null when the current skin has none. */
    public String getImageFilePath(int resId) {
        return null;
    }
}
