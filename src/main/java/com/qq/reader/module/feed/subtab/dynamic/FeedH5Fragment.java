/*
 * Shows a web page inside a feed tab, wrapped in a pull-to-refresh layout. WebView scroll offsets
 * go to the observer's scroll listener, and load results, failures and resumes update the
 * container title through the observer. The top bar offset from configTopBarOffset places the
 * loading view and the refresh spinner. Login, logout, gene changes, pull-to-refresh and tab
 * clicks reload the page, and back navigation stops at the first loaded URL and at error pages.
 */
package com.qq.reader.module.feed.subtab.dynamic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;

import com.qq.reader.R;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.web.js.JsAdEvent;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.module.bookstore.qweb.fragment.WebBrowserFragment;
import com.qq.reader.module.feed.activity.tabfragment.AbsTabContainerFragment;
import com.qq.reader.module.feed.activity.tabfragment.FeedTabHost;
import com.qq.reader.module.feed.activity.tabfragment.FeedTabObserver;
import com.qq.reader.view.FixedWebView;

/**
 *  动态的H5页面
 */
public class FeedH5Fragment extends WebBrowserFragment implements BaseFragment.LoadListener, FeedTabHost {
    /**
     * Set only by the first loadUrl call; canGoback treats this URL as the bottom of the history.
     */
    private String firstUrl;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mRootView;
    private FeedTabObserver mObserver;
    /**
     * Stays 0 until configTopBarOffset is called; onViewCreated uses the value current at that
     * time.
     */
    private int mOffsetTop;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setFragmentLoadListener(this);

        // mRootView comes from createRootView, so that must have run before this lookup.
        mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refreshlayout);

        mWebPage.setBackgroundColor(0);
        mWebPage.setOnScrollChangedListener(new FixedWebView.OnScrollChangedCallback() {
            @Override
            public void onScrollChanged3(WebView view, int l, int t, int oldl, int oldt) {
                if (null == mObserver) {
                    return;
                }
                AbsTabContainerFragment.ListScrollListener scrollListener = mObserver.getScrollListener(FeedH5Fragment.this);

                if (null == scrollListener) {
                    return;
                }
                // Only the vertical offset t is passed; the other positions are given as -1 and no
                // list view as null.
                scrollListener.onListScrolled(null, t, -1, -1, FeedH5Fragment.this);
            }
        });

        // The spinner travels from the top offset down to 64 dp below it.
        mSwipeRefreshLayout.setProgressViewOffset(false, mOffsetTop, mOffsetTop + DisplayUtils.dip2px(64.0F));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
                // The spinner is hidden right after reload starts instead of waiting for the load
                // to finish.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        mSwipeRefreshLayout.setShowRefreshView(false);
    }

    @Override
    protected void bindJavaScript(WebView webView) {
        super.bindJavaScript(webView);

        // The JS bridge is added only if the observer is already set and implements the touch
        // listener when JavaScript is bound.
        if (null != mObserver && (mObserver instanceof JsAdEvent.TouchListener)) {
            this.mJsEx.addJsInterface(new JsAdEvent((JsAdEvent.TouchListener) mObserver), "JsAdEvent");
        }
    }

    @Override
    public boolean needImmersive() {
        return true;
    }

    @Override
    public int getCurrentScrollY() {
        if (this.loadSuccess && this.mWebPage != null) {
            return this.mWebPage.getScrollY();
        }
        // Integer.MAX_VALUE stands for "no scroll position" when the page did not load
        // successfully or there is no WebView.
        return Integer.MAX_VALUE;
    }

    @Override
    protected void onShowFailPage() {
        super.onShowFailPage();
        if (null != mObserver) {
            // Reports twice the top offset with flag true, the same values onFragmentResume uses
            // before a successful load.
            mObserver.changeContainerTitle(this, 2 * mOffsetTop, true);
        }
    }

    @Override
    public void onLoading() {
        // Deferred through mHandler, so the superclass method runs on that handler's looper
        // instead of the caller's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FeedH5Fragment.super.onLoading();
            }
        });
    }

    @Override
    public void configTopBarOffset(int topBarOffset) {
        mOffsetTop = topBarOffset;

        if (null != loadingContainer) {
            ViewGroup.LayoutParams viewGroupLayoutParams = loadingContainer.getLayoutParams();
            // The offset is applied as a top margin only when the layout params support margins.
            if (viewGroupLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams)viewGroupLayoutParams).topMargin = topBarOffset;
                loadingContainer.requestLayout();
            }
        }

        if (null != mSwipeRefreshLayout) {
            mSwipeRefreshLayout.setProgressViewOffset(false, topBarOffset, DisplayUtils.dip2px(64.0F) + topBarOffset);
        }
    }

    @Override
    public void onLogin() {
        reload();
    }

    @Override
    public void onLogout() {
        reload();
    }

    @Override
    public void onGeneChanged() {
        reload();
    }

    @Override
    public void onUserProfileBack(String userId) {
    }

    @Override
    protected boolean isNeedForceRefresh() {
        return true;
    }

    @Override
    protected boolean needRefreshOnResume() {
        return false;
    }

    public void doSomeRefreshThing() {}

    @Override
    public void onFeedTabClick(String pageId) {
        if (null != this.mWebPage) {
            // Scrolls to the top before reloading so the observer sees offset 0.
            this.mWebPage.scrollTo(0, 0);
        }
        reload();
    }

    @Override
    protected View createRootView(LayoutInflater inflater) {
        mRootView = inflater.inflate(R.layout.pull_to_refresh_weblayout, null);
        return mRootView;
    }

    @Override
    public void setCreateObserver(FeedTabObserver observer) {
        this.mObserver = observer;
    }

    @Override
    public void onLoadingFinished(Bundle bundle) {
        if (null != this.mObserver) {
            // Passes the current scroll, or Integer.MAX_VALUE if loading failed.
            this.mObserver.changeContainerTitle(this, getCurrentScrollY(), false);
        }

        if (null != mSwipeRefreshLayout) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);

        if (firstUrl == null) {
            firstUrl = url;
        }
    }

    @Override
    public boolean onBackPress() {
        boolean isGoBack = false;

        // Returns true only when a step back was taken; false lets the caller handle the back
        // press.
        if (mWebPage != null && canGoback()) {
            mWebPage.goBack();
            mWebPage.invalidate();
            isGoBack = true;
        }
        return isGoBack;
    }

    public boolean canGoback() {
        boolean canGoBack = false;

        // Dereferences mWebPage directly, so it expects a WebView to exist; onBackPress checks
        // this first.
        if (mWebPage.canGoBack()) {
            canGoBack = true;
            WebBackForwardList webBackForwardList = mWebPage.copyBackForwardList();
            WebHistoryItem item = webBackForwardList.getCurrentItem();
            String curUrl = item.getUrl();

            // Going back is blocked on the first URL, on either error page, or when the first URL
            // starts with one fixed host prefix.
            if (curUrl.equals(firstUrl) || curUrl.contains("/error.html")
                    || curUrl.contains("/web_error.html")
                    || (firstUrl != null && firstUrl.startsWith("http://wap.iciba.com/"))) {
                canGoBack = false;
            } else if (webBackForwardList.getCurrentIndex() == 1) {
                String url1 = webBackForwardList.getItemAtIndex(0).getOriginalUrl();
                String url2 = webBackForwardList.getItemAtIndex(1).getOriginalUrl();

                if (!TextUtils.isEmpty(url1) && url1.equals(url2)) {
                    canGoBack = false;
                }
            }
        }
        return canGoBack;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        // Before a successful load it reports twice the offset with flag true; after one it
        // reports the WebView's real scroll.
        if (mObserver != null && !this.loadSuccess) {
            mObserver.changeContainerTitle(this, 2 * this.mOffsetTop, true);
        } else if (null != mObserver && null != mWebPage) {
            mObserver.changeContainerTitle(this, this.mWebPage.getScrollY(), false);
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }
}
