package com.tencent.adwebview.adapter.client;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.adcore.js.AdCoreJsBridge;
import com.tencent.adcore.view.AdCorePage;

/** Tells an ad page (AdCorePage) how its system web view loads: started, finished, failed. */
public class AdCorePageWebViewClient extends WebViewClient {
    private final AdCoreJsBridge bridge;
    private final AdCorePage page;

    public AdCorePageWebViewClient(AdCoreJsBridge bridge, AdCorePage page) {
        this.bridge = bridge;
        this.page = page;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        page.onPageStarted(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        page.onPageFinished(url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        page.onReceivedError(errorCode, description, failingUrl);
    }
}
