/*
 * Base activity for screens that show one native page. onCreate reads the intent extras and binds
 * the optional title and loading views. It then builds a NativePage from the extras through
 * NativePageFactory and asks NativePageLoader to fill it, and the results come back as handler
 * messages. handleMessageImp routes those messages to handleLoadResult, handleFailedMessage or
 * reloadPage, and the subclass decides through onPageData whether a loaded page is shown. Calls
 * must keep onCreate's order, because createPage needs extras, and loadNextPage and putPageArgs
 * dereference page.
 */
package com.qq.reader.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.NativePageLoader;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePage;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;

public abstract class NativeBookStoreProtocolActivity extends ReaderBaseActivity implements EventListener {

    /**
     * Taken from the runtime class, so log lines name the concrete subclass.
     */
    protected final String tag = this.getClass().getSimpleName();
    protected Bundle extras;
    protected NativePage page;
    /**
     * Holds the page built by loadNextPage; page itself stays the first page, which is why
     * putPageArgs reads its version from page.
     */
    protected NativePage nextPage = null;

    /**
     * Set only when a success message arrives and never cleared in this class.
     */
    protected boolean dataLoaded;

    protected ImageView backButton;
    protected TextView titleView;
    protected View titlerView;
    protected View loadingLayout = null;
    protected View loadingFailedLayout = null;

    protected View titleBarLine;

    @Override
    public void doFunction(Bundle data) {
    }

    protected abstract int getLayoutId();

    @Override
    public Activity getFromActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, since every view lookup runs against it.
        setContentView(getLayoutId());
        initExtras();

        initViews();
        // Any exception from initData or createPage shows the failed layout, because
        // handleLoadError always does so for null data.
        try {
            initData();
            createPage();
        } catch (Exception e) {
            e.printStackTrace();
            handleLoadError(null);
        }
    }

    /**
     * A screen that reads its own extras in initExtras still hands the intent's extras to its page.
     */
    protected void initData() {
        // Only fills extras when a subclass's initExtras left it null.
        if (extras == null) {
            extras = getIntent().getExtras();
        }
    }

    protected void initExtras() {
        extras = getIntent().getExtras();
        // finish() does not stop onCreate: initViews, initData and createPage still run after the
        // toast.
        if (extras == null) {
            CustomToast.makeToast(ReaderApplication
                    .getApplicationImp(), "初始化错误", 0).show();
            finish();
        }
    }

    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.profile_header_left_back);
        // Every view here is looked up from an optional id, so listeners are attached only when
        // the view exists.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    exitPage();
                    StatProxy.onClick(v);
                }
            });
        }
        titlerView = findViewById(R.id.common_titler);
        titleView = (TextView) findViewById(R.id.profile_header_title);

        loadingLayout = findViewById(R.id.loading_layout);
        loadingFailedLayout = findViewById(R.id.loading_failed_layout);
        if (loadingFailedLayout != null) {
            loadingFailedLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onRetry();
                    StatProxy.onClick(v);
                }
            });
        }

        titleBarLine = findViewById(R.id.title_bar_line);
    }

    protected boolean exitPage() {
        finish();
        return true;
    }

    protected void createPage() {
        // This activity is passed as the page's listener; loadData then starts the first load.
        page = (NativePage) NativePageFactory.getInstance().createPage(extras, this);
        loadData();
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        // Codes 500000 and 500001 both go through handleLoadResult with true and false; 500004
        // only reports failure; 500005 loads a follow-on page; anything else falls to the
        // superclass.
        switch (msg.what) {
            case 500000: {
                handleLoadResult(true, (NativePage) msg.obj);
                // Set after handleLoadResult, so onPageData and onLoadFinished still see false
                // during the first successful delivery.
                dataLoaded = true;
                return true;
            }
            case 500001: {
                handleLoadResult(false, (NativePage) msg.obj);
                return true;
            }
            case 500004: {
                handleFailedMessage((NativePage) msg.obj);
                return true;
            }
            case 500005: {
                reloadPage();
                return true;
            }
        }
        return super.handleMessageImp(msg);
    }

    /**
     * If onPageData returns true the content is shown. If it returns false or throws,
     * handleLoadError runs. onLoadFinished is called in every case.
     */
    private void handleLoadResult(boolean result, NativePage data) {
        try {
            if (onPageData(data, result)) {
                showContent();
            } else {
                handleLoadError(data);
            }

        } catch (Exception e) {
            Logger.e(tag, e.getMessage());
            handleLoadError(data);
        }

        onLoadFinished();
    }

    protected void handleFailedMessage(NativePage data) {
        handleLoadError(data);
        onLoadFinished();
    }

    /**
     * 第一次加载页面数据时触发
     */
    protected void loadData() {
        loadPage(true, false);
    }

    /**
     * Reloading builds and loads a new follow-on page rather than repeating the current one.
     */
    protected void reloadPage() {
        loadNextPage();
    }

    /**
     * 加载下一个子Page
     */
    private void loadNextPage() {
        // A new Bundle copies page's mappings, so the extra args do not change page's own bundle.
        Bundle args = new Bundle(page.getBundle());
        putPageArgs(args);
        nextPage = (NativePage) NativePageFactory.getInstance().createPage(args, this);
        // No view state changes here; the outcome only arrives later through mHandler.
        NativePageLoader.getInstance().loadPage(
                this.getApplicationContext(), nextPage, mHandler, false);
    }

    protected void putPageArgs(Bundle args) {
        args.putLong("KEY_PAGEINDEX", page.getVersion());
        args.putString("URL_BUILD_PERE_SIGNAL",
                "nextpage");
    }

    /**
     * 页面加载出错后重试
     */
    public void onRetry() {
        // The retry load type is set only when a page exists; loadPage still runs either way.
        if (page != null) {
            page.setLoadType(1001);
        }
        loadPage(false, false);

    }

    /**
     * @param showLoading 是否显示loading
     * @param isUpdate    是否是主动触发刷新的
     */
    protected void loadPage(boolean showLoading, boolean isUpdate) {
        // A true result shows content at once, while false shows loading until a message arrives.
        // With isUpdate set the views are left alone, so refresh keeps current content visible.
        boolean result = NativePageLoader.getInstance().loadPage(this.getApplicationContext(),
                page, mHandler, showLoading);
        if (!isUpdate) {
            if (result) {
                showContent();
            } else {
                showLoading();
            }
        }
    }

    /**
     * 显示加载状态
     */
    public void showLoading() {
        showLoadingState();
    }

    protected void showLoadingState() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        if (loadingFailedLayout != null) {
            loadingFailedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 加载数据失败
     */
    public void handleLoadError(NativePage data) {
        // A failed reload of a page that still has valid data keeps the old content instead of
        // showing the error view.
        if (data == null || !data.hasValidData()) {
            showLoadFailed();
        }
    }

    protected void showLoadFailed() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (loadingFailedLayout != null) {
            loadingFailedLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 处理页面数据，返回true时显示内容
     */
    protected abstract boolean onPageData(NativePage page, boolean result);

    /**
     * 加载完成时做处理工作
     */
    public void onLoadFinished() {
    }


    public void showContent() {
        hideLoadingViews();
    }

    protected void hideLoadingViews() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (loadingFailedLayout != null) {
            loadingFailedLayout.setVisibility(View.GONE);
        }
    }


    public void refresh() {
        loadPage(false, true);
    }
}
