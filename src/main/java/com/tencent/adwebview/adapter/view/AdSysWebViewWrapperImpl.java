/*
 * Implements AdWebViewWrapper over one android.webkit.WebView made in the constructor. Most
 * methods forward straight to that WebView or its WebSettings. The client setters take Object and
 * apply only a matching type or null. Over-scrolls are first reported to the page's handler, then
 * handled by the WebView as usual.
 */
package com.tencent.adwebview.adapter.view;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.adcore.webview.AdWebViewWrapper;

/**
 * The ad pages' web view on the system WebView, which AdWebViewWrapper.create loads by name. It
 * hands over-scrolls to the page's handler.
 */
public class AdSysWebViewWrapperImpl extends AdWebViewWrapper {
    private final WebView webView;
    /**
     * Read on every overScrollBy call, so it can be set or replaced at any time; null leaves only
     * the default behaviour.
     */
    private OverScrollHandler overScrollHandler;

    public AdSysWebViewWrapperImpl(Context context, boolean useHardwareAccelerate) {
        // An anonymous subclass is the only way to hook overScrollBy, which WebView exposes only
        // as a protected method.
        webView = new WebView(context) {
            @Override
            protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                           int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
                // The handler is only notified; the value returned is always super's, so scrolling
                // itself is unchanged.
                if (overScrollHandler != null) {
                    overScrollHandler.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                            maxOverScrollX, maxOverScrollY, isTouchEvent);
                }
                return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                        maxOverScrollX, maxOverScrollY, isTouchEvent);
            }
        };
    }

    /**
     * Exposes the inner view so callers can put it in a layout and reach the WebView's own API.
     */
    @Override public WebView getWebview() { return webView; }
    @Override public void loadUrl(String url) { webView.loadUrl(url); }
    @Override public void goBack() { webView.goBack(); }
    @Override public boolean canGoBack() { return webView.canGoBack(); }
    @Override public void reload() { webView.reload(); }
    @Override public void destroy() { webView.destroy(); }
    @Override public void onResume() { webView.onResume(); }
    @Override public void onPause() { webView.onPause(); }
    @Override public void setJavaScriptEnabled(boolean isEnabled) { webView.getSettings().setJavaScriptEnabled(isEnabled); }
    @Override public void setDomStorageEnabled(boolean isEnabled) { webView.getSettings().setDomStorageEnabled(isEnabled); }
    @Override public void setDatabaseEnabled(boolean isEnabled) { webView.getSettings().setDatabaseEnabled(isEnabled); }
    @Override public void setDatabasePath(String path) { }
    @Override public void setPluginState(AdPluginState state) { }
    @Override public void setUserAgentString(String userAgent) { webView.getSettings().setUserAgentString(userAgent); }
    @Override public void setSupportMultipleWindows(boolean isEnabled) { webView.getSettings().setSupportMultipleWindows(isEnabled); }
    @Override public void setBuiltInZoomControls(boolean isEnabled) { webView.getSettings().setBuiltInZoomControls(isEnabled); }

    @Override
    public void setAcceptThirdPartyCookies(boolean isAccept) {
        // CookieManager.setAcceptThirdPartyCookies exists from API 21; below that the call does
        // nothing.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, isAccept);
        }
    }

    @Override
    public void setMediaPlaybackRequiresUserGesture(boolean isRequire) {
        webView.getSettings().setMediaPlaybackRequiresUserGesture(isRequire);
    }

    @Override public String getUserAgentString() { return webView.getSettings().getUserAgentString(); }
    @Override public String getUrl() { return webView.getUrl(); }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void setWebChromeClient(Object webChromeClient) {
        // Null clears the client; an object of any other type is ignored and the previous client
        // stays, which also keeps the cast from failing.
        if (webChromeClient == null || webChromeClient instanceof WebChromeClient) {
            webView.setWebChromeClient((WebChromeClient) webChromeClient);
        }
    }

    @Override
    public void setWebViewClient(Object webViewClient) {
        // Same rule as the chrome client: null clears it, and anything but a WebViewClient is
        // ignored.
        if (webViewClient == null || webViewClient instanceof WebViewClient) {
            webView.setWebViewClient((WebViewClient) webViewClient);
        }
    }

    @Override
    public void setDownloadListener(final DownloadStartListener listener) {
        // Null clears the listener; otherwise a system DownloadListener is wrapped around the
        // wrapper's listener and passes all five arguments straight through.
        webView.setDownloadListener(listener == null ? null : new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
    }

    @Override public void setOverScrollHandler(OverScrollHandler handler) { overScrollHandler = handler; }
    @Override public void removeAllViews() { webView.removeAllViews(); }
    @Override public void clearHistory() { webView.clearHistory(); }

    @Override
    public String getHitTestResultExtra() {
        // The hit test describes the element last touched; its extra is, for example, the link or
        // image URL, and null when there is no result.
        WebView.HitTestResult result = webView.getHitTestResult();
        return result == null ? null : result.getExtra();
    }

    @Override
    public boolean isHitTestResultInImageOrImageAnchor() {
        WebView.HitTestResult result = webView.getHitTestResult();
        // True for a plain image or an image inside a link; any other hit type, or no result,
        // gives false.
        return result != null && (result.getType() == WebView.HitTestResult.IMAGE_TYPE
                || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE);
    }
}
