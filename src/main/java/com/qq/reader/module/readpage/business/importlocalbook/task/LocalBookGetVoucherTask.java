/*
 * Builds the voucher request for a book from the main base URL, the getVoucher path, and the book
 * id and requested count as query parameters.
 */
package com.qq.reader.module.readpage.business.importlocalbook.task;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class LocalBookGetVoucherTask extends ReaderProtocolJSONTask {

    public LocalBookGetVoucherTask(String bid, int count, ReaderTaskCallback callback) {
        super(callback);
        mUrl = AppConfig3.BASE_URL + "inputbook/getVoucher" + "?bid=" + bid + "&count=" + count;
    }

}
