package com.qq.reader.module.bookstore.qnative.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.NativePageLoader;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.BaseListCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.RankInfoListener;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.view.EmptyView;

import java.util.List;

/**
 * The common native page screen: a pull-to-refresh card list whose end loads the next page when
 * the page pages (configCanPullLoadMore).
 */
public class NativePageFragmentforOther extends NativeCommonSwipeRefreshListFragment {

    /** the arguments the page was opened with */
    protected Bundle enterBundle;
    protected Bundle mNextBundle;
    /** 1 while a next page is loading */
    protected int mCurPageStatus = 0;
    /** shown in place of the list while the page has no cards */
    protected EmptyView emptyView;
    protected View rl_parentLayout;
    /** the fragment's root view */
    protected View root;
    /** the page is shown from a chart: its list card is told so */
    protected boolean isFromCharts = false;
    /** an empty page shows no empty view either */
    protected boolean hideEmpty = false;
    /** the page set the empty view's texts itself */
    protected boolean configEmpty = false;
    /** told the rank settings of each first page loaded */
    protected RankInfoListener mPageRankInfoListener;

    /**
     * The page's arguments, and a page handed over, are known before its views are made (the page
     * handed over, or the arguments it is to be built from).
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        java.util.HashMap<String, Object> args = getHashArguments();
        if (args != null && enterBundle == null) {
            Object page = args.get("LOCAL_STORE_HOLD_PAGE");
            enterBundle = page instanceof BaseNativePage ? ((BaseNativePage) page).getArguments() : (Bundle) args.get("key_data");
            if (page instanceof BaseNativePage) {
                mHoldPage = (BaseNativePage) page;
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return getLayoutResourceId();
    }

    public int getLayoutResourceId() {
        return R.layout.native_page_fragment_list_layout;
    }

    @Override
    protected boolean interceptHandleNewData() {
        return false;
    }

    @Override
    protected boolean initEnterData(Bundle bundle) {
        boolean ok = super.initEnterData(bundle);
        if (ok) {
            enterBundle = mHoldPage.getArguments();
        }
        return ok;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        init(rootView);
    }

    protected void init(View rootView) {
        root = rootView;
        initCardListView(rootView, false);
        bindStatPageId(rootView);
    }

    /**
     * Tags the page's root view for the statistics; pages with a tag of their own say which.
     */
    protected void bindStatPageId(View root) {
    }

    public void initCardListView(View view, boolean loading) {
        mXListView.setPullLoadEnable(configCanPullLoadMore());
        rl_parentLayout = view;
        emptyView = (EmptyView) view.findViewById(R.id.empty_view);
        onListViewInitialized();
    }

    /**
     * The card list is set up; pages that add to it (scroll listeners, say) do it here.
     */
    protected void onListViewInitialized() {
    }

    /**
     * The empty view has just been shown.
     */
    protected void onEmptyViewShow() {
    }

    /**
     * A load failed; pages that hide more of their screen then say what.
     */
    protected void showFailedPage() {
    }

    @Override
    public void showFailedPage(NativePage failedPage) {
        super.showFailedPage(failedPage);
        showFailedPage();
    }

    /**
     * Sets the texts of the empty view before it shows: pages without texts of their own say
     * there is no content.
     */
    protected void configEmptyView() {
        if (emptyView != null) {
            emptyView.setContentTextResource(R.string.empty_page_title_content_title);
        }
    }

    @Override
    public void showSuccessPage() {
        super.showSuccessPage();
        // a page that takes its title from its answer (BookListPage's column, a book's detail)
        if (getActivity() instanceof NativeBookStoreTwoLevelActivity && mHoldPage != null) {
            ((NativeBookStoreTwoLevelActivity) getActivity()).showTitle(mHoldPage.getArguments());
        }
        if (emptyView != null) {
            // a page whose one card is its empty card shows that card's own message
            List<BaseCard> cards = mHoldPage.getCards();
            boolean empty = cards == null || cards.isEmpty();
            if (empty) {
                configEmptyView();
            }
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            if (empty) {
                onEmptyViewShow();
            }
        }
    }

    /**
     * Whether the list's end loads the next page: as the page says, once it is known.
     */
    protected Boolean configCanPullLoadMore() {
        return mHoldPage instanceof NativePageBase && ((NativePageBase) mHoldPage).canLoadMore();
    }

    @Override
    protected void initViewsDataEvent() {
        super.initViewsDataEvent();
        mXListView.setPullLoadEnable(configCanPullLoadMore());
    }

    @Override
    protected boolean showFooter() {
        return configCanPullLoadMore();
    }

    @Override
    protected void onLoadMore() {
        loadNextPage();
    }

    /**
     * Asks for the page after the last one loaded, unless one is on its way or none is left.
     */
    public void loadNextPage() {
        if (mCurPageStatus == 0) {
            if (!mHoldPage.isLastPage()) {
                mNextBundle = new Bundle(enterBundle);
                initNextPageBundle(mNextBundle);
                mNextPage = NativePageFactory.getInstance().createPage(mNextBundle, this);
                mCurPageStatus = 1;
                NativePageLoader.getInstance().loadPage(getApplicationContext(), mNextPage, mHandler, false);
            } else if (mXListView != null) {
                mXListView.setFooterNoMore();
            }
        }
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        if ((msg.what == 500001 || msg.what == 500004) && msg.obj != null
                && mNextPage != null && msg.obj != mHoldPage && mCurPageStatus == 1) {
            mCurPageStatus = 0;
        }
        return super.handleMessageImp(msg);
    }

    public void setPageRankInfoListener(RankInfoListener listener) {
        mPageRankInfoListener = listener;
    }

    /**
     * The card among cards that shows a whole list, or null.
     */
    protected BaseListCard getListBookCard(List<BaseCard> cards) {
        for (BaseCard card : cards) {
            if (card instanceof BaseListCard) {
                return (BaseListCard) card;
            }
        }
        return null;
    }

    /**
     * Shows a page whose list is one card's: the list view shows the page's cards, that one with them.
     */
    protected void initListBookCardUI(View root, BaseListCard listCard) {
        initConfigBookCardUI(root, mHoldPage.getCards());
    }

    /**
     * Shows the page's cards in the list view: the adapter is set again when the page holds new
     * kinds of cards or the list has none yet.
     */
    protected void initConfigBookCardUI(View root, List<BaseCard> cards) {
        mAdapter.setPage(mHoldPage);
        if (mAdapter.needReset() || mXListView.getAdapter() == null) {
            mXListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A page that shows when its data was last updated does it here, when a first page came.
     */
    protected void checkShouldShowUpdateTime(BaseNativePage page) {
    }

    /**
     * The first page's data came (before it is shown).
     */
    protected void onLoadPageDataFirstSectionSucess(BaseNativePage page) {
    }

    /**
     * The first page's cards are shown.
     */
    protected void onDataInitialized() {
    }

    protected void configCanPullDownRefresh(boolean canPullDown) {
        mPullDownView.setEnabled(canPullDown);
    }

    /**
     * Loads the page again from the server, keeping what shows until the answer comes.
     */
    public void reRefresh() {
        onUpdate();
    }

    public void onActivityFinish() {
    }
}
