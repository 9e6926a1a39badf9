/*
 * Builds the same dispatch request as the plain check task but adds a relogin integer, so the call
 * carries both the book MD5 and that flag.
 */
package com.qq.reader.module.readpage.business.importlocalbook.task;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class LocalBookGetMatchBookTask extends ReaderProtocolJSONTask {

    public LocalBookGetMatchBookTask(String md5, int relogin, ReaderTaskCallback callback) {
        super(callback);
        mUrl = AppConfig3.DISPATCH_BASE_URL + "inputbook/dispatch" + "?md5=" + md5 + "&relogin=" + relogin;
    }

}
