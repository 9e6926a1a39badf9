package com.tencent.adwebview.adapter.client;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.adcore.common.applauncher.AppLauncher;
import com.tencent.adcore.js.AdCoreJsBridge;
import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.adcore.view.AdCorePage;

/** Tells an ad page (AdCorePage) how its system web view loads: started, finished, failed; opens its app links. */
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

    /**
     * A link to an app (not http) opens that app once the reader agrees (AppLauncher's dialog); one
     * that no app takes, or that the ad config blocks, opens nothing.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (AdCoreUtils.isHttpUrl(url)) {
            return false;
        }
        Context context = view.getContext();
        PackageManager pm = context.getPackageManager();
        ResolveInfo app = pm.resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 0);
        if (app != null && AppLauncher.openAppByUrl(context, url, app.activityInfo.packageName)) {
            AppLauncher.openAppWithDialog(context, url, String.valueOf(app.loadLabel(pm)), null);
        }
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        page.onReceivedError(errorCode, description, failingUrl);
    }
}
