/*
 * Requests extra information for one chapter. The chapter is identified by the book id, the first
 * chapter id in the list and a chapter UUID. Failure and success reporting go through the base
 * task's hooks.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryChapterMoreInfoTask extends ReaderProtocolJSONTask {
    public QueryChapterMoreInfoTask(String bookId, List<Integer> chapterIds, long chapterUuid) {
        // Only chapterIds.get(0) is sent. An empty list throws IndexOutOfBoundsException before
        // mUrl is set, and a null list throws NullPointerException.
        mUrl = AppConfig3.chapterMoreInfoUrl + "bid=" + bookId + "&cid=" + chapterIds.get(0) + "&chapterUuid=" + chapterUuid;
        setFailedType(1, 2);
    }

    @Override
    protected void reportSuccessToRDM(boolean isFirst) {
        super.reportSuccessToRDM(isFirst);

    }

    @Override
    protected void reportFinallyErrorToRDM(boolean isFirst, Exception exception) {
        super.reportFinallyErrorToRDM(isFirst, exception);
        if (isFirst) {
            Map<String, String> data = new HashMap<String, String>();
            if (exception != null) {
                data.put("chapterover", exception.toString());
            }
        }
    }
}
