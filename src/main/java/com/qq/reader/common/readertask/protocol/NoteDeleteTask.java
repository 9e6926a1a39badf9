/*
 * Deletes a paragraph comment by appending its id to deleteUrl as the paraCmtId query value. Both
 * constructors build the same URL, but only the first attaches a callback.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class NoteDeleteTask extends ReaderProtocolJSONTask {
    public NoteDeleteTask(String commentId, ReaderTaskCallback callback) {
        super(callback);
        this.mUrl = AppConfig3.ParaComment.deleteUrl + "paraCmtId=" + commentId;
    }

    public NoteDeleteTask(String notepath) {
        this.mUrl = AppConfig3.ParaComment.deleteUrl + "paraCmtId=" + notepath;
    }

    /**
     * After the base report, the delete event is also recorded to RDM, as true here and as false
     * on final failure below.
     */
    protected void reportSuccessToRDM(final boolean isRetry) {
        super.reportSuccessToRDM(isRetry);
        RDM.onUserAction("event_para_comment_del", true, getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());
    }

    protected void reportFinallyErrorToRDM(final boolean isRetry, final Exception exception) {
        super.reportFinallyErrorToRDM(isRetry, exception);
        RDM.onUserAction("event_para_comment_del", false, getTaskExecTime(), 0, null, true, false, ReaderApplication.getApplicationImp());
    }
}
