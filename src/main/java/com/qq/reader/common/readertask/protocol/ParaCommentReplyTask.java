/*
 * Posts a reply to a paragraph comment. The constructor stores the target comment id and the reply
 * text, and getRequestContent wraps them as repedId and repContent in a JSON body sent by POST to
 * replyUrl. The task requires login, and each outcome is recorded to RDM under the reply event.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ParaCommentReplyTask extends ReaderProtocolJSONTask {
    private String commentId;
    private String replyContent;

    public ParaCommentReplyTask(String commentId, String replyContent, ReaderTaskCallback callback) {
        super(callback);
        this.commentId = commentId;
        this.replyContent = replyContent;
        this.mUrl = AppConfig3.ParaComment.replyUrl;
    }

    /**
     * A JSONException is printed and swallowed, and the body then holds only the keys put before
     * it.
     */
    protected String getRequestContent() {
        JSONObject json = new JSONObject();
        try {
            json.put("repedId", this.commentId);
            json.put("repContent", this.replyContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    protected void reportSuccessToRDM(final boolean isRetry) {
        super.reportSuccessToRDM(isRetry);
        RDM.onUserAction("event_para_comment_reply", true, getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());
    }

    /**
     * The failure record passes two extra flags, true and false, that the success record leaves
     * out.
     */
    protected void reportFinallyErrorToRDM(final boolean isRetry, final Exception exception) {
        super.reportFinallyErrorToRDM(isRetry, exception);
        RDM.onUserAction("event_para_comment_reply", false, getTaskExecTime(), 0, null, true, false, ReaderApplication.getApplicationImp());
    }

    public boolean isNeedLogin() {
        return true;
    }

    /**
     * POST matches the reply being carried in the request body rather than in the URL.
     */
    public String getRequestMethod() {
        return "POST";
    }
}
