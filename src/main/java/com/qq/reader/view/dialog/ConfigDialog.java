/*
 * An AdvWebDialog that loads a channel page into its web view when attachCallback is called, and
 * reports onShown once, when the page finishes loading. Showing it clears the stored channel page
 * and sets the AdvDialogManager state to 2.
 */
package com.qq.reader.view.dialog;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.webkit.WebView;

import com.qq.reader.appconfig.AppConfig;

/**
 * 渠道配置弹窗: the page of the channel the app came from, once, over the home screen.
 */
public class ConfigDialog extends AdvWebDialog {
    private final String url;
    private final String channelName;
    private AdvCallback callback;

    public ConfigDialog(Activity activity, String url, String channelName) {
        super(activity, 2, Gravity.CENTER);
        this.url = url;
        this.channelName = channelName;
    }

    @Override
    public void attachCallback(AdvCallback callback, Handler handler) {
        this.callback = callback;
        webView.loadPage(url);
    }

    @Override
    protected void onPageLoadStarted(WebView view, String url, android.graphics.Bitmap favicon) {
    }

    @Override
    protected void onPageLoaded(WebView view, String url) {
        if (callback != null) {
            callback.onShown();
            // Clearing the callback means later loads in the same view, such as redirects, do not
            // report again.
            callback = null;
        }
    }

    @Override
    public void show() {
        super.show();
        AppConfig.AppConfigPrefs.setChannelPage(null, null);
        AdvDialogManager.getInstance().setState(2);
    }
}
