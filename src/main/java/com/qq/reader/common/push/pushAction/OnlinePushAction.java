/*
 * Forwards the "online" value of a push payload to the connection manager as its new online state;
 * a null payload is ignored.
 */
package com.qq.reader.common.push.pushAction;

import android.content.Context;

import com.qq.reader.common.conn.endpoint.ConnectionManager;

import org.json.JSONObject;

public class OnlinePushAction extends BasePushAction {
    public OnlinePushAction(Context context) {
        super(context);
    }

    @Override
    public void handle(JSONObject obj) {
        if (obj != null) {
            String onlineState = obj.optString("online");
            if (onlineState != null) {
                ConnectionManager.getInstance().setOnlineState(onlineState);
            }
        }
    }
}
