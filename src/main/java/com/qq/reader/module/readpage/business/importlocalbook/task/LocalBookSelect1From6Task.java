/*
 * Builds the selection request, which sends a chosen book id and a relogin integer to the select
 * path on the main base URL rather than the dispatch one.
 */
package com.qq.reader.module.readpage.business.importlocalbook.task;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class LocalBookSelect1From6Task extends ReaderProtocolJSONTask {

    public LocalBookSelect1From6Task(String bid, int relogin, ReaderTaskCallback callback) {
        super(callback);
        mUrl = AppConfig3.BASE_URL + "inputbook/select" + "?bid=" + bid + "&relogin=" + relogin;
    }

}
