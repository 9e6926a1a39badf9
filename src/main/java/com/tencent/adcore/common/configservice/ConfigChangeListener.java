package com.tencent.adcore.common.configservice;

/**
 * Told when a new ad configuration has been taken in.
 */
public interface ConfigChangeListener {
    void onConfigChange();
}
