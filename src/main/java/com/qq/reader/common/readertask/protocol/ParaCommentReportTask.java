/*
 * Reports a paragraph comment for a given reason by putting the comment id and report type in the
 * URL. The task requires login and records the outcome to RDM.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class ParaCommentReportTask extends ReaderProtocolJSONTask {
    public ParaCommentReportTask(String commentid, int type, ReaderTaskCallback callback) {
        super(callback);
        // The id goes straight after reportUrl, then the type, so comment abc with type 2 gives
        // reportUrl followed by abc&reportType=2.
        this.mUrl = AppConfig3.ParaComment.reportUrl + commentid + "&reportType=" + type;
    }

    protected void reportSuccessToRDM(final boolean isRetry) {
        super.reportSuccessToRDM(isRetry);
        RDM.onUserAction("event_para_comment_report", true, getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());
    }

    protected void reportFinallyErrorToRDM(final boolean isRetry, final Exception exception) {
        super.reportFinallyErrorToRDM(isRetry, exception);
        RDM.onUserAction("event_para_comment_report", false, getTaskExecTime(), 0, null, true, false, ReaderApplication.getApplicationImp());
    }

    public boolean isNeedLogin() {
        return true;
    }
}
