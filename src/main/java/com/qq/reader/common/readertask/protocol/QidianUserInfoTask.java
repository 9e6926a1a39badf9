/*
 * Sends a request with no parameters to the /getNickIcon path under AppConfig3.qidianBaseUrl,
 * passing the given callback on to the base task.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class QidianUserInfoTask extends ReaderProtocolJSONTask {
    public QidianUserInfoTask(ReaderTaskCallback readerTaskCallback) {
        super(readerTaskCallback);
        mUrl = AppConfig3.qidianBaseUrl + "/getNickIcon";
    }
}
