/*
 * Fetches paragraph note data with a query of bid, chapterId as fromcid, paraId as fromuuid and
 * selfUin as count. The first-failure report is suppressed by an empty override, and success and
 * final failure go only to the base class.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class ParagraphNoteInfoTask extends ReaderProtocolJSONTask {
    public ParagraphNoteInfoTask(long bid, int chapterId, long paraId, int selfUin, ReaderTaskCallback callback) {
        super(callback);
        this.mUrl = AppConfig3.ParaComment.noteInfoUrl + "bid=" + bid + "&fromcid=" + chapterId + "&fromuuid=" + paraId + "&count=" + selfUin;
        setFailedType(1, 1);
    }

    protected void reportFirstTimeErrorToRDM(final Exception exception) {
    }

    protected void reportSuccessToRDM(final boolean isRetry) {
        super.reportSuccessToRDM(isRetry);
    }

    protected void reportFinallyErrorToRDM(final boolean isRetry, final Exception exception) {
        super.reportFinallyErrorToRDM(isRetry, exception);
    }
}
