package com.qq.reader.common.config;

/**
 * Callbacks that the reading screen runs later: an action that waits until its dialog closes.
 */
public class ConfigCallbacks {

    public interface ActionCallback {
        void execute();
    }
}
