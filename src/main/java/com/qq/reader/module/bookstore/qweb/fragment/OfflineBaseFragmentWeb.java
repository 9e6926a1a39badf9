/*
 * Abstract web fragment base that sets up the FixedWebView in mWebPage, attaches a JsBridgeManager
 * to it, serves .jpg and .png requests from a stream returned by getImage, and asks the page to
 * update the shelf. mWebPage must be non-null before initWebView, bindJavaScript or
 * refreshBookShelf run, since each of them dereferences it.
 */
package com.qq.reader.module.bookstore.qweb.fragment;

import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.NetUtils;
import com.qq.reader.common.web.js.bridge.JsBridgeManager;
import com.qq.reader.view.FixedWebView;

import java.io.InputStream;

public abstract class OfflineBaseFragmentWeb extends OfflineBaseFragment {
    protected FixedWebView mWebPage;
    protected WebSettings mWebSettings;
    protected View root;

    @Override
    protected void initWebView() {
        // Any exception is caught and printed, so a failure part-way leaves the later settings
        // unapplied without stopping the fragment.
        try {
            mWebSettings = mWebPage.getSettings();
            DisplayUtils.configureWebSettings(mContext, mWebSettings);
            mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            mWebSettings.setJavaScriptEnabled(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void bindJavaScript(WebView webView) {
        mJsEx = new JsBridgeManager();
        mJsEx.applyUserAgent(mWebPage);
        // Settings are changed on the passed webView while the bridge calls act on mWebPage, so
        // callers should pass the same view.
        webView.getSettings().setJavaScriptEnabled(true);
        mJsEx.removeJsInterfaces(mWebPage);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

    }

    protected WebResourceResponse getResource(String url) {
        // Only valid URLs that end exactly in .jpg or .png are handled; for example "a.png?x=1"
        // gets null.
        if (NetUtils.isValidUrl(url) && (url.endsWith(".jpg") || url.endsWith(".png"))) {
            InputStream response = getImage(url);

            // 返回一个非空的WebResourceResponse时，表示资源已经被设置
            if (response != null) {
                return new WebResourceResponse("image/*", "base64", response);
            }
        }
        return null;
    }

    private WebResourceResponse getLocalResource(String url) {
        return null;
    }

    private WebResourceResponse getRemoteResource(String url) {
        return null;
    }

    //刷新书架
    protected void refreshBookShelf() {
        // Calls the page's doUpdate function, so the loaded page must define it.
        mWebPage.loadUrl("javascript:doUpdate()");

    }

}
