package com.tencent.adcore.common.configservice;

import org.w3c.dom.Document;

import java.util.ArrayList;

/**
 * The ad configuration: typed values by name, refreshed from the ad server.
 */
public interface ConfigService {
    interface ErrorListener {
        void onError(Throwable throwable, String message);

        /** The configuration request soId failed with the code (401, 402, 403). */
        void onError(String soId, int code);
    }

    void addYingGuangErrorListener(ErrorListener errorListener);

    boolean getBoolean(String name, boolean defaultValue);

    int getInt(String name, int defaultValue);

    long getLong(String name, long defaultValue);

    double getDouble(String name, double defaultValue);

    String getString(String name, String defaultValue);

    String getVersion();

    long getLastUpdateTime();

    ArrayList<String> getStringList(String name);

    Document dump();

    void refresh(String configurl);

    void addListener(ConfigChangeListener listener);

    void removeListener(ConfigChangeListener listener);
}
