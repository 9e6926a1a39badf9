/*
 * Reports a book list for a given reason as a GET request, with both values in the query string.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * 书单举报任务
 * 
 */
public class BookListReportTask extends ReaderProtocolJSONTask
{
    /**
     * These keep the constructor's arguments, but the request reads only the URL built from them.
     */
    String bsid;
    int reportType;

    /**
     * @param bsid
     *            书单id
     * @param reportType
     *            举报类型
     * @param readerTaskCallback
     */
    public BookListReportTask(String bsid, int reportType,
            ReaderTaskCallback readerTaskCallback)
    {
        super(readerTaskCallback);
        this.bsid = bsid;
        this.reportType = reportType;
        // For example, bsid "12" and reportType 3 give reportUrl + "bsid=12&reportType=3".
        mUrl = AppConfig3.BookStoreUrls.reportUrl + "bsid=" + bsid
                + "&reportType=" + reportType;

    }

    @Override
    public String getRequestMethod()
    {
        // The report is carried only by the query string, so there is no body.
        return "GET";
    }
}
