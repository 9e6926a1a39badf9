package com.ixlefen.ywlogin.verify;

/**
 * How a check (sms code) the server asked for ended.
 */
public interface VerifyCallBackListener {

    void onSucc(String token, String verifyTicket);

    void onFail();

    void cancel();
}
