/*
 * Requests a book medal by adding the book id to the medal obtain URL, then records the outcome to
 * RDM under one event name after the base class reports it.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class ObtainBookMedalTask extends ReaderProtocolJSONTask {
    public ObtainBookMedalTask(ReaderTaskCallback callback, long bookId) {
        super(callback);
        // The question mark is added here, so book id 100 gives obtainUrl followed by ?bid=100.
        this.mUrl = AppConfig3.Medal.obtainUrl + "?bid=" + bookId;
    }

    protected void reportSuccessToRDM(final boolean isRetry) {
        super.reportSuccessToRDM(isRetry);
        RDM.onUserAction("event_medal_obtain_book_medal", true, getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());
    }

    protected void reportFinallyErrorToRDM(final boolean isRetry, final Exception exception) {
        super.reportFinallyErrorToRDM(isRetry, exception);
        RDM.onUserAction("event_medal_obtain_book_medal", false, getTaskExecTime(), 0, null, true, false, ReaderApplication.getApplicationImp());
    }
}
