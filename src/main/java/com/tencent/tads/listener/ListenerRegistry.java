package com.tencent.tads.listener;

import com.tencent.adcore.common.configservice.ConfigChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The splash ad's listeners of a changed ad configuration.
 */
public class ListenerRegistry {
    public interface RegistryListener extends ConfigChangeListener {
    }

    private static final List<RegistryListener> LISTENERS = new ArrayList<RegistryListener>();

    public static synchronized void register(RegistryListener listener) {
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public static synchronized void unregister(RegistryListener listener) {
        LISTENERS.remove(listener);
    }
}
