/*
 * Adds a swipe-to-refresh card list on top of the base load cycle. A swipe gesture calls
 * `onUpdate`. The `XListView` footer posts message 500005, which the base handler routes to
 * `onLoadMore`. `initRefreshBundle` either updates the page index on the existing held page or
 * creates a "Find_HomePage" page and binds it through `setViewsData`. The adapter is created
 * lazily in `setViewsData`. The `showBasic*View` overrides switch between the spinner, the failed
 * layout and the list.
 */
package com.qq.reader.module.findpage.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.core.listener.PauseOnScrollListener;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.adapter.BookStoreListAdapter;
import com.qq.reader.module.bookstore.qnative.listener.CompositeScrollListener;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.view.pullupdownlist.XListView;
import com.qq.reader.view.pullupdownlist.XListViewFooter;

public abstract class FindNativeCommonSwipeRefreshListFragment extends FindNativeCommonFragment implements EventListener
{
    protected XListView mXListView = null;
    protected BookStoreListAdapter mAdapter;
    protected SwipeRefreshLayout mPullDownView;

    /**
     * Written into the page arguments under "pageIndex" on every refresh.
     * `FindPageNativePage.buildUrl` reads the same key.
     */
    public int refresh_pageIndex = 1;

    @Override
    protected void initViews(View rootView)
    {
        super.initViews(rootView);
        // Both views must exist in the layout, because the following setup calls dereference them
        // without a null check.
        mPullDownView = (SwipeRefreshLayout) rootView.findViewById(R.id.pull_down_list);
        mXListView = (XListView) rootView.findViewById(R.id.list_layout);
        initListViews(rootView);
    }

    protected void initListViews(View rootView)
    {
        mPullDownView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                onUpdate();
                // The stat hook runs after the update has been started and does nothing unless
                // overridden.
                doStatRefresh();
            }
        });
        mXListView.setCrashTag(getListViewCrashTag());
        mXListView.setPullRefreshEnable(true);
        mXListView.setPullLoadEnable(true);
        mXListView.setXListFooter(new XListViewFooter(getActivity()));
        mXListView.setXListViewListener(new XListView.OnLoadListener()
        {
            @Override
            public void onLoad()
            {
                // Posts a message rather than loading directly, so load-more runs through the same
                // handler path as the loader results.
                mHandler.sendEmptyMessage(500005);
            }
        });

        final PauseOnScrollListener pauseScrollListener = createPauseScrollListener();
        final AbsListView.OnScrollListener customListener = createCustomScrollListener();
        // Combines the image loader's pause-on-scroll listener with the subclass listener, because
        // the list accepts only one scroll listener.
        final CompositeScrollListener compositeScrollListener = new CompositeScrollListener(pauseScrollListener, customListener);
        mXListView.setOnScrollListener(compositeScrollListener);
    }

    protected abstract String getListViewCrashTag();

    protected void doStatRefresh()
    {
        // override this to record a stat log
    }

    @Override
    public void onUpdate()
    {
        // Applies only when a page already exists. On the first refresh the page is created later
        // in `initRefreshBundle`, so that run keeps its default max count.
        if(mPullDownView != null && mHoldPage != null)
        {
            mHoldPage.setMaxCount(1001);
        }
        super.onUpdate();
    }

    @Override
    public void onUpdateEnd()
    {
        super.onUpdateEnd();
        // Stops the spinner only when both loading flags are clear, so a still-running load keeps
        // it visible.
        if(mPullDownView != null && canReleasePullDown())
        {
            mPullDownView.setRefreshing(false);
        }
    }

    @Override
    protected void showBasicLoadingView()
    {
        if(mPullDownView != null)
            mPullDownView.setRefreshing(true);
        if(mFailedLayout != null)
            mFailedLayout.setVisibility(View.GONE);
        // `INVISIBLE` rather than `GONE`, so the list keeps its place in the layout while loading.
        mXListView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void showBasicFailedView()
    {
        if(mPullDownView != null)
            mPullDownView.setRefreshing(false);
        // The failed layout replaces the list only when the adapter exists and is empty. If
        // content is already shown, a failure just stops the spinner and leaves the list in place.
        if(mAdapter != null && mAdapter.getCount() <= 0)
        {
            if(mFailedLayout != null)
                mFailedLayout.setVisibility(View.VISIBLE);
            mXListView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void showBasicSuccessView()
    {
        if(mPullDownView != null && canReleasePullDown())
        {
            mPullDownView.setRefreshing(false);
        }
        if(mFailedLayout != null)
        {
            mFailedLayout.setVisibility(View.GONE);
        }
        mXListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void notifyData()
    {
        if(mAdapter != null)
        {
            // The adapter is re-attached when it asks for a reset or the list has none yet;
            // otherwise a plain data-change notification is enough.
            if(mAdapter.needReset() || mXListView.getAdapter() == null)
            {
                mXListView.setAdapter(mAdapter);
            }
            else
            {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    protected void setViewsData()
    {
        // Created once, falling back to the application context when the fragment is not attached
        // to an activity.
        if(mAdapter == null)
        {
            FragmentActivity activity = getActivity();
            if(activity != null)
                mAdapter = new BookStoreListAdapter(activity);
            else
                mAdapter = new BookStoreListAdapter(ReaderApplication.getApplicationImp());
        }
        mAdapter.setPage(mHoldPage);
        mXListView.setShowFooter(showFooter());
        // Set after `setPage` so the list binds to an adapter that already holds the current page.
        mXListView.setAdapter(mAdapter);
    }

    @Override
    protected void initRefreshBundle()
    {
        // Reuses the existing page and only updates its index. Without a page or its arguments, it
        // builds a new home page from a fresh bundle and binds it to the views.
        if(mHoldPage != null && mHoldPage.getArguments() != null)
        {
            mHoldPage.getArguments().putInt("pageIndex", refresh_pageIndex);
        }
        else
        {
            Bundle bundle = new Bundle();
            bundle.putString("KEY_JUMP_PAGENAME", "Find_HomePage");
            bundle.putInt("pageIndex", refresh_pageIndex);
            mHoldPage = NativePageFactory.getInstance().createPage(bundle, this);
            setViewsData();
        }
    }

    private PauseOnScrollListener createPauseScrollListener()
    {
        return new PauseOnScrollListener(ImageLoader.getInstance(this).getLoader(), true, true);
    }

    protected AbsListView.OnScrollListener createCustomScrollListener()
    {
        // Returns no extra listener by default; subclasses override this to add their own scroll
        // handling.
        return null;
    }

    protected boolean showFooter()
    {
        // The list footer is shown unless a subclass overrides this.
        return true;
    }
}
