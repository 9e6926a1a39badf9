/*
 * Fetches the open-app config from the common server, delivering the result to the given callback.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class RequestVirtualSpokesmanTask extends ReaderProtocolJSONTask {
    public RequestVirtualSpokesmanTask(ReaderTaskCallback task) {
        super(task);
        // The path is appended directly, so COMMON_SERVER_URL is expected to end in a separator.
        mUrl = AppConfig3.COMMON_SERVER_URL+"config/openApp";
    }
}
