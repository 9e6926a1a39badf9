/*
 * Praises a paragraph comment by appending its id to praiseUrl. The task requires login, and the
 * outcome is recorded to RDM after the base class reports it.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class ParaCommentPraiseTask extends ReaderProtocolJSONTask {
    public ParaCommentPraiseTask(String commentid, ReaderTaskCallback callback) {
        super(callback);
        // The id is appended with no key or separator, so it lands directly after whatever
        // praiseUrl ends with.
        this.mUrl = AppConfig3.ParaComment.praiseUrl + commentid;
    }

    protected void reportSuccessToRDM(final boolean isRetry) {
        super.reportSuccessToRDM(isRetry);
        RDM.onUserAction("event_para_comment_praise", true, getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());
    }

    protected void reportFinallyErrorToRDM(final boolean isRetry, final Exception exception) {
        super.reportFinallyErrorToRDM(isRetry, exception);
        RDM.onUserAction("event_para_comment_praise", false, getTaskExecTime(), 0, null, true, false, ReaderApplication.getApplicationImp());
    }

    /**
     * Returning true marks this task as one that needs a logged-in user.
     */
    public boolean isNeedLogin() {
        return true;
    }
}
