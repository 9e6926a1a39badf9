/*
 * Mutable holder for three density values of a DisplayMetrics, set together by the constructor or
 * one at a time by the setters.
 */
package com.qq.reader.common.screen;

/**
 * The density values of a DisplayMetrics that screen adaptation sets.
 */
public class ScreenMetrics {
    /**
     * Pixels per dp; scaledDensity is the same ratio for sp and includes the user's font scale.
     */
    private float density;
    private float scaledDensity;
    private int densityDpi;

    public ScreenMetrics(float density, float scaledDensity, int densityDpi) {
        this.density = density;
        this.scaledDensity = scaledDensity;
        this.densityDpi = densityDpi;
    }

    public float getDensity() {
        return density;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public float getScaledDensity() {
        return scaledDensity;
    }

    public void setScaledDensity(float scaledDensity) {
        this.scaledDensity = scaledDensity;
    }

    public int getDensityDpi() {
        return densityDpi;
    }

    public void setDensityDpi(int densityDpi) {
        this.densityDpi = densityDpi;
    }
}
