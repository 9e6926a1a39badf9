/*
 * Both checks return a constant false, so code gated on either takes its off path.
 */
package com.qq.reader.feature.flags;

public class FeatureFlags {

    public static boolean isPrimaryFlag() {
        return false;
    }

    public static boolean isSecondaryFlag() {
        return false;
    }
}
