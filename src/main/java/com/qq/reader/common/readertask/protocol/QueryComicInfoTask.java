/*
 * Fetches comic details through one of two URL builders and reports each outcome to RDM as
 * event_query_comicinfo, with the task's execution time. Both hooks call the base reporting first.
 * Failure is sent on every call, not only the first, and carries the exception text when there is
 * one.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.torratro.api.ComicUrlBuilder;
import com.torratro.helper.ActivityHelper;

import java.util.HashMap;
import java.util.Map;

public class QueryComicInfoTask extends ReaderProtocolJSONTask {
    public QueryComicInfoTask(ReaderTaskCallback callback, String comicId) {
        super(callback);
        // Fixed query values are appended to the comicDetail base URL, e.g. id "77" gives
        // "<base>?comicId=77&count=0&detailMode=1".
        final StringBuilder builder = new StringBuilder();
        builder.append(ActivityHelper.getBaseUrl("comicDetail"));
        builder.append("?comicId=").append(comicId);
        builder.append("&count=").append(0);
        builder.append("&detailMode=").append(1);
        mUrl = builder.toString();
    }

    public QueryComicInfoTask(ReaderTaskCallback callback, String comicId, String sourceId, int other, int more, int sWd,
                              int imgwd, int horizontalWd
    ) {
        super(callback);
        // All parameters go unchanged to ComicUrlBuilder, which produces the whole URL.
        mUrl = ComicUrlBuilder.buildComicInfoUrl(comicId, sourceId, other, more, sWd, imgwd, horizontalWd);
    }

    @Override
    protected void reportSuccessToRDM(boolean isFirst) {
        super.reportSuccessToRDM(isFirst);
        RDM.onUserAction("event_query_comicinfo", true, getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean isFirst, Exception exception) {
        super.reportFinallyErrorToRDM(isFirst, exception);
        Map<String, String> data = new HashMap<String, String>();
        // With a null exception the map stays empty, but the failure event is still sent.
        if (exception != null) {
            data.put("queryError", exception.toString());
        }
        RDM.onUserAction("event_query_comicinfo", false, getTaskExecTime(), 0, data, true, false, ReaderApplication.getApplicationImp());
    }
}
