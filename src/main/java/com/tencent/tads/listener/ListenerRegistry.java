/*
 * Keeps its own list next to the config service's, so through this class a listener is added to
 * the service at most once.
 */
package com.tencent.tads.listener;

import com.tencent.adcore.common.configservice.ConfigChangeListener;
import com.tencent.adcore.service.AdCoreConfig;
import com.tencent.adcore.service.XmlConfigService;

import java.util.ArrayList;
import java.util.List;

/**
 * The splash ad's listeners of a changed ad configuration: each is told when the shared
 * configuration (AdCoreConfig) has fetched a new one.
 */
public class ListenerRegistry {
    public interface RegistryListener extends ConfigChangeListener {
    }

    private static final List<RegistryListener> LISTENERS = new ArrayList<RegistryListener>();

    public static synchronized void register(RegistryListener listener) {
        // Null and already registered listeners are ignored; if the config service is not yet
        // available, the listener is only kept in the list and is not told of changes.
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
            XmlConfigService config = AdCoreConfig.getInstance().getConfigService();
            if (config != null) {
                config.addListener(listener);
            }
        }
    }

    /**
     * Removal is tried on both sides, even for a listener that was never registered.
     */
    public static synchronized void unregister(RegistryListener listener) {
        LISTENERS.remove(listener);
        XmlConfigService config = AdCoreConfig.getInstance().getConfigService();
        if (config != null) {
            config.removeListener(listener);
        }
    }
}
