/*
 * Fetches the detail of one book list by its id from the book-store detail URL, and reports
 * success and final failure to RDM under one event name together with the task run time.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.module.booklist.common.BookList;

/**
 * 书单详情
 * 
 */
public class BookListDetailTask extends ReaderProtocolJSONTask
{
    private BookList mBookList;

    public BookListDetailTask(long bookListId, ReaderTaskCallback readerTaskCallback)
    {
        super(readerTaskCallback);
        // The id goes in as a bsid query parameter, for example bsid 42 gives detailUrl +
        // "?bsid=42".
        mUrl = AppConfig3.BookStoreUrls.detailUrl+"?bsid="+bookListId;
    }
    
    @Override
    public void reportSuccessToRDM(boolean self)
    {
        // The base report runs first, then the book-list event with no extra data.
        super.reportSuccessToRDM(self);
        RDM.onUserAction("event_book_list_detail", true,
                getTaskExecTime(), 0, null,
                ReaderApplication.getApplicationImp());
    }
    
    @Override
    public void reportFinallyErrorToRDM(boolean self, Exception e)
    {
        // Unlike the commit task, a failure is reported with no exception details.
        super.reportFinallyErrorToRDM(self, e);
        RDM.onUserAction("event_book_list_detail", false, getTaskExecTime(), 0, null, true, false, ReaderApplication.getApplicationImp());
    }
    
}
