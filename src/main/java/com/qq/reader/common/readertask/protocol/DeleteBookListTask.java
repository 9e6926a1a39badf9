/*
 * Deletes one of the user's book lists by adding its id to DELETE_BOOK_LIST_URL, and adds a
 * delete-event report to the base reporting on success and on final failure.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class DeleteBookListTask extends ReaderProtocolJSONTask {
    public DeleteBookListTask(ReaderTaskCallback task, long bsid) {
        super(task);
        // The id is appended with no parameter name, so the configured URL must end ready to take
        // it.
        this.mUrl = AppConfig3.BookStoreUrls.DELETE_BOOK_LIST_URL + bsid;
    }

    @Override
    protected void reportSuccessToRDM(boolean usingCache) {
        // Calling super first keeps the base success report; the extra event carries the task's
        // execution time.
        super.reportSuccessToRDM(usingCache);
        RDM.onUserAction("event_delete_my_book_list", true, getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean usingCache, Exception e) {
        // The base error report still runs first, and the event is then logged as a failure with
        // the execution time and no data map.
        super.reportFinallyErrorToRDM(usingCache, e);
        RDM.onUserAction("event_delete_my_book_list", false, getTaskExecTime(), 0, null, true, false, ReaderApplication.getApplicationImp());
    }
}
