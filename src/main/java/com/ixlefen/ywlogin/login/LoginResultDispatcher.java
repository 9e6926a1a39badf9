/*
 * Each public handler first passes the HttpResult through reply(), which reports any failure and
 * returns JSON only when its code is 0, then posts one callback method fed from the "data" object.
 * The login handlers also store that data through YWLoginManager before notifying, even when no
 * callback was given. post() decides the thread for all of them. The operator handlers parse raw
 * text through telecomReply() instead of reply().
 */
package com.ixlefen.ywlogin.login;

import android.content.Context;
import android.os.Handler;

import com.ixlefen.ywlogin.callbacks.DefaultYWCallback;
import com.ixlefen.ywlogin.model.YWLoginSettingModel;
import com.ixlefen.ywlogin.model.YWLoginUserModel;
import com.ixlefen.ywlogin.model.YWTelecomLoginAPIModel;
import com.ixlefen.ywlogin.model.YWTelecomLoginModel;
import com.ixlefen.ywlogin.model.YWTelecomPreLoginModel;
import com.ixlefen.ywlogin.network.ErrorMessages;
import com.ixlefen.ywlogin.network.HttpResult;
import com.ixlefen.ywlogin.verify.VerifyCallBackListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the account server's replies ({"code": 0 for success, "message", "data"}) and hands each to
 * the caller's callback on the thread of the given Handler. A request that failed on the network, or
 * a reply that does not parse, goes to onError with the local error code and its text.
 */
public class LoginResultDispatcher {

    /**
     * Code reported when a body cannot be read as JSON: getJson() returned null, or the operator
     * text failed to parse.
     */
    private static final int CODE_JSON_ERROR = -20006;

    /**
     * With no Handler the callback runs at once on the current thread; with one, it is queued and
     * runs after this method returns.
     */
    private static void post(Handler h, Runnable r) {
        if (h != null) {
            h.post(r);
        } else {
            r.run();
        }
    }

    /**
     * The reply's JSON, or null after the failure went to callBack.onError.
     */
    private static JSONObject reply(HttpResult result, Handler h, YWCallBack callBack) {
        // A null result is reported as local code -20001.
        if (result == null) {
            handleError(-20001, ErrorMessages.getErrorMessage(-20001), h, callBack);
            return null;
        }
        if (!result.isSuccess()) {
            // A transport failure keeps the HttpResult's own code, and its text is looked up
            // locally rather than read from the body.
            handleError(result.code, ErrorMessages.getErrorMessage(result.code), h, callBack);
            return null;
        }
        JSONObject json = result.getJson();
        if (json == null) {
            handleError(CODE_JSON_ERROR, ErrorMessages.getErrorMessage(CODE_JSON_ERROR), h, callBack);
            return null;
        }
        // A missing or non-numeric "code" reads as -1 and so counts as a failure: {"message":"x"}
        // gives onError(-1, "x").
        int code = json.optInt("code", -1);
        if (code != 0) {
            handleError(code, json.optString("message"), h, callBack);
            return null;
        }
        return json;
    }

    private static JSONObject data(JSONObject json) {
        // A missing or non-object "data" becomes an empty object, so the later opt* reads return
        // their defaults instead of failing on null.
        JSONObject data = json.optJSONObject("data");
        return data != null ? data : new JSONObject();
    }

    public static void handleError(final int code, final String msg, Handler h, final YWCallBack callBack) {
        // With no callback nothing is posted, and the error goes nowhere.
        if (callBack == null) {
            return;
        }
        post(h, new Runnable() {
            @Override
            public void run() {
                callBack.onError(code, msg);
            }
        });
    }

    public static void handleResult(HttpResult result, Handler h, final YWCallBack callBack) {
        // reply() has already reported any failure, so null here only means stop.
        final JSONObject json = reply(result, h, callBack);
        if (json == null || callBack == null) {
            return;
        }
        post(h, new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(json);
            }
        });
    }

    /**
     * A sent phone code: the callback gets the key the login has to send with the code.
     */
    public static void handleResponse(HttpResult result, Handler h, final YWCallBack callBack) {
        final JSONObject json = reply(result, h, callBack);
        if (json == null || callBack == null) {
            return;
        }
        post(h, new Runnable() {
            @Override
            public void run() {
                // A reply without data.phoneKey yields an empty string, not null.
                callBack.onSendPhoneCode(data(json).optString("phoneKey"));
            }
        });
    }

    /**
     * A login: its auto-login key is kept for later checks of the login.
     */
    public static void handleLoginResult(Context context, String username, String password, HttpResult result,
                                         Handler h, final YWCallBack callBack) {
        final JSONObject json = reply(result, h, callBack);
        if (json == null) {
            return;
        }
        // Storing comes before the callback null check, so a login is recorded even when the
        // caller passed no callback; the data and the current time are saved by two separate
        // calls.
        YWLoginManager.getInstance().saveLoginStatus(data(json));
        YWLoginManager.getInstance().saveLoginStatus(YWLoginManager.LAST_AUTO_LOGIN_TIME, System.currentTimeMillis());
        if (callBack == null) {
            return;
        }
        post(h, new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(json);
            }
        });
    }

    public static void handleAutoLogin(long ywGuid, String ywKey, HttpResult result, Handler h, final YWCallBack callBack) {
        // Here failures reach the callback through onAutoCheckLoginStatus with null JSON, not
        // through onError; a null result uses -20001, otherwise the HttpResult's code.
        if (result == null || !result.isSuccess() || result.getJson() == null) {
            int code = result == null ? -20001 : result.code;
            handleAutoLoginError(code, ErrorMessages.getErrorMessage(code), h, callBack);
            return;
        }
        final JSONObject json = result.getJson();
        // Only server code 0 stores the login; any other code still reaches the callback with the
        // whole reply, so the caller sees the server's code and message.
        if (json.optInt("code", -1) == 0) {
            YWLoginManager.getInstance().saveLoginStatus(data(json));
            YWLoginManager.getInstance().saveLoginStatus(YWLoginManager.LAST_AUTO_LOGIN_TIME, System.currentTimeMillis());
        }
        if (callBack == null) {
            return;
        }
        post(h, new Runnable() {
            @Override
            public void run() {
                callBack.onAutoCheckLoginStatus(json.optInt("code", -1), json.optString("message"), json);
            }
        });
    }

    public static void handleAutoLoginError(final int code, final String msg, Handler h, final YWCallBack callBack) {
        if (callBack == null) {
            return;
        }
        post(h, new Runnable() {
            @Override
            public void run() {
                // A null JSON tells the callback that no reply could be read.
                callBack.onAutoCheckLoginStatus(code, msg, null);
            }
        });
    }

    public static void handleCheckResult(HttpResult result, Handler h, final YWCallBack callBack) {
        final JSONObject json = reply(result, h, callBack);
        if (json == null || callBack == null) {
            return;
        }
        post(h, new Runnable() {
            @Override
            public void run() {
                // A missing isExist reads as false.
                callBack.onCheckAccount(data(json).optBoolean("isExist"));
            }
        });
    }

    public static void handleEmailResult(HttpResult result, Handler h, final YWCallBack callBack) {
        final JSONObject json = reply(result, h, callBack);
        if (json == null || callBack == null) {
            return;
        }
        post(h, new Runnable() {
            @Override
            public void run() {
                // The callback gets data.email, or an empty string when it is missing.
                callBack.onReSendEmail(data(json).optString("email"));
            }
        });
    }

    public static void handleValidateCode(HttpResult result, Handler h, final YWCallBack callBack) {
        final JSONObject json = reply(result, h, callBack);
        if (json == null || callBack == null) {
            return;
        }
        post(h, new Runnable() {
            @Override
            public void run() {
                JSONObject data = data(json);
                // needCode defaults to true when absent, so a reply without it still asks for a
                // code; imgSrc and sessionKey default to empty strings.
                callBack.onGetValidateCode(data.optString("imgSrc"), data.optString("sessionKey"),
                        data.optBoolean("needCode", true));
            }
        });
    }

    public static void handleVerifyResult(HttpResult result, Handler h, final YWCallBack callBack,
                                          final VerifyCallBackListener listener) {
        // On failure reply() has already queued onError (when there is a callback), so onError
        // runs before listener.onFail.
        final JSONObject json = reply(result, h, callBack);
        if (json == null) {
            if (listener != null) {
                post(h, new Runnable() {
                    @Override
                    public void run() {
                        listener.onFail();
                    }
                });
            }
            return;
        }
        // Unlike the other handlers this posts even with a null callback, so the listener still
        // gets token and verifyTicket; the listener runs before callBack.onSuccess.
        post(h, new Runnable() {
            @Override
            public void run() {
                JSONObject data = data(json);
                if (listener != null) {
                    listener.onSucc(data.optString("token"), data.optString("verifyTicket"));
                }
                if (callBack != null) {
                    callBack.onSuccess(json);
                }
            }
        });
    }

    /**
     * Delegates to handleResult, so the callback gets the whole reply JSON on success.
     */
    public static void handleRegister(HttpResult result, Handler h, YWCallBack callBack) {
        handleResult(result, h, callBack);
    }

    /**
     * Delegates to handleResult, so the callback gets the whole reply JSON on success.
     */
    public static void handleLogout(HttpResult result, Handler h, YWCallBack callBack) {
        handleResult(result, h, callBack);
    }

    /**
     * The DefaultYWCallback is passed to reply() as a YWCallBack, so failures still arrive through
     * onError; only success uses onSetting.
     */
    public static void handleSettings(HttpResult result, Handler h, final DefaultYWCallback callBack) {
        final JSONObject json = reply(result, h, callBack);
        if (json == null || callBack == null) {
            return;
        }
        post(h, new Runnable() {
            @Override
            public void run() {
                callBack.onSetting(new YWLoginSettingModel(data(json)));
            }
        });
    }

    public static void handlePhoneArea(HttpResult result, Handler h, final YWCallBack callBack) {
        final JSONObject json = reply(result, h, callBack);
        if (json == null || callBack == null) {
            return;
        }
        post(h, new Runnable() {
            @Override
            public void run() {
                // Here "data" is an array, so data() is bypassed; a missing array becomes an empty
                // one.
                JSONArray areas = json.optJSONArray("data");
                callBack.onGetPhoneArea(areas != null ? areas : new JSONArray());
            }
        });
    }

    /**
     * The operator SDK's reply to a pre-login: {"result": 0 for success, "msg", "data"}.
     */
    public static void handleTelecomPreLogin(String content, Handler h, final DefaultYWCallback callBack) {
        final YWTelecomLoginAPIModel model = telecomReply(content, h, callBack);
        if (model == null || callBack == null) {
            return;
        }
        post(h, new Runnable() {
            @Override
            public void run() {
                // A null data object is swapped for an empty one before the model is built.
                callBack.onPreLogin(new YWTelecomPreLoginModel(model.data != null ? model.data : new JSONObject()));
            }
        });
    }

    public static void handleTelecomLogin(String content, Handler h, final DefaultYWCallback callBack) {
        final YWTelecomLoginAPIModel model = telecomReply(content, h, callBack);
        if (model == null || callBack == null) {
            return;
        }
        post(h, new Runnable() {
            @Override
            public void run() {
                callBack.onTelecomLogin(new YWTelecomLoginModel(model.data != null ? model.data : new JSONObject()));
            }
        });
    }

    /**
     * Any exception while building the model, such as text that is not JSON, becomes
     * CODE_JSON_ERROR; a non-zero result passes the operator's own result and msg to onError.
     */
    private static YWTelecomLoginAPIModel telecomReply(String content, Handler h, YWCallBack callBack) {
        YWTelecomLoginAPIModel model;
        try {
            model = new YWTelecomLoginAPIModel(content);
        } catch (Exception e) {
            handleError(CODE_JSON_ERROR, ErrorMessages.getErrorMessage(CODE_JSON_ERROR), h, callBack);
            return null;
        }
        if (model.result != 0) {
            handleError(model.result, model.msg, h, callBack);
            return null;
        }
        return model;
    }

    /**
     * An operator one-tap login: the account it logged in to.
     */
    public static void handleDefaultResult(HttpResult result, Handler h, final DefaultYWCallback callBack) {
        final JSONObject json = reply(result, h, callBack);
        if (json == null) {
            return;
        }
        // Stores the account data but, unlike handleLoginResult and handleAutoLogin, does not save
        // LAST_AUTO_LOGIN_TIME.
        YWLoginManager.getInstance().saveLoginStatus(data(json));
        if (callBack == null) {
            return;
        }
        post(h, new Runnable() {
            @Override
            public void run() {
                callBack.onPhoneAutoLogin(new YWLoginUserModel(data(json)));
            }
        });
    }
}
