/*
 * A web pop-up for a RookieAdvItem. create returns null unless the item has a jumpUrl.
 * attachCallback keeps the callback and loads that url, and the first finished page load reports
 * onShown. The constructor is private, so every instance has passed the create check.
 */
package com.qq.reader.view.dialog;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.WebView;

import com.qq.reader.module.rookie.model.RookieAdvItem;

/**
 * 新人弹窗: the page of a new-reader offer over the screen (see-through when asked), shown once
 * it has loaded.
 */
public class RookieAdvDialog extends AdvWebDialog {
    private final RookieAdvItem item;
    private AdvCallback callback;

    private RookieAdvDialog(Activity activity, RookieAdvItem item, boolean transparent) {
        super(activity, 2, Gravity.CENTER);
        this.item = item;
        // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed.
        if (transparent) {
            dialog.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * The pop-up of the offer; null when the offer has no page.
     */
    public static AdvWebDialog create(Activity activity, RookieAdvItem item, boolean transparent) {
        if (item == null || TextUtils.isEmpty(item.jumpUrl)) {
            return null;
        }
        return new RookieAdvDialog(activity, item, transparent);
    }

    @Override
    public void attachCallback(AdvCallback callback, Handler handler) {
        this.callback = callback;
        webView.loadPage(item.jumpUrl);
    }

    @Override
    protected void onPageLoadStarted(WebView view, String url, android.graphics.Bitmap favicon) {
    }

    @Override
    protected void onPageLoaded(WebView view, String url) {
        if (callback != null) {
            callback.onShown();
            // The callback is dropped after the first report, so only the first finished load
            // counts as shown.
            callback = null;
        }
    }

    @Override
    public void show() {
        super.show();
        AdvDialogManager.getInstance().setState(2);
    }
}
