package com.qq.reader.module.bookstore.qnative.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.module.bookstore.qnative.NativePageLoader;
import com.qq.reader.module.bookstore.qnative.adapter.BookStoreListAdapter;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

/**
 * A screen of one server-built page shown as a list of cards: the subclass finds its views
 * (initViews) and makes the page; this class loads it and shows the loading, the list or the
 * failure view. The page's cards call back to it (EventListener); a screen that handles the loader's
 * answers itself does so in handleMessage.
 */
public class NativeBookStoreConfigBaseActivity extends ReaderBaseActivity implements EventListener, Handler.Callback {

    protected SwipeRefreshLayout pullDownLayout;
    protected ListView listView;
    protected View loadingFailedLayout;
    /** the page this screen shows */
    protected BaseNativePage readEndData;
    protected BookStoreListAdapter adapter;

    protected void initViews() {
    }

    protected void resetState() {
        if (loadingFailedLayout != null) {
            loadingFailedLayout.setVisibility(View.GONE);
        }
    }

    protected void showLoading() {
        resetState();
    }

    /**
     * Shows the list of the page; with load the page is first asked from the server (from the
     * cache unless forceNet), and the list shows once it is there.
     */
    protected void showContent(boolean load, boolean forceNet) {
        if (load && readEndData != null) {
            NativePageLoader.getInstance().loadPage(getApplicationContext(), readEndData, mHandler, !forceNet);
            return;
        }
        resetState();
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
            // a page with no cards shows the layout's empty view in place of the list
            listView.setEmptyView(findViewById(com.qq.reader.R.id.empty_view));
        }
        View loading = findViewById(com.qq.reader.R.id.loading_layout);
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
    }

    protected void showContent() {
        showContent(false, false);
    }

    protected void showLoadFailed() {
        showFailed();
    }

    protected void hideLoadFailed() {
        resetState();
    }

    protected void showFailed() {
        View loading = findViewById(com.qq.reader.R.id.loading_layout);
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
        if (loadingFailedLayout != null) {
            loadingFailedLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the server for the page again (pull down).
     */
    protected void reloadData() {
        showContent(true, true);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * function_type 0 opens the page that the bundle names (the page hosts' one step), 4 reloads
     * this screen's page.
     */
    @Override
    public void doFunction(Bundle bundle) {
        if (bundle != null && bundle.getInt("function_type") == 4) {
            reloadData();
            return;
        }
        NativeBookStoreTwoLevelActivity.doFunction(this, null, bundle);
    }

    @Override
    public Activity getFromActivity() {
        return this;
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        if (handleMessage(msg)) {
            return true;
        }
        switch (msg.what) {
            case NativePageLoader.MSG_LOAD_CACHE_SUCCESS:
            case NativePageLoader.MSG_LOAD_SERVER_SUCCESS:
                if (msg.obj != null && readEndData != null) {
                    readEndData.copyFrom((BaseNativePage) msg.obj);
                }
                if (pullDownLayout != null) {
                    pullDownLayout.setRefreshing(false);
                }
                if (adapter != null) {
                    adapter.setPage(readEndData);
                    adapter.notifyDataSetChanged();
                }
                showContent(false, false);
                return true;
            case NativePageLoader.MSG_LOAD_FAILED:
                if (pullDownLayout != null) {
                    pullDownLayout.setRefreshing(false);
                }
                showFailed();
                return true;
            default:
                return super.handleMessageImp(msg);
        }
    }
}
