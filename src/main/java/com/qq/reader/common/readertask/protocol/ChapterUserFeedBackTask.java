/*
 * Posts chapter feedback to CHAPTER_USER_FEEDBACK_URL as a JSON body through the gzip POST base
 * class. The constructor keeps the caller's JSONObject, and getRequestContent turns it into text
 * when the body is built. A success, or a final failure with the exception text, is reported under
 * event_chapter_user_feed_back.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolPostGzipJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChapterUserFeedBackTask extends ReaderProtocolPostGzipJSONTask {
    /**
     * Held by reference, so edits the caller makes after construction still reach the body if they
     * happen before it is built.
     */
    private JSONObject mJsonObject;

    @Override
    protected boolean interuptNoConn() {
        return true;
    }

    @Override
    protected void reportSuccessToRDM(boolean isUpdate) {
        RDM.onUserAction("event_chapter_user_feed_back", true, 0, 0, null, false, true, ReaderApplication.getApplicationImp().getApplicationContext());
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean isUpdate, Exception exception) {
        Map data = new HashMap();
        if (exception != null) {
            // The exception's toString and its message are joined with " || "; with no exception
            // the event is sent with an empty map.
            data.put("Exception", exception.toString() + " || " + exception.getMessage());
        }
        RDM.onUserAction("event_chapter_user_feed_back", false, 0, 0, data, true, true, ReaderApplication.getApplicationImp().getApplicationContext());
    }

    public ChapterUserFeedBackTask(ReaderTaskCallback task, JSONObject jo) {
        super(task);
        this.mJsonObject = jo;
        this.mUrl = AppConfig3.CHAPTER_USER_FEEDBACK_URL;
    }

    @Override
    public String getRequestContent() {
        // A null JSONObject given to the constructor only fails here, when the body is built.
        return this.mJsonObject.toString();
    }

    @Override
    public String getContentType() {
        return "application/json";
    }
}
