package com.qq.reader.plugin;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The plugins that screens have shown, by id, each with the handler that fetches it.
 */
public class PluginManager {

    private static PluginManager sInstance;

    private final Map<String, PluginInfo> infos = new HashMap<String, PluginInfo>();

    public static synchronized PluginManager getInstance() {
        if (sInstance == null) {
            sInstance = new PluginManager();
        }
        return sInstance;
    }

    public synchronized PluginHandler createHandler(Context context, PluginInfo info) {
        infos.put(info.getId(), info);
        return new PluginHandler(context, info);
    }

    /** null for a plugin no screen has shown */
    public synchronized PluginInfo getPluginInfo(String pluginId) {
        return infos.get(pluginId);
    }

    /** forgets the plugin and deletes its file */
    public synchronized void removePlugin(String pluginId) {
        PluginInfo info = infos.remove(pluginId);
        if (info != null) {
            new PluginHandler(null, info).getFile().delete();
        }
    }
}
