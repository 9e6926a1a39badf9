/*
 * Sends a content report as a POST whose JSON body is built from a Bundle. The constructor stores
 * the bundle, swapping null for an empty one, and sets the address; getRequestContent then maps
 * the bundle's short keys to the server's field names. Optional keys are sent only when present,
 * while reportType and reason are written every time, defaulting to 0 and an empty string.
 */
package com.qq.reader.common.readertask.protocol;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

import org.json.JSONObject;

public class ReportBaseTask extends ReaderProtocolJSONTask {

    private Bundle mBundle;

    public ReportBaseTask(Bundle bundle, ReaderTaskCallback c) {
        super(c);
        // Replacing null here lets getRequestContent read keys without a null bundle.
        mBundle = bundle == null ? new Bundle() : bundle;
        mUrl = AppConfig3.COMMON_SERVER_URL + "report/add?";
        setFailedType(1, 1);
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }

    @Override
    protected String getRequestContent() {
        JSONObject root = new JSONObject();
        try {
            if (null != mBundle) {
                root.put("reportType", mBundle.getInt("rtype", 0));
                // The containsKey checks stop defaults such as 0 or -1 from being sent for fields
                // the caller never set.
                if (mBundle.containsKey("booktype")) {
                    root.put("bookType", mBundle.getInt("booktype", 0));
                }
                if (mBundle.containsKey("bid")) {
                    root.put("bid", mBundle.getLong("bid", -1));
                }
                if (mBundle.containsKey("cid")) {
                    root.put("cid", mBundle.getLong("cid", -1));
                }
                if (mBundle.containsKey("ruin")) {
                    root.put("reportUin", mBundle.getLong("ruin", -1));
                }
                if (mBundle.containsKey("desc")) {
                    root.put("desc", mBundle.getString("desc", ""));
                }
                if (mBundle.containsKey("reason_type")) {
                    root.put("reasonType", mBundle.getInt("reason_type", 0));
                }
                // An empty comment_id is dropped, so no blank commentId reaches the server.
                if (mBundle.containsKey("comment_id")) {
                    String cmid = mBundle.getString("comment_id", "");
                    if (!TextUtils.isEmpty(cmid)) {
                        root.put("commentId", cmid);
                    }
                }
                root.put("reason", mBundle.getString("reason", ""));
            }
        } catch (Exception e) {
            // If a put throws, the fields added before it are still serialised and returned.
            e.printStackTrace();
        }
        return root.toString();
    }
}
