/*
 * Requests one plugin by id and version, both trimmed and appended to PLUGIN_URL; setType can add
 * a type parameter afterwards.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class PluginNetTask extends ReaderProtocolJSONTask {
    public PluginNetTask(ReaderTaskCallback callback, String pluginId, String version) {
        super(callback);
        // trim() throws a NullPointerException if pluginId or version is null.
        this.mUrl = AppConfig3.PLUGIN_URL + pluginId.trim() + "&version=" + version.trim();
    }

    /**
     * Each call appends another pair, so calling with a and then b gives &type=a&type=b.
     */
    public void setType(String type) {
        this.mUrl += "&type=" + type;
    }
}
