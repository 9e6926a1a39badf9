/*
 * Base fragment that builds a hold page from its arguments or saved state, loads that page through
 * NativePageLoader, and switches between the loading, failed and content views. Both a first
 * launch and a restored launch call initEnterData; on success they mark the framework ready and
 * run initViewsDataEvent. onLoading posts the load to the main looper, and the loader's results
 * come back as handler messages that handleMessageImp routes to success, failure or load-more
 * handling. Subclasses supply the layout, and interceptHandleNewData decides whether their
 * onHandleNewData replaces the default merge into the hold page.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.R;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.networkUtil.NetworkUtil;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.NativePageLoader;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePage;
import com.qq.reader.statistics.StatProxy;

import java.util.HashMap;

public abstract class NativeCommonFragment extends NativePageAutoSaveStateFragment {
    protected View mRootView;
    protected final String TAG = getClass().getSimpleName();
    protected View mLoadingProgress = null;
    protected View mFailedLayout = null;
    public BaseNativePage mNextPage = null;
    protected boolean mIsFrameworkReady = false;
    /**
     * Posted by onLoading and removed by cancleLoadData; removing it only stops a load that has
     * not started yet.
     */
    private Runnable loadingRun = new Runnable() {
        @Override
        public void run() {
            NativeCommonFragment.this.loadPage();
        }
    };
    private final Handler loadingHandler = new Handler(Looper.getMainLooper());

    protected abstract int getLayoutResId();

    protected abstract boolean interceptHandleNewData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The root view is kept when the view is re-created, so inflation and initViews run once
        // per fragment instance.
        if (this.mRootView == null) {
            this.mRootView = inflater.inflate(getLayoutResId(), container, false);
            initViews(this.mRootView);
        }
        return this.mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onFirstTimeLaunched() {
        super.onFirstTimeLaunched();
        if (initEnterData(null)) {
            this.mIsFrameworkReady = true;
            onLaunchSuccess();
        } else {
            // A failed first launch shows the retry view, while a failed restore finishes the
            // activity instead.
            onFirstLaunchFaild();
        }
    }

    protected void onFirstLaunchFaild() {
        Logger.e(this.TAG, "onFirstTimeLaunched initEnterDataFaild");
        showBasicFailedView();
    }

    @Override
    public void onLoading() {
        super.onLoading();
        if (this.loadingHandler != null) {
            this.loadingHandler.post(this.loadingRun);
        }
    }

    @Override
    public void cancleLoadData() {
        super.cancleLoadData();
        if (this.loadingHandler != null) {
            this.loadingHandler.removeCallbacks(this.loadingRun);
        }
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        // Reads back the bundle that onSaveState stored under key_data; if it is missing,
        // initEnterData gets null.
        if (initEnterData(savedInstanceState.getBundle("key_data"))) {
            this.mIsFrameworkReady = true;
            onLaunchSuccess();
        } else {
            onRestoreLaunchFaild();
        }
    }

    protected void onRestoreLaunchFaild() {
        Activity activity = getActivity();
        // Without an attached activity, the failure is ignored.
        if (activity != null) {
            Logger.e(this.TAG, "onFirstTimeLaunched initEnterDataFaild");
            activity.finish();
        }
    }

    protected void onLaunchSuccess() {
        initViewsDataEvent();
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        // Only the page arguments are saved, which is enough for initEnterData to rebuild the page
        // through the factory.
        if (this.mHoldPage != null && this.mHoldPage.getArguments() != null) {
            outState.putBundle("key_data", this.mHoldPage.getArguments());
        }
    }

    protected void initViewsDataEvent() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every message already queued, so loader results waiting in the queue are not
        // dispatched after destruction.
        this.mHandler.removeCallbacksAndMessages(null);
    }

    protected boolean initEnterData(Bundle bundle) {
        try {
            // Sources are tried in order: first a live page object in the arguments, then a page
            // bundle in the arguments. The saved bundle is used only when there are no hash
            // arguments at all.
            HashMap<String, Object> arguments = getHashArguments();
            if (arguments != null) {
                Object holdPageObj = arguments.get("LOCAL_STORE_HOLD_PAGE");
                if (holdPageObj != null) {
                    this.mHoldPage = (BaseNativePage) holdPageObj;
                    this.mHoldPage.setListener(this);
                } else {
                    Bundle pageBundle = (Bundle) arguments.get("key_data");
                    if (pageBundle != null) {
                        this.mHoldPage = NativePageFactory.getInstance().createPage(pageBundle, this);
                    }
                }
            } else if (bundle != null) {
                this.mHoldPage = NativePageFactory.getInstance().createPage(bundle, this);
            }
        } catch (Exception e) {
            Logger.e(this.TAG, e.getMessage());
        }
        // Success needs both a page and its arguments, because saving state and loading the next
        // page both read getArguments.
        return (this.mHoldPage == null || this.mHoldPage.getArguments() == null) ? false : true;
    }

    protected void initViews(View rootView) {
        this.mLoadingProgress = rootView.findViewById(R.id.loading_layout);
        this.mFailedLayout = rootView.findViewById(R.id.loading_failed_layout);
        if (this.mFailedLayout != null) {
            // Tapping the failed layout retries the load.
            this.mFailedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NativeCommonFragment.this.reLoadData();
                    StatProxy.onClick(v);
                }
            });
        }
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        boolean handled = true;
        switch (msg.what) {
            // 500000 and 500001 differ only in the fromCache flag they pass on.
            case 500000:
                onLoadSuccess(true, (NativePage) msg.obj);
                break;
            case 500001:
                onLoadSuccess(false, (NativePage) msg.obj);
                break;
            case 500004:
                onLoadFailed((NativePage) msg.obj);
                break;
            case 500005:
                onLoadMore();
                break;
            default:
                handled = super.handleMessageImp(msg);
                break;
        }
        return handled;
    }

    private void onLoadSuccess(boolean fromCache, NativePage nativePage) {
        try {
            if (handleNewData(nativePage, fromCache)) {
                notifyData();
                showSuccessPage();
            } else {
                showFailedPage(nativePage);
            }
        } catch (Exception e) {
            Logger.e(this.TAG, e.getMessage());
            showFailedPage(nativePage);
        }
        // Runs on every outcome, so subclasses can stop their refresh indicators here.
        onUpdateEnd();
    }

    private boolean handleNewData(NativePage nativePage, boolean fromCache) {
        if (interceptHandleNewData()) {
            return onHandleNewData(nativePage, fromCache);
        }
        return defaultHandleNewData(nativePage, fromCache);
    }

    protected boolean onHandleNewData(NativePage nativePage, boolean fromCache) {
        return true;
    }

    protected boolean defaultHandleNewData(NativePage nativePage, boolean fromCache) {
        // A load-more page is appended to the hold page; any other page replaces its data.
        if (nativePage.isLoadMorePage()) {
            this.mHoldPage.addMore(nativePage);
            return true;
        }
        this.mHoldPage.fillData(nativePage);
        return true;
    }

    @Override
    public void notifyData() {
        super.notifyData();
    }

    @Override
    public void refresh() {
        notifyData();
    }

    protected void onLoadFailed(NativePage nativePage) {
        showFailedPage(nativePage);
        onUpdateEnd();
    }

    protected void onLoadMore() {
        loadNextPage();
    }

    protected void loadPage() {
        tryObtainDataWithNet(true, false);
    }

    private void loadNextPage() {
        // Copies the hold page's arguments, so marking the next page leaves the hold page's own
        // bundle unchanged.
        Bundle pageArgs = new Bundle(this.mHoldPage.getArguments());
        initNextPageBundle(pageArgs);
        this.mNextPage = NativePageFactory.getInstance().createPage(pageArgs, this);
        // The next page is loaded without cache, and its result returns through mHandler, where
        // defaultHandleNewData appends it if it is a load-more page.
        NativePageLoader.getInstance().loadPage(getApplicationContext(), this.mNextPage, this.mHandler, false);
    }

    protected void initNextPageBundle(Bundle pageArgs) {
        // The page index sent is the hold page's version.
        pageArgs.putLong("KEY_PAGEINDEX", this.mHoldPage.getVersion());
        pageArgs.putString("URL_BUILD_PERE_SIGNAL", "nextpage");
    }

    public void onUpdate() {
        // Cache is allowed only when a page exists, is cacheable and the network is up, so an
        // offline update asks for no cache. isUpdate is true here, so the current views stay as
        // they are.
        tryObtainDataWithNet((this.mHoldPage == null || !this.mHoldPage.isCacheable() || !NetworkUtil.isNetworkAvailable(getApplicationContext())) ? false : true, true);
    }

    public void onUpdateEnd() {
    }

    public void reLoadData() {
        // Does nothing without mHoldPage.
        if (this.mHoldPage == null) {
            return;
        }
        // A retry sets the max count to 1000 and skips the cache, so the loading view shows unless
        // the loader reports a cache load.
        this.mHoldPage.setMaxCount(1000);
        tryObtainDataWithNet(false, false);
    }

    protected void tryObtainDataWithNet(boolean loadCache, boolean isUpdate) {
        // The loader's return value tells whether data is coming from cache, and that decides
        // between the content view and the loading view.
        boolean isLoadingFromCache = NativePageLoader.getInstance().loadPage(getApplicationContext(), this.mHoldPage, this.mHandler, loadCache);
        // Updates leave the current views untouched, so existing content stays visible during a
        // refresh.
        if (!isUpdate) {
            if (isLoadingFromCache) {
                showSuccessPage();
            } else {
                showLoadingPage();
            }
        }
    }

    public void showLoadingPage() {
        showBasicLoadingView();
    }

    /**
     * Takes the spinner away once the page has something to show, and shows it.
     */
    protected void hideLoadingPage() {
        showBasicSuccessView();
    }

    protected void showBasicLoadingView() {
        // Each view is optional in the layout, so every switch is null-checked.
        if (this.mLoadingProgress != null) {
            this.mLoadingProgress.setVisibility(View.VISIBLE);
        }
        if (this.mFailedLayout != null) {
            this.mFailedLayout.setVisibility(View.GONE);
        }
    }

    public void showFailedPage(NativePage failedPage) {
        // A failed load-more page keeps the current content; only first loads and null pages
        // switch to the failed view.
        if (failedPage == null || !failedPage.isLoadMorePage()) {
            showBasicFailedView();
        }
    }

    protected void showBasicFailedView() {
        if (this.mLoadingProgress != null) {
            this.mLoadingProgress.setVisibility(View.GONE);
        }
        if (this.mFailedLayout != null) {
            this.mFailedLayout.setVisibility(View.VISIBLE);
        }
    }

    public void showSuccessPage() {
        showBasicSuccessView();
    }

    protected void showBasicSuccessView() {
        if (this.mLoadingProgress != null) {
            this.mLoadingProgress.setVisibility(View.GONE);
        }
        if (this.mFailedLayout != null) {
            this.mFailedLayout.setVisibility(View.GONE);
        }
    }

    public boolean isFrameworkReady() {
        return this.mIsFrameworkReady;
    }
}
