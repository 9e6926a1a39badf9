/*
 * Updates an existing paragraph comment by POSTing a JSON body to updateUrl. The constructor
 * stores the comment id, new content, pub value and paragraph offset, getRequestContent turns them
 * into the body, and the report hooks add an update-event record to RDM.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

import org.json.JSONObject;

public class NoteUpdateTask extends ReaderProtocolJSONTask {
    private String mContent;
    /**
     * Starts at -1 but the constructor always overwrites it; a negative value keeps
     * paragraphOffset out of the body.
     */
    private int mParagraphOffset = -1;
    private int mPubState;
    private String mUUID;

    public NoteUpdateTask(String UUID, String content, int pub, int paragraphOffset, ReaderTaskCallback callback) {
        super(callback);
        this.mUrl = AppConfig3.ParaComment.updateUrl;
        this.mUUID = UUID;
        this.mContent = content;
        this.mPubState = pub;
        this.mParagraphOffset = paragraphOffset;
    }

    protected String getRequestContent() {
        JSONObject json = new JSONObject();
        try {
            json.put("paraCmtId", this.mUUID);
            json.put("content", this.mContent);
            json.put("pub", this.mPubState);
            // For example, offset 3 adds paragraphOffset 3, while -1 sends only paraCmtId, content
            // and pub.
            if (this.mParagraphOffset >= 0) {
                json.put("paragraphOffset", this.mParagraphOffset);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public String getRequestMethod() {
        return "POST";
    }

    protected void reportSuccessToRDM(final boolean isRetry) {
        super.reportSuccessToRDM(isRetry);
        RDM.onUserAction("event_para_comment_update", true, getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());
    }

    protected void reportFinallyErrorToRDM(final boolean isRetry, final Exception exception) {
        super.reportFinallyErrorToRDM(isRetry, exception);
        RDM.onUserAction("event_para_comment_update", false, getTaskExecTime(), 0, null, true, false, ReaderApplication.getApplicationImp());
    }
}
