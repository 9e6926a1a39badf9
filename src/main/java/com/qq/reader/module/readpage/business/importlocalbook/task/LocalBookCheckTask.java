/*
 * Builds the URL that asks the dispatch service about a local book, identified only by its MD5
 * passed as the md5 query parameter.
 */
package com.qq.reader.module.readpage.business.importlocalbook.task;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class LocalBookCheckTask extends ReaderProtocolJSONTask {

    public LocalBookCheckTask(String md5, ReaderTaskCallback callback) {
        super(callback);
        mUrl = AppConfig3.DISPATCH_BASE_URL + "inputbook/dispatch" + "?md5=" + md5;
    }

}
