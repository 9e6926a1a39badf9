package com.qq.reader.common.screen.api;

/**
 * A target that wants the screen's own metrics, not the adapted ones.
 */
public interface CancelAdaptation {
}
