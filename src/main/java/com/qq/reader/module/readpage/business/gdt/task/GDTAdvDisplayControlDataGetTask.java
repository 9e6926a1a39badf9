/*
 * Builds the request URL for an ad display query from the base URL, the read/ad path, and the book
 * id and category as query parameters.
 */
package com.qq.reader.module.readpage.business.gdt.task;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class GDTAdvDisplayControlDataGetTask extends ReaderProtocolJSONTask {

    public GDTAdvDisplayControlDataGetTask(String bid, int category, ReaderTaskCallback callback) {
        super(callback);
        mUrl = AppConfig3.BASE_URL + "read/ad?bid=" + bid + "&category=" + category;
    }

}
