/*
 * Requests the state of one project: the given id is appended as "id=<id>" directly after
 * AppConfig3.projectStateUrl, so that base must already end ready for a query parameter.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class ProjectStateTask extends ReaderProtocolJSONTask {
    public ProjectStateTask(ReaderTaskCallback readerTaskCallback,String id) {
        super(readerTaskCallback);
        mUrl = AppConfig3.projectStateUrl + "id=" + id;
    }
}
