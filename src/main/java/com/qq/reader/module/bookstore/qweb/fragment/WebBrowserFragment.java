/*
 * Hosts one web view in a fragment whose view tree is built once and reused. The base load
 * sequence drives it: onPreLoad takes the URL from the hash arguments, and onLoading hands it to
 * loadUrl. The WebViewClient then switches between the loading, page and fail views through
 * loadFailed and loadSuccess. reload and onFragmentResume read that state to choose between
 * reloading the current page and starting again from mUrl.
 */
package com.qq.reader.module.bookstore.qweb.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qq.reader.R;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.view.FixedWebView;

import java.util.HashMap;

/**
 * A tab that shows a web page: the page at its arguments' AppConfig.bookUrlKey (or the URL a
 * subclass sets in onPreLoad), with a loading view until it finished and a fail view (tap: again)
 * when it could not load. qurls in the page open in the app.
 */
public class WebBrowserFragment extends OfflineBaseFragmentWeb {
    /** the page's address */
    protected String mUrl;
    /** the last page finished loading without error */
    protected boolean loadSuccess;
    /**
     * Visible from loadUrl until the page finishes, whether it succeeded or failed.
     */
    protected View loadingContainer;
    private View failedView;
    /**
     * Set by onReceivedError and cleared at each page start; onPageFinished reads it to choose the
     * fail view or the page.
     */
    private boolean loadFailed;
    private LoadListener loadListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When root already exists, the same view tree is returned and neither the views nor the
        // client are bound again.
        if (root == null) {
            root = createRootView(inflater);
            mWebPage = (FixedWebView) root.findViewById(R.id.webview);
            loadingContainer = root.findViewById(R.id.loading_layout);
            failedView = root.findViewById(R.id.loading_failed_layout);
            failedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reload();
                }
            });
            initWebView();
            bindJavaScript(mWebPage);
            mWebPage.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // A new navigation clears the error flag, so an error from an earlier page
                    // does not mark this one as failed.
                    loadFailed = false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The web view still calls onPageFinished after an error, so the fail view is
                    // chosen here; the listener hears of both outcomes.
                    if (loadFailed) {
                        onShowFailPage();
                    } else {
                        loadSuccess = true;
                        loadingContainer.setVisibility(View.GONE);
                        failedView.setVisibility(View.GONE);
                    }
                    if (loadListener != null) {
                        loadListener.onLoadingFinished(null);
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    loadFailed = true;
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    // getResource may answer the request from local data; null lets the web view
                    // fetch it itself.
                    WebResourceResponse response = getResource(url);
                    return response != null ? response : super.shouldInterceptRequest(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The JS bridge sees each navigation first. A qurl then opens in the app and
                    // returns true even when executing it throws, so the web view never navigates
                    // to it; any other URL loads normally.
                    if (mJsEx != null && mJsEx.interceptUrl(mWebPage, url)) {
                        return true;
                    }
                    if (URLCenter.isMatchOnlyQURL(url)) {
                        try {
                            URLCenter.excuteURL(getActivity(), url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
        return root;
    }

    /**
     * The fragment's view; it holds the web view (webview), the loading view (loading_layout) and
     * the fail view (loading_failed_layout).
     */
    protected View createRootView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.pull_to_refresh_weblayout, null);
    }

    public void setFragmentLoadListener(LoadListener listener) {
        loadListener = listener;
    }

    @Override
    public void onPreLoad() {
        super.onPreLoad();
        HashMap<String, Object> args = getHashArguments();
        Object url = args != null ? args.get(AppConfig.bookUrlKey) : null;
        if (url instanceof String) {
            mUrl = (String) url;
        }
    }

    @Override
    public void onLoading() {
        super.onLoading();
        loadUrl(mUrl);
    }

    public void loadUrl(String url) {
        if (mWebPage == null || TextUtils.isEmpty(url)) {
            return;
        }
        // A URL without a scheme is taken relative to the server root, with one leading slash
        // dropped: "/a/b" becomes SERVER_ROOT followed by "a/b".
        if (!url.contains("://")) {
            url = AppConfig3.SERVER_ROOT + (url.startsWith("/") ? url.substring(1) : url);
        }
        // Cleared at each start, so a reload during this load goes back to loadUrl(mUrl).
        loadSuccess = false;
        loadingContainer.setVisibility(View.VISIBLE);
        failedView.setVisibility(View.GONE);
        mWebPage.loadUrl(url);
    }

    /**
     * Loads the page shown again, or the fragment's page when none showed.
     */
    public void reload() {
        if (mWebPage == null) {
            return;
        }
        // Only a page that finished without error is reloaded in place; otherwise loadUrl(mUrl)
        // starts over from the fragment's own address and shows the loading view again.
        if (loadSuccess && !TextUtils.isEmpty(mWebPage.getUrl())) {
            mWebPage.reload();
        } else {
            loadUrl(mUrl);
        }
    }

    protected void onShowFailPage() {
        loadSuccess = false;
        loadingContainer.setVisibility(View.GONE);
        failedView.setVisibility(View.VISIBLE);
    }

    /**
     * Whether the page loads anew each time the tab shows.
     */
    protected boolean isNeedForceRefresh() {
        return false;
    }

    /**
     * Whether a page that failed loads again when the tab shows.
     */
    protected boolean needRefreshOnResume() {
        return true;
    }

    public boolean needImmersive() {
        return false;
    }

    public int getCurrentScrollY() {
        return mWebPage != null ? mWebPage.getScrollY() : 0;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // With the defaults this reloads only when the last load did not succeed, as after the
        // fail view or when the tab shows before its first load finished.
        if (isNeedForceRefresh() || (needRefreshOnResume() && !loadSuccess)) {
            reload();
        }
    }
}
