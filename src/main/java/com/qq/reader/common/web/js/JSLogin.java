package com.qq.reader.common.web.js;

import android.app.Activity;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.LoginNextTask;
import com.qq.reader.common.web.js.bridge.JsBridge;
import com.qq.reader.view.web.WebPageControl;

/**
 * The JS object by which a page asks the reader to sign in; after the sign-in the next task runs
 * (the page reloads, say).
 */
public class JSLogin extends JsBridge.BaseJsBridge {
    private final Activity activity;
    private WebPageControl loginListener;
    private LoginNextTask nextLoginTask;

    public JSLogin(Activity activity) {
        this.activity = activity;
    }

    public void setLoginListener(WebPageControl listener) {
        loginListener = listener;
    }

    public void setNextLoginTask(LoginNextTask task) {
        nextLoginTask = task;
    }

    /**
     * Opens the sign-in; destUrl, when given, is the page shown after it.
     */
    public void login(String destUrl) {
        if (!(activity instanceof ReaderBaseActivity)) {
            return;
        }
        if (loginListener != null && destUrl != null && destUrl.length() > 0) {
            loginListener.setDestUrl(destUrl);
        }
        ReaderBaseActivity readerActivity = (ReaderBaseActivity) activity;
        readerActivity.setLoginNextTask(nextLoginTask);
        readerActivity.startLogin();
    }
}
