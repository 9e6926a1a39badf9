/*
 * Sends one CloudAction to the server's cloud/sync address as a POST with a JSON body, then turns
 * the JSON reply into a CloudMarkRecord that is kept as the task's result. The task is its own
 * listener, so both the reply and any connection error come back to it. On every path, finish()
 * stamps the action's method on the record and then calls the CloudCallback, which gets true only
 * when retCode was 0.
 */
package com.qq.reader.cservice.cloud;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.cservice.cloud.action.BatchDeleteAction;
import com.qq.reader.cservice.cloud.action.CloudAction;
import com.qq.reader.cservice.cloud.action.DeleteAction;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends one cloud action to the server (cloud/sync, its fields as JSON) and tells its
 * CloudCallback the record the server answered with, and whether it went through.
 */
public class CloudTask extends ReaderProtocolJSONTask implements ReaderTaskCallback {

    private final CloudAction action;
    private final CloudCallback callback;
    private CloudMarkRecord result;

    public CloudTask(CloudAction action, CloudCallback callback) {
        super();
        // The task registers itself as the listener, so onConnectionRecieveData and
        // onConnectionError below receive the outcome of the request.
        mListener = this;
        this.action = action;
        this.callback = callback;
        mUrl = AppConfig3.SERVER_ROOT + "cloud/sync";
        try {
            JSONObject json = new JSONObject();
            json.put("method", action.getMethod());
            json.put("bid", action.getActionId());
            json.put("chapter", action.getTimestamp());
            json.put("offset", action.getPriority());
            json.put("time", action.getOwnerId());
            json.put("type", action.getVersion());
            json.put("label", action.getLabel());
            json.put("progress", action.getProgress());
            json.put("state", action.getState());
            // Only delete actions add extra fields: a batch sends its mark ids as a JSON array,
            // and a single delete sends its resource name.
            if (action instanceof BatchDeleteAction) {
                json.put("ids", new JSONArray(((BatchDeleteAction) action).getMarkIds()));
            } else if (action instanceof DeleteAction) {
                json.put("name", ((DeleteAction) action).getResourceName());
            }
            mRequest = json.toString();
        } catch (Exception e) {
            // If building the body throws, an empty JSON object is sent in its place.
            mRequest = "{}";
        }
    }

    public CloudAction getAction() {
        return action;
    }

    /**
     * The server's answer; before it (or when the request failed) a record of the action's own
     * book with status -1. Its code is the action's kind, its action type the action's method.
     */
    public CloudMarkRecord getResult() {
        return result;
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }

    @Override
    public void onConnectionRecieveData(ReaderProtocolTask task, String str, long contentLength) {
        boolean ok = false;
        try {
            JSONObject json = new JSONObject(str);
            // A reply without retCode counts as -1, so the call is reported as not ok, yet a
            // record is still built from whatever fields the reply has.
            ok = json.optInt("retCode", -1) == 0;
            // Missing fields become 0 or an empty name, except status, which becomes -1, and bid,
            // which falls back to the action's own id.
            result = new CloudMarkRecord(action.getKind(), json.optLong("chapter"), json.optInt("status", -1),
                    json.optLong("bid", action.getActionId()), json.optLong("chapter"), json.optInt("offset"),
                    json.optLong("time"), json.optString("bookName"));
        } catch (Exception e) {
            // A reply that is not valid JSON gets the failure record, and finish then reports
            // false.
            failed();
        }
        finish(ok);
    }

    @Override
    public void onConnectionError(ReaderProtocolTask task, Exception e) {
        failed();
        finish(false);
    }

    private void failed() {
        // The failure record keeps the action's kind and id, sets status to -1, and sets every
        // other number to 0 and the name to empty.
        result = new CloudMarkRecord(action.getKind(), 0, -1, action.getActionId(), 0, 0, 0, "");
    }

    private void finish(boolean ok) {
        // Every caller sets result before calling finish, so the record exists when the action's
        // method is stamped on it.
        result.setActionType(action.getMethod());
        if (callback != null) {
            callback.onComplete(this, ok);
        }
    }
}
