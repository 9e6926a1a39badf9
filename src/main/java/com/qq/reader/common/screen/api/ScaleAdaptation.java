package com.qq.reader.common.screen.api;

/**
 * A target adapted to its own design width (dp) instead of the default one.
 */
public interface ScaleAdaptation {
    int getScale();
}
