/*
 * Stand-in for the China Telecom one-tap login SDK (CtAuth, shrunk to
 * cn.com.chinatelecom.account.api.a), a sign-in service that no registry serves. The operator's
 * gateway can't be reached here, so pre-login and login answer with the SDK's JSON error shape:
 * {"result": code, "msg": text}.
 */
package cn.com.chinatelecom.account.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class a_2 {
    /** The SDK's code for "no operator network to sign in through". */
    public static final int RESULT_NOT_AVAILABLE = 80000;

    private static final a_2 INSTANCE = new a_2();

    private String appId;
    private d logger;

    public static a_2 a() {
        return INSTANCE;
    }

    /** init(context, appId, appKey, logger) */
    public void a(Context context, String appId, String appKey, d logger) {
        this.appId = appId;
        this.logger = logger;
    }

    /** requestPreLogin(setting, listener) */
    public void a(b_2 setting, c_2 listener) {
        answer(listener, "preLogin");
    }

    /** requestLogin(accessCode, setting, listener) */
    public void a(String accessCode, b_2 setting, c_2 listener) {
        answer(listener, "login");
    }

    private void answer(c_2 listener, String what) {
        String msg = what + " for app " + appId + ": operator sign-in is not available";
        if (logger != null) {
            logger.info("CtAuth", msg);
        }
        if (listener == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("result", RESULT_NOT_AVAILABLE);
            json.put("msg", msg);
        } catch (JSONException e) {
            // the keys are fixed strings
        }
        listener.onResult(json.toString());
    }
}
