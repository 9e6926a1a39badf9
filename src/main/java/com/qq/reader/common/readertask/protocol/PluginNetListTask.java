/*
 * Requests the plugin list from PLUGIN_LIST_URL with the given callback; the URL takes no
 * parameters.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class PluginNetListTask extends ReaderProtocolJSONTask {
    public PluginNetListTask(ReaderTaskCallback callback) {
        super(callback);
        this.mUrl = AppConfig3.PLUGIN_LIST_URL;
    }
}
