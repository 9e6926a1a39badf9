/*
 * Base fragment for native book-store pages that list a page's data in an XListView with no
 * swipe-to-refresh wrapper. initViews finds the list and wires the load-more and scroll listeners,
 * and initViewsDataEvent afterwards binds a reused BookStoreListAdapter to the held page. The
 * loading, failed and success views toggle the list's visibility, notifyData refreshes or rebinds
 * the adapter, and the footer shows the last-page, loading or failed state. Subclasses must supply
 * getListViewCrashTag and may override showFooter and createCustomScrollListener.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.core.listener.PauseOnScrollListener;
import com.qq.reader.module.bookstore.qnative.adapter.BookStoreListAdapter;
import com.qq.reader.module.bookstore.qnative.listener.CompositeScrollListener;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePage;
import com.qq.reader.view.pullupdownlist.XListView;

public abstract class NativeCommonXListFragment extends NativeCommonFragment {

    protected XListView mXListView = null;
    protected BookStoreListAdapter mAdapter;

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        mXListView = (XListView) view.findViewById(R.id.list_layout);
        initListViews(view);
    }

    @Override
    protected void initViewsDataEvent() {
        super.initViewsDataEvent();
        // An adapter made on an earlier call is reused; without an attached activity the
        // application context is used instead.
        if (mAdapter == null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                mAdapter = new BookStoreListAdapter(activity);
            } else {
                mAdapter = new BookStoreListAdapter(ReaderApplication.getApplicationImp());
            }
        }
        mAdapter.setPage(mHoldPage);
        mXListView.setShowFooter(showFooter());
        mXListView.setAdapter(mAdapter);
    }

    protected void initListViews(View view) {
        mXListView.setCrashTag(getListViewCrashTag());
        mXListView.setPullRefreshEnable(true);
        mXListView.setPullLoadEnable(true);
        mXListView.setXListViewListener(new XListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more is posted to the fragment's handler as a message rather than handled
                // here, so it runs in turn with the handler's other messages.
                mHandler.sendEmptyMessage(500005);
            }
        });

        // composite the pauseonscroll listener with the customscroll listener
        CompositeScrollListener compositeListener = new CompositeScrollListener(createPauseScrollListener(), createCustomScrollListener());
        mXListView.setOnScrollListener(compositeListener);
    }

    @Override
    protected void showBasicLoadingView() {
        super.showBasicLoadingView();
        // mXListView is used without a null check here and in the two methods below, so initViews
        // must have run before any view switch.
        mXListView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void showBasicFailedView() {
        super.showBasicFailedView();
        mXListView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void showBasicSuccessView() {
        super.showBasicSuccessView();
        mXListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void notifyData() {
        super.notifyData();

        if (mAdapter != null) {
            // A reset request, or a list with no adapter yet, rebinds the adapter; otherwise a
            // change notice only redraws the current rows.
            if (mAdapter.needReset() || mXListView.getAdapter() == null) {
                mXListView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showSuccessPage() {
        super.showSuccessPage();
        notifyXListFooterSuccess();
    }

    @Override
    public void showFailedPage(NativePage failedPage) {
        // The full failed page appears only while the list is empty; with items on screen they
        // stay, and the footer reports the failure instead.
        if (mAdapter != null && mAdapter.getCount() == 0) {
            super.showFailedPage(failedPage);
        } else {
            notifyXListFooterFailed(failedPage);
        }
    }

    protected void notifyXListFooterSuccess() {
        if (showFooter()) {
            // The last page is checked first, so a last page shows no-more even while it is
            // loading more.
            if (mHoldPage.isLastPage()) {
                mXListView.setFooterNoMore();
            } else if (mHoldPage.isLoadingMore()) {
                mXListView.setFooterLoading();
            } else {
                mXListView.hideFooter();
            }
        }
    }

    protected void notifyXListFooterFailed(NativePage failedPage) {
        if (showFooter()) {
            // The footer changes only for a non-null page that reports an error.
            if (failedPage != null && failedPage.hasError()) {
                mXListView.setFooterFailed();
            }
        }
    }

    protected boolean showFooter() {
        return true;
    }

    protected abstract String getListViewCrashTag();
    
    private PauseOnScrollListener createPauseScrollListener() {
        return new PauseOnScrollListener(ImageLoader.getInstance(this)
                .getLoader(), true, true);
    }
    
	/**
	 * Hook for subclasses; its result is combined with the image-pause listener, and by default no
	 * custom listener is supplied.
	 */
	protected AbsListView.OnScrollListener createCustomScrollListener() {
		return null;
	}
}
