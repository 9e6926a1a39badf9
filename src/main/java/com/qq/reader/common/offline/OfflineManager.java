package com.qq.reader.common.offline;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the handlers of the pages that wait for offline files, by the page's name.
 */
public class OfflineManager {
    private static OfflineManager instance;
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();

    public static synchronized OfflineManager getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineManager();
        }
        return instance;
    }

    public synchronized void registerHandler(Handler handler, String name) {
        handlers.put(name, handler);
    }

    public synchronized void unregisterHandler(String name) {
        handlers.remove(name);
    }
}
