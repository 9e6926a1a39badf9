/*
 * Fetches a paragraph's comments from a URL built by ParagraphCommentUtils.buildCommentUrl from
 * the book, chapter, paragraph and selfUin values. The empty first-failure hook means no
 * first-time error is reported, and the other two hooks only call the base class.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.module.readpage.business.paragraphcomment.ParagraphCommentUtils;

public class ParagraphNoteContentTask extends ReaderProtocolJSONTask {
    public ParagraphNoteContentTask(long bid, int chapterId, long paraId, int selfUin, ReaderTaskCallback callback) {
        super(callback);
        this.mUrl = ParagraphCommentUtils.buildCommentUrl(bid, chapterId, paraId, selfUin);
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
