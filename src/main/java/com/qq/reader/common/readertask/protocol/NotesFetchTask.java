/*
 * Fetches a page of a book's notes using a query string built in the constructor. Each fetch is
 * reported to RDM under two events: one for every outcome, and one tracking only the first
 * attempt, without retries.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class NotesFetchTask extends ReaderProtocolJSONTask {
    public NotesFetchTask(long bookId, int fromMsg, int localBackNotes, int pagesize, ReaderTaskCallback callback) {
        super(callback);
        // localBackNotes is sent as pagestamp, bookId as bid and pagesize unchanged.
        this.mUrl = AppConfig3.ParaComment.fetchUrl + "pagestamp=" + localBackNotes + "&bid=" + bookId + "&pagesize=" + pagesize;
        // timeVersion is added only for a positive fromMsg, so with 0 the URL ends at pagesize.
        if (fromMsg > 0) {
            StringBuilder builder = new StringBuilder();
            this.mUrl = builder.append(this.mUrl).append("&timeVersion=").append(fromMsg).toString();
        }
        setFailedType(1, 1);
    }

    protected void reportSuccessToRDM(final boolean isRetry) {
        super.reportSuccessToRDM(isRetry);
        RDM.onUserAction("event_para_comment_fetch", true, getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());
        // The no-retry event counts as success only when the first attempt succeeded, that is,
        // when isRetry is false.
        if (!isRetry) {
            RDM.onUserAction("event_para_comment_fetch_no_retry", true, getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());
        }
    }

    protected void reportFinallyErrorToRDM(final boolean isRetry, final Exception exception) {
        super.reportFinallyErrorToRDM(isRetry, exception);
        RDM.onUserAction("event_para_comment_fetch", false, getTaskExecTime(), 0, null, true, false, ReaderApplication.getApplicationImp());
    }

    /**
     * Logs the no-retry event as failed as soon as the first attempt fails, whatever later retries
     * do.
     */
    protected void reportFirstTimeErrorToRDM(final Exception exception) {
        super.reportFirstTimeErrorToRDM(exception);
        RDM.onUserAction("event_para_comment_fetch_no_retry", false, getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());
    }
}
