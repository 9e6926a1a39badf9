package com.tencent.adwebview.adapter.client;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tencent.adcore.js.AdCoreJsBridge;
import com.tencent.adcore.view.AdCorePage;

/** Hands the title of an ad page's system web view to the page (AdCorePage). */
public class AdCorePageWebChromeClient extends WebChromeClient {
    private final AdCoreJsBridge bridge;
    private final AdCorePage page;

    public AdCorePageWebChromeClient(AdCoreJsBridge bridge, AdCorePage page) {
        this.bridge = bridge;
        this.page = page;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        page.onReceivedTitle(title);
    }
}
