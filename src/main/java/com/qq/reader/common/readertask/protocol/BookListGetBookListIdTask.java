/*
 * Asks the book-store service for a book list id through the callback. Success and final failure
 * are each logged to RDM under one event name with the task run time, after the base reporting
 * runs.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * 获取书单ID的任务
 * 
 */
public class BookListGetBookListIdTask extends ReaderProtocolJSONTask
{
    public BookListGetBookListIdTask(ReaderTaskCallback readerTaskCallback)
    {
        super(readerTaskCallback);
        // The URL takes no parameters, so every request is identical.
        mUrl = AppConfig3.BookStoreUrls.bookListIdUrl;

    }

    
    @Override
    protected void reportSuccessToRDM(boolean self)
    {
        // The base report is kept, and the event is added after it.
        super.reportSuccessToRDM(self);
        RDM.onUserAction("event_get_book_list_id", true,
                getTaskExecTime(), 0,
                null,
                ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean self, Exception e)
    {
        // No exception details go with the event, only the failure flag and the time.
        super.reportFinallyErrorToRDM(self, e);
        RDM.onUserAction("event_get_book_list_id", false, getTaskExecTime(), 0, null, true, false, ReaderApplication.getApplicationImp());
    }
}
