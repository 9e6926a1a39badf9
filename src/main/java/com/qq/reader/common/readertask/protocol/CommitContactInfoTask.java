/*
 * Submits a user's contact details for an activity as a gzip-posted JSON body to
 * COMMIT_CONTACT_INFO_URL. The constructor only stores the six strings, and getRequestContent
 * builds a fresh JSON object from them each time the body is requested.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolPostGzipJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

import org.json.JSONObject;

public class CommitContactInfoTask extends ReaderProtocolPostGzipJSONTask {
    private String QQ;
    private String activityId;
    private String address;
    private String from;
    private String mobile;
    private String userName;

    /**
     * The argument order differs from the field order, so callers must pass the values in exactly
     * this order.
     */
    public CommitContactInfoTask(String activityId, String from, String userName, String mobile, String address, String QQ, ReaderTaskCallback task) {
        super(task);
        this.activityId = activityId;
        this.from = from;
        this.userName = userName;
        this.mobile = mobile;
        this.address = address;
        this.QQ = QQ;
        this.mUrl = AppConfig3.COMMIT_CONTACT_INFO_URL;
    }

    @Override
    protected String getRequestContent() {
        // The JSON keys differ from the field names: userName is sent as username, mobile as tel
        // and the QQ field as userqq.
        JSONObject json = new JSONObject();
        try {
            // A null field is left out of the body, because org.json's put with a null value
            // removes the key.
            json.put("activityId", this.activityId);
            json.put("from", this.from);
            json.put("username", this.userName);
            json.put("tel", this.mobile);
            json.put("address", this.address);
            json.put("userqq", this.QQ);
        } catch (Exception e) {
            // A failed put is only printed, and whatever keys were already added are still sent.
            e.printStackTrace();
        }
        return json.toString();
    }
}
