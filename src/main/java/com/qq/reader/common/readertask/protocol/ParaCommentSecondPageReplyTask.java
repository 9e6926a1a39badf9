/*
 * Posts a reply using the same JSON keys, repedId and repContent, sent by POST to
 * secondPageReplyUrl with login required. This class overrides none of the RDM report hooks.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ParaCommentSecondPageReplyTask extends ReaderProtocolJSONTask {
    private String commentId;
    private String replyContent;

    public ParaCommentSecondPageReplyTask(String commentId, String replyContent, ReaderTaskCallback callback) {
        super(callback);
        this.commentId = commentId;
        this.replyContent = replyContent;
        this.mUrl = AppConfig3.ParaComment.secondPageReplyUrl;
    }

    /**
     * A JSONException is printed, and the object built so far is still returned.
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

    public boolean isNeedLogin() {
        return true;
    }

    public String getRequestMethod() {
        return "POST";
    }
}
