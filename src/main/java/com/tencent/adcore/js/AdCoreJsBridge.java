package com.tencent.adcore.js;

import com.tencent.adcore.webview.AdWebViewWrapper;

/**
 * The JS bridge of an ad's web page: bound to the page's web view (AdCoreWebViewHelper.setupWebView)
 * and cleared when the page reloads, so nothing of the old page stays bound.
 */
public class AdCoreJsBridge {
    private AdWebViewWrapper webView;

    public void setWebView(AdWebViewWrapper webView) {
        this.webView = webView;
    }

    public void clear() {
        webView = null;
    }
}
