/*
 * Shows one tab of search results inside NativeBookStoreSearchActivity. Pages load through the
 * inherited page machinery, and a bottom bar shows a "page / total" indicator; for the "book" tag
 * the bar can also hold recommendation words or a book-request link. The KEY_ACTIONTAG value in
 * enterBundle drives most choices: which search parameter collection is sent, which empty-view
 * texts and stat type codes are used, and the default footer offset of the bar. Loading starts
 * only when the tab becomes visible. onLoading prepares the bundle for page 1, loadNextPage copies
 * that bundle for each later page, and notifyData refreshes the bar, the column dialog and the
 * activity's search tab after a page loads. Tasks queued on TaskScheduler report back through
 * mHandler, and handleMessageImp handles its messages 507 and 10000508.
 */
package com.qq.reader.module.bookstore.search;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.NativeBookStoreSearchActivity;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderIOTask;
import com.qq.reader.common.readertask.ordinal.ReaderNetTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.BookReleaseAlertTask;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.stat.newstat.StatInfo;
import com.qq.reader.common.stat.newstat.StatReporter;
import com.qq.reader.common.stat.newstat.StatSource;
import com.qq.reader.common.stat.newstat.card.StatEvent;
import com.qq.reader.common.utils.AnimationComm;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.NativePageLoader;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;
import com.qq.reader.module.bookstore.qnative.page.impl.SearchResultPage;
import com.qq.reader.module.bookstore.search.SearchParam.AudioBookSearchParamCollection;
import com.qq.reader.module.bookstore.search.SearchParam.BooklistSearchParamCollection;
import com.qq.reader.module.bookstore.search.SearchParam.ComicSearchParamCollection;
import com.qq.reader.module.bookstore.search.SearchParam.CommonBookSearchParamCollection;
import com.qq.reader.module.bookstore.search.SearchParam.ISearchParamCollection;
import com.qq.reader.module.bookstore.search.card.SearchBaseCard;
import com.qq.reader.module.bookstore.search.card.SearchCardFactory;
import com.qq.reader.module.bookstore.search.card.SearchColumnParam;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.BookReleaseAlertDialog;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.DismissDelegate;
import com.qq.reader.view.animation.ScrollTranslator;
import com.qq.reader.view.pullupdownlist.XListViewFooter;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class NativePageFragmentForSearch extends NativePageFragmentforOther implements View.OnClickListener, StatSource {

    /**
     * First page number. filtrateData resets mPageNo to it, and notifyData and
     * setupBottomRecommondContainer reset mScrollPageNo to it.
     */
    private static final int PAGE_NO_START = 1;
    private SearchTabInfo mSearchTabInfo;
    /**
     * Page number last requested. loadNextPage increments it before putting it in the bundle, so
     * the first call after a fresh load asks for page 2. filtrateData sets it back to 1.
     */
    private int mPageNo = PAGE_NO_START;

    /**
     * Page number of the card at the top of the list, as shown in the indicator. It stays 0 until
     * a load or scroll sets it, so the first scroll always differs and writes the text.
     */
    private int mScrollPageNo = 0;

    private TextView mPageNoTextView;
    private View mBottomContainer;
    private View mBottomRecommonContainer;
    private View mBottomRecommonWordsContainer;
    /**
     * Clickable "search nothing" view. onClick opens the book request dialog from it, and
     * setupBottomRecommondContainer shows it only for recommend status 1.
     */
    private View mBottomSearchNothing;

    /**
     * Built in onListViewInitialized with the bottom container as its footer.
     * setupBottomRecommondContainer calls reset and setFooterHeight on it, so that method needs
     * the list to be initialized first.
     */
    private ScrollTranslator mQuickReturnScrollListener;

    private InputMethodManager mInputMethodManager = null;
    /**
     * Kept so the reply handler posted from handleMessageImp can dismiss the dialog when the
     * request succeeds. Each click on the search-nothing view replaces it.
     */
    private BaseDialog mBookReleaseDialog;
    private SearchColumnDialog mSearchDialog;
    /**
     * Set by the host through setCurPageIndex. It is only read as the "type" value of the
     * visibility stat event_z368.
     */
    private int mCurPageIndex = 0;

    /**
     * Chosen from the action tag by initParamCollection. onLoading recreates it on every
     * first-page load, and getSearchParamCollection creates it lazily for callers that come
     * earlier.
     */
    ISearchParamCollection searchParamCollection;
    /**
     * Starts as the decoded "searchkey" from the entry bundle and is replaced by doSearch.
     * onEmptyViewShow sends it as the "key" of event_z370.
     */
    String mKeyWords = "";

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            HashMap<String, String> map = new HashMap<>();
            map.put("type", "" + mCurPageIndex);
            RDM.stat("event_z368", map, ReaderApplication.getApplicationImp());
            StatisticsManager.getInstance().commit("event_z368", map);
            super.executeLoadData();
        }
    }

    @Override
    public void executeLoadData() {
    }

    @Override
    public void executeLoadDataWithDelay() {
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.local_search_result_layout;
    }

    @Override
    protected void init(View base_view) {
        super.init(base_view);
        mInputMethodManager = (InputMethodManager) getFromActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Pull-down refresh is turned off. Results change only through filtrateData, doSearch in
        // the activity, and paging.
        mPullDownView.setEnabled(false);
        mBottomContainer = base_view.findViewById(R.id.search_bottom_container);
        mPageNoTextView = mBottomContainer
                .findViewById(R.id.search_pageNO);
        mBottomRecommonContainer = mBottomContainer
                .findViewById(R.id.search_bottom_recommoncontainer);
        mBottomSearchNothing = mBottomContainer
                .findViewById(R.id.search_nothing);
        mBottomRecommonWordsContainer = mBottomContainer
                .findViewById(R.id.search_recommon_words);
        // The container itself takes no clicks; each word tag added in
        // setupBottomRecommondContainer gets its own listener.
        mBottomRecommonWordsContainer.setOnClickListener(null);
        mBottomSearchNothing.setOnClickListener(this);

        LinearLayout loading_layout = (LinearLayout) base_view
                .findViewById(R.id.loading_layout);
        loading_layout.setGravity(Gravity.CENTER);
        // Replaces the loading layout's params so it sits centred in a RelativeLayout parent with
        // wrap_content size.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.CENTER_IN_PARENT);
        loading_layout.setLayoutParams(rl);
        // The 48dp bottom padding makes the centred layout taller below its content, which lifts
        // the loading indicator above the true centre.
        loading_layout.setPadding(0, 0, 0, DisplayUtils.dip2px(48.0F));

        if (null != enterBundle) {
            // The key arrives URL-encoded; a missing key defaults to "" and decodes to "". The
            // one-argument URLDecoder.decode uses the platform default charset and throws
            // IllegalArgumentException on a malformed % escape.
            mKeyWords = URLDecoder.decode(enterBundle.getString("searchkey", ""));
        }
    }

    @Override
    protected void configEmptyView() {
        super.configEmptyView();
        if (null != emptyView) {
            if (((SearchResultPage) mHoldPage).resultType == 0) {
                emptyView.setEmptyType(4);
                emptyView.setIconResource(R.drawable.empty02);
                emptyView.setContentText("");
                String type = enterBundle.getString("KEY_ACTIONTAG");
                // Comic, listen and booklist each get their own title and button label with empty
                // type 4. Every other tag, including "book", falls to the else branch with type 1
                // and no button text set.
                if ("comic".equals(type)) {
                    emptyView.setTitleText("没有找到你要的漫画");
                    emptyView.setButtonText("去漫画专区逛逛");
                } else if ("listen".equals(type)) {
                    emptyView.setTitleText("没有找到你要的听书");
                    emptyView.setButtonText("去听书专区逛逛");
                } else if ("booklist".equals(type)) {
                    emptyView.setTitleText("没有找到你要的书单");
                    emptyView.setButtonText("去书单广场逛逛");
                } else {
                    emptyView.setEmptyType(1);
                    emptyView.setTitleText("没有找到你要的书");
                    emptyView.setContentText("");
                }
                // The listener is attached for every tag. Only "booklist" navigates, to the book
                // list square, and it reports imgType "2". Other tags report an empty type. Every
                // click is recorded as event_z371 and through StatReporter, using the button text
                // as UI name when the view is a TextView.
                emptyView.setButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String type = enterBundle.getString("KEY_ACTIONTAG");
                        String imgType = "";
                        if ("booklist".equals(type)) {
                            imgType = "2";
                            JumpUtil.goBookListSquare(getFromActivity(), "", null, null);
                        }
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("type", imgType);
                        RDM.stat("event_z371", hashMap, getActivity());
                        StatisticsManager.getInstance().commit("event_z371", hashMap);

                        StatInfo info = new StatInfo();
                        if (v instanceof TextView) {
                            info.setUiName(((TextView) v).getText().toString());
                        }
                        StatReporter.reportClick(info, NativePageFragmentForSearch.this);
                        StatProxy.onClick(v);
                    }
                });
            } else {
                // Non-zero resultType uses the same layout type 1 as the default tag but a
                // different icon and resource strings.
                emptyView.setEmptyType(1);
                emptyView.setIconResource(R.drawable.empty03);
                emptyView.setTitleText(getApplicationContext().getString(R.string.no_result_text));
                emptyView.setContentText(getApplicationContext().getString(R.string.no_result_text_1));
            }
        }
    }


    @Override
    protected void onEmptyViewShow() {
        super.onEmptyViewShow();
        if (((SearchResultPage) mHoldPage).resultType == 0) {
            String imgType = "0";
            String type = enterBundle.getString("KEY_ACTIONTAG");
            if ("comic".equals(type)) {
                imgType = "1";
            } else if ("listen".equals(type)) {
                imgType = "2";
            } else if ("booklist".equals(type)) {
                imgType = "3";
            }
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("type", imgType);
            // A null or empty keyword is sent as "" so the map never carries null.
            hashMap.put("key", TextUtils.isEmpty(mKeyWords) ? "" : mKeyWords);
            RDM.stat("event_z370", hashMap, getActivity());
            StatisticsManager.getInstance().commit("event_z370", hashMap);
            StatReporter.report(this);
        }
    }

    @Override
    public void IOnResume() {
        super.IOnResume();
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoading() {
        if (null != enterBundle) {
            initParamCollection();
            enterBundle.putSerializable("searchParamSearchMode", searchParamCollection);
            enterBundle.putInt("searchpageNO", 1);
            enterBundle.putString("KEY_JUMP_PAGENAME", "search");
        }
        super.onLoading();
    }

    /**
     * Applies a filter string chosen in the search tab. The tab info is stored even when the
     * string is empty, but an empty string triggers no reload.
     */
    public void filtrateData(String filtrateStr, SearchTabInfo searchTabInfo) {
        mSearchTabInfo = searchTabInfo;
        if (!TextUtils.isEmpty(filtrateStr)) {
            // Paging is reset first. Page 1 is requested again, any pending next page is dropped,
            // and mCurPageStatus returns to 0 so loadNextPage accepts calls again.
            mPageNo = PAGE_NO_START;
            mNextPage = null;
            mCurPageStatus = 0;
            // The filter goes into enterBundle, and loadNextPage copies enterBundle, so every
            // later page uses the same searchstate and searchParams.
            enterBundle.putInt("searchstate", 1);
            enterBundle.putString("searchParams", filtrateStr);
            showLoadingPage();
            // Jumps back to the top only when the list has rows and is scrolled away from the
            // first item.
            if (null != mXListView && mXListView.getFirstVisiblePosition() > 0
                    && mXListView.getChildCount() > 0) {
                mXListView.setSelection(0);
            }
            refreshWithoutPulldown(false);
        }
    }

    @Override
    protected void tryObtainDataWithNet(boolean needLogin, boolean showProgressMask) {
        // Always passes needLogin false, whatever the caller asked, so search results never wait
        // for login.
        super.tryObtainDataWithNet(false, showProgressMask);
    }

    /**
     * Maps the action tag to a parameter collection. Comic, listen and booklist get their own; a
     * null bundle or any other tag, for example "book" or a missing tag, gets
     * CommonBookSearchParamCollection.
     */
    private void initParamCollection() {
        if (null == enterBundle) {
            searchParamCollection = new CommonBookSearchParamCollection();
        } else {
            String type = enterBundle.getString("KEY_ACTIONTAG");
            if ("comic".equals(type)) {
                searchParamCollection = new ComicSearchParamCollection();
            } else if ("listen".equals(type)) {
                searchParamCollection = new AudioBookSearchParamCollection();
            } else if ("booklist".equals(type)) {
                searchParamCollection = new BooklistSearchParamCollection();
            } else {
                searchParamCollection = new CommonBookSearchParamCollection();
            }
        }
    }

    /**
     * Records the keyword, then delegates the search to the host. The cast requires the host to be
     * a NativeBookStoreSearchActivity; mStatEsinfo is passed through unchanged.
     */
    private void doSearch(String keyword, String mStatEsinfo) {
        mKeyWords = keyword;
        ((NativeBookStoreSearchActivity) getFromActivity()).search(keyword, mStatEsinfo);
    }

    @Override
    public void doFunction(final Bundle bundle) {
        super.doFunction(bundle);
        if (bundle != null) {
            TaskScheduler.getInstance().addTask(new ReaderIOTask() {
                @Override
                public void run() {
                    String functionType = bundle.getString("function_type");
                    if ("PARA_TYPE_ADD_CARD".equals(functionType)) {
                        int position = bundle.getInt("cardPosition", -1);
                        List<BaseCard> cards = mHoldPage.getCardList();
                        // A missing position (default -1), a negative one, or one at or past the
                        // list size ends the task without any change or callback.
                        if (position == -1 || position < 0 || position >= cards.size()) {
                            return;
                        }
                        SearchBaseCard firstCard = (SearchBaseCard) cards.get(position);
                        SearchBaseCard thisCard = SearchCardFactory.createCard(mHoldPage, firstCard.getSearchCardType());
                        JSONObject json = null;
                        try {
                            String bookDate = bundle.getString("book_date", "");
                            // An empty "book_date" returns before parsing. If parsing throws, json
                            // stays null, so the card is neither inserted nor reported as failed.
                            if (TextUtils.isEmpty(bookDate)) {
                                return;
                            } else {
                                json = new JSONObject(bookDate);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (thisCard != null && thisCard.getExchangeContoller() != null && json != null) {
                            // Insertion needs all three: fillData accepts the JSON, the card
                            // passes SearchBaseCard.isJoinFilter, and an equal card is not already
                            // in the page. Otherwise the exchange controller gets onExchangeFail.
                            if (thisCard.fillData(json) && SearchBaseCard.isJoinFilter(thisCard) && !thisCard.isExistsInPage(mHoldPage)) {
                                // The existing card's key, type, listener and page number are
                                // copied so the new card counts as part of the same page in the
                                // scroll indicator.
                                thisCard.setSearchKey(firstCard.getSearchKey());
                                thisCard.setSearchCardType(firstCard.getSearchCardType());
                                thisCard.setEventListener(NativePageFragmentForSearch.this);
                                thisCard.setPageNo(firstCard.getPageNo());
                                thisCard.getExchangeContoller().onExchangeSuccess();
                                // position is already at least 0 here, so the card always goes in
                                // at position.
                                mHoldPage.getCardList().add(position > 0 ? position : 0, thisCard);
                                // Only the list is changed on the task. The adapter is rebuilt
                                // when mHandler delivers 10000508 after 100 ms, in
                                // handleMessageImp.
                                mHandler.sendEmptyMessageDelayed(10000508, 100);
                            } else {
                                thisCard.getExchangeContoller().onExchangeFail();
                            }
                        }
                    }
                }
            });

        }
    }

    @Override
    protected void onListViewInitialized() {
        super.onListViewInitialized();
        // The footer offset is 80dp for the "book" tag and 0 for other tags.
        // setupBottomRecommondContainer later overrides it according to the recommend status.
        int defOffsect = 0;
        String type = enterBundle.getString("KEY_ACTIONTAG");
        if ("book".equals(type)) {
            defOffsect = DisplayUtils.dip2px(80.0F);
        }
        mQuickReturnScrollListener = new ScrollTranslator.Builder(1).setFooter(mBottomContainer)
                .setFooterHeight(defOffsect).build();
        // This extra listener keeps the page indicator in step with the top visible card. The
        // translator is set as the list's only scroll listener at the end of this method.
        mQuickReturnScrollListener.addOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Runs only while the bar is visible. The index is clamped: a negative index uses
                // item 0, and an index at or past the count uses the last item. The cast requires
                // the adapter items to be SearchBaseCard.
                if (mBottomContainer.getVisibility() == View.VISIBLE) {
                    Adapter adapter = absListView.getAdapter();
                    if (adapter != null) {
                        SearchBaseCard mCurCard = null;
                        if (firstVisibleItem < 0) {
                            mCurCard = (SearchBaseCard) adapter.getItem(0);
                        } else if (firstVisibleItem >= adapter.getCount() && adapter.getCount() > 0) {
                            mCurCard = (SearchBaseCard) adapter.getItem(adapter.getCount() - 1);
                        } else if (adapter.getCount() > firstVisibleItem) {
                            mCurCard = (SearchBaseCard) adapter.getItem(firstVisibleItem);
                        }
                        // Falls back to 1 page when the held page is not a SearchResultPage.
                        int pageCount = 1;
                        if (null != mHoldPage) {
                            if (mHoldPage instanceof SearchResultPage) {
                                pageCount = ((SearchResultPage) mHoldPage).pageCount;
                            }
                        }
                        if (mCurCard != null) {
                            // The text is rewritten only when the page changes or is still empty.
                            // With the top card from page 3 of 7, it shows "3 / 7" and stays so
                            // until a card from another page reaches the top.
                            if (mScrollPageNo != mCurCard.getPageNo() || TextUtils.isEmpty(mPageNoTextView.getText())) {
                                mScrollPageNo = mCurCard.getPageNo();
                                mPageNoTextView.setText(mScrollPageNo + " / " + pageCount);
                            }
                        }
                        // footer state 3: no more data, so the last page is shown
                        XListViewFooter footer = mXListView.getXListFooter();
                        if (footer != null && footer.isShown() && footer.getState() == 3) {
                            mScrollPageNo = pageCount;
                            mPageNoTextView.setText(pageCount + " / " + pageCount);
                        }
                    }
                }
            }
        });
        mXListView.setOnScrollListener(mQuickReturnScrollListener);
    }

    @Override
    public void loadNextPage() {
        if (mCurPageStatus == 0) {
            if (mHoldPage.hasMore()) {
                mNextBundle = new Bundle(enterBundle);
                mNextBundle.putInt("searchpageNO", ++mPageNo);
                mNextBundle.putString("URL_BUILD_PERE_SIGNAL", "nextpage");
                mNextBundle.putInt("nextstart", ((SearchResultPage) mHoldPage).nextStart);
                mNextPage = NativePageFactory.getInstance().createPage(mNextBundle, this);
                mNextPage.setLoadType(1001);
                mCurPageStatus = 1;
                NativePageLoader.getInstance().loadPage(getApplicationContext(), mNextPage, mHandler, false);

            } else {
                if (null != mXListView) {
                    // No more data puts the footer in its no-more state. The scroll listener reads
                    // that state to pin the indicator to the last page.
                    mXListView.setFooterNoMore();
                }
            }
        }
    }

    @Override
    public void notifyData() {
        super.notifyData();
        if (null != mHoldPage && mHoldPage.getLoadState() == 1L) {
            SearchResultPage tmpHoldPage = (SearchResultPage) mHoldPage;
            tmpHoldPage.initSearchResult();
            // The bar shows "1 / pageCount" when any card exists. For example, 5 total pages gives
            // "1 / 5". With no cards the bar is hidden.
            if (mHoldPage.getCardList().size() > 0) {
                mBottomContainer.setVisibility(View.VISIBLE);
                mScrollPageNo = PAGE_NO_START;
                mPageNoTextView.setText(mScrollPageNo + " / " + tmpHoldPage.pageCount);
            } else {
                mBottomContainer.setVisibility(View.GONE);
            }

            String type = enterBundle.getString("KEY_ACTIONTAG");
            // Only the "book" tag with cards shows the recommendation area (when resultType is 0)
            // and the column dialog. Every other case hides the recommendation area.
            if ("book".equals(type) && mHoldPage.getCardList().size() > 0) {
                if (tmpHoldPage.resultType == 0) {
                    setupBottomRecommondContainer(tmpHoldPage.recommendStatus, tmpHoldPage.recommendWords,
                            tmpHoldPage.exact, tmpHoldPage.queryWord);
                }
                showSearchDialog(tmpHoldPage.columnParam, tmpHoldPage.queryWord);
            } else {
                mBottomRecommonContainer.setVisibility(View.GONE);
            }

            NativeBookStoreSearchActivity fragment = (NativeBookStoreSearchActivity) getFromActivity();
            // Keeps the earlier tab info when this page carries none, so filtrateData's value
            // survives a reload.
            if (null != tmpHoldPage.searchTabInfo) {
                mSearchTabInfo = tmpHoldPage.searchTabInfo;
            }
            // Only the fragment currently shown by the activity changes the shared search tab. It
            // is shown when there are cards or resultType is 1, and hidden otherwise.
            if (fragment.getCurrentFragment().equals(this)) {
                if (tmpHoldPage.getCardList().size() > 0 || tmpHoldPage.resultType == 1) {
                    fragment.showSearchTab(getSearchTabInfo());
                } else {
                    fragment.hideSearchTab();
                }
            }
        }

    }

    private void showSearchDialog(SearchColumnParam columnParam, String keyword) {
        // Needs column data and an attached activity. Each call creates and shows a new dialog and
        // stores it in mSearchDialog, which IOnPause dismisses.
        if (null != columnParam && null != getActivity()) {
            mSearchDialog = new SearchColumnDialog(getActivity(), columnParam);
            mSearchDialog.setKeyword(keyword);
            mSearchDialog.show();
        }
    }

    @Override
    public void IOnPause() {
        super.IOnPause();
        if (null != mSearchDialog) {
            mSearchDialog.dismiss();
            mSearchDialog = null;
        }
    }

    @Override
    protected Boolean configCanPullLoadMore() {
        return true;
    }

    /**
     * Sets up the recommendation area of the bottom bar and resizes the translator footer. Status
     * 0 hides the area with a 0dp footer. Status 1 shows only the search-nothing link with a 50dp
     * footer. Status 2 builds one tag per recommended word. Any other status only shows the bar
     * and resets the translator and page number.
     */
    private void setupBottomRecommondContainer(int status, ArrayList<String> wordsList, int exact, String keywords) {
        mBottomContainer.setVisibility(View.VISIBLE);
        mQuickReturnScrollListener.reset();
        mScrollPageNo = PAGE_NO_START;
        if (status == 0) {
            mBottomRecommonContainer.setVisibility(View.GONE);
            mQuickReturnScrollListener.setFooterHeight(DisplayUtils.dip2px(0.0F));
        } else if (status == 1) {
            mBottomRecommonContainer.setVisibility(View.VISIBLE);
            mBottomRecommonWordsContainer.setVisibility(View.GONE);
            mBottomSearchNothing.setVisibility(View.VISIBLE);
            mQuickReturnScrollListener.setFooterHeight(DisplayUtils.dip2px(50.0F));
        } else if (status == 2) {
            mBottomRecommonContainer.setVisibility(View.VISIBLE);
            mBottomRecommonWordsContainer.setVisibility(View.VISIBLE);
            mBottomSearchNothing.setVisibility(View.GONE);
            try {
                mBottomRecommonWordsContainer.setVisibility(View.VISIBLE);
                final LinearLayout row1 = mBottomRecommonWordsContainer
                        .findViewById(R.id.row1);
                final LinearLayout row2 = mBottomRecommonWordsContainer
                        .findViewById(R.id.row2);
                row1.removeAllViews();
                row2.removeAllViews();
                row2.setVisibility(View.GONE);
                // words is the running total of characters across all tags. lines counts the tags
                // placed in row1.
                int words = 0;
                int lines = 0;
                StringBuilder sb = new StringBuilder();
                sb.append("[");

                // Each entry is a JSON string with "keyword", "id", "type" and an optional
                // "remotelog_7_0_2" object whose "dt" and "did" go into the StatInfo. Each word's
                // exposure is reported as it is built. A null list throws inside the try and
                // leaves both rows empty.
                for (int i = 0; i < wordsList.size(); i++) {
                    JSONObject jsonObject = new JSONObject(wordsList.get(i));
                    final String showName = jsonObject.optString("keyword");
                    final String relateId = jsonObject.optString("id");
                    final int finalRelateType = jsonObject.optInt("type", 0);
                    final StatInfo statInfo = new StatInfo();
                    JSONObject remoteObject = jsonObject.optJSONObject("remotelog_7_0_2");
                    if (remoteObject != null) {
                        statInfo.setDataType(remoteObject.optString("dt"));
                        statInfo.setDeviceId(remoteObject.optString("did"));
                    }
                    StatReporter.report(statInfo, this);
                    // The raw JSON strings are joined with commas inside brackets. Two entries a
                    // and b give "[a,b]", which is sent as "keywords" in event_C169.
                    sb.append(wordsList.get(i));
                    if (i != wordsList.size() - 1) {
                        sb.append(",");
                    }

                    TextView mTag = new TextView(getFromActivity());
                    mTag.setText(showName);
                    mTag.setTextColor(getResources().getColor(
                            R.color.text_color_c301));

                    mTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                            .getDimensionPixelSize(R.dimen.text_size_class_3));

                    mTag.setSingleLine();
                    mTag.setEllipsize(TextUtils.TruncateAt.END);
                    mTag.setTextColor(getResources().getColorStateList(
                            R.color.localstore_loading_failed_textcolor_selector));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The 16-unit left margin is scaled by AppConfig.zoomRatio.
                    layoutParams.setMargins((int) (16.0f * AppConfig.zoomRatio), 0, 0, 0);
                    mTag.setLayoutParams(layoutParams);
                    mTag.setTag(i);
                    mTag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            StatReporter.reportClick(statInfo, NativePageFragmentForSearch.this);
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("exact", String.valueOf(exact));
                            hashMap.put("queryword", keywords);
                            hashMap.put("relateword", showName);
                            Intent intent = new Intent();
                            // Type 2 opens the category page with relateId and origin "0". Type 3
                            // opens the label page titled with the word and origin "1". Every
                            // other type starts a new search with the tag text; types 23, 1 and
                            // 101 first report C238, C237 and C239, and any other type reports
                            // nothing before searching.
                            switch (finalRelateType) {
                                case 2:
                                    intent.putExtra("KEY_ACTIONID", relateId);
                                    intent.putExtra("KEY_ACTIONTAG", "-1,-1,6");
                                    intent.putExtra("KEY_JUMP_PAGENAME", "pn_thirdpage_classify");

                                    intent.setClass(getFromActivity(), NativeBookStoreTwoLevelActivity.class);
                                    AnimationComm.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    startActivity(intent);
                                    hashMap.put("origin", "0");
                                    RDM.stat("event_C170", hashMap, getContext());
                                    StatisticsManager.getInstance().commit("event_C170", hashMap);
                                    break;
                                case 3:
                                    intent.putExtra("KEY_ACTIONID", relateId);
                                    intent.putExtra("LOCAL_STORE_IN_TITLE", showName);
                                    intent.putExtra("KEY_JUMP_PAGENAME", "pn_label_classify");

                                    intent.setClass(getFromActivity(), NativeBookStoreTwoLevelActivity.class);
                                    AnimationComm.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    startActivity(intent);
                                    hashMap.put("origin", "1");
                                    RDM.stat("event_C170", hashMap, getContext());
                                    StatisticsManager.getInstance().commit("event_C170", hashMap);
                                    break;
                                default:
                                    switch (finalRelateType) {
                                        case 23:
                                            RDM.stat("event_C238", hashMap, getContext());
                                            StatisticsManager.getInstance().commit("event_C238", hashMap);
                                            break;
                                        case 1:
                                            RDM.stat("event_C237", hashMap, getContext());
                                            StatisticsManager.getInstance().commit("event_C237", hashMap);
                                            break;
                                        case 101:
                                            RDM.stat("event_C239", hashMap, getContext());
                                            StatisticsManager.getInstance().commit("event_C239", hashMap);
                                            break;
                                    }
                                    doSearch(((TextView) view).getText().toString(), "");
                                    break;
                            }
                            StatProxy.onClick(view);
                        }
                    });
                    // the first row takes at most four words of 14 characters in total, the rest go to the second row
                    words += showName.length();
                    // Because words only grows and lines stops at 4, once a tag goes to row2 every
                    // later tag does too, and the footer ends at 80dp. For lengths 4, 5 and 6, the
                    // totals are 4 and 9 (row1), then 15 (row2); a following 1-character word,
                    // with a total of 16, also goes to row2.
                    if (words <= 14 && lines < 4) {
                        lines++;
                        row1.addView(mTag);
                        mQuickReturnScrollListener.setFooterHeight(DisplayUtils.dip2px(50.0F));
                    } else {
                        row2.setVisibility(View.VISIBLE);
                        row2.addView(mTag);
                        mQuickReturnScrollListener.setFooterHeight(DisplayUtils.dip2px(80.0F));
                    }
                }
                sb.append("]");
                // The whole word list is reported once as event_C169 on TaskScheduler, after every
                // tag has been built.
                TaskScheduler.getInstance().addTask(new ReaderNetTask() {
                    @Override
                    public void run() {
                        super.run();
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("exact", String.valueOf(exact));
                        hashMap.put("keywords", sb.toString());
                        hashMap.put("queryword", keywords);
                        RDM.stat("event_C169", hashMap, ReaderApplication.getApplicationImp());
                        StatisticsManager.getInstance().commit("event_C169", hashMap);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_nothing:
                Bundle bundle = new Bundle();
                bundle.putString("bookname", "");
                mBookReleaseDialog = getBookReleaseDialog(bundle);
                try {
                    if (!getFromActivity().isFinishing()) {
                        mBookReleaseDialog.show();
                    }
                    RDM.stat("event_B157", null, ReaderApplication.getApplicationImp());
                } catch (Exception e) {
                    Logger.e("NativeBookStoreSearchActivity", e.getMessage());
                }
                break;
        }
        StatProxy.onClick(v);
    }

    protected BookReleaseAlertDialog getBookReleaseDialog(Bundle b) {
        // On confirm, an empty book name only shows a toast. Otherwise it sends message 507 with
        // the book and author names: at once when logged in, or after a login result of 1 through
        // a callback set on the host activity. Other login results send nothing. Cancel dismisses
        // the dialog.
        String bookname = b.getString("bookname");
        final BookReleaseAlertDialog dialog = new BookReleaseAlertDialog(getFromActivity(), bookname);
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RDM.stat("event_B158", null, ReaderApplication.getApplicationImp());
                final String bookName = dialog.getBookName();
                final String authorName = dialog.getAuthorName();
                if (TextUtils.isEmpty(bookName)) {
                    CustomToast.makeToast(getFromActivity(),
                            "书名不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (!LoginManager.isLoggedIn()) {
                        LoginCallback2 callback = new LoginCallback2() {
                            @Override
                            public void onLoginResult(int result) {
                                switch (result) {
                                    case 1:
                                        Message message = mHandler.obtainMessage();
                                        message.what = 507;
                                        Bundle Bundle = new Bundle();
                                        Bundle.putString(
                                                "bookname",
                                                bookName);
                                        Bundle.putString(
                                                "authorname",
                                                authorName);
                                        message.obj = Bundle;
                                        mHandler.sendMessage(message);
                                        break;
                                }
                            }
                        };
                        // The cast requires a ReaderBaseActivity host. A null activity skips
                        // login, and nothing is sent.
                        ReaderBaseActivity activity = (ReaderBaseActivity) getFromActivity();
                        if (activity != null) {
                            activity.setLoginNextTask(callback);
                            activity.startLogin();
                        }
                    } else {
                        Message message = mHandler.obtainMessage();
                        message.what = 507;
                        Bundle Bundle = new Bundle();
                        Bundle.putString("bookname", bookName);
                        Bundle.putString("authorname", authorName);
                        message.obj = Bundle;
                        mHandler.sendMessage(message);
                    }
                }
                StatProxy.onClick(v);
            }
        });
        dialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                StatProxy.onClick(v);
            }
        });

        dialog.setOnDismissListener(new DismissDelegate() {
            @Override
            public NightModeUtil getDismissTask() {
                return dialog.getNightModeUtil();
            }

            @Override
            public void onDismiss(DialogInterface arg0) {
                super.onDismiss(arg0);
                // When the input method manager reports active, the soft keyboard is toggled after
                // the dialog closes.
                if (mInputMethodManager.isActive()) {
                    mInputMethodManager.toggleSoftInput(
                            InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        return dialog;
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            case 507: {
                Bundle bundle = (Bundle) msg.obj;
                BookReleaseAlertTask task = new BookReleaseAlertTask(bundle.getString("bookname"),
                        bundle.getString("authorname"), new ReaderTaskCallback() {
                    @Override
                    public void onConnectionRecieveData(ReaderProtocolTask task, String msg, long code) {
                        // A reply with "code" 0 keeps the success text and later dismisses the
                        // dialog. A non-zero code shows the server "errmsg". An unparseable reply
                        // shows the network text and leaves status at -1, so the dialog stays
                        // open.
                        int status = -1;
                        String toastMsg = ReaderApplication.getApplicationImp().getResources().getString(
                                R.string.search_alert_success);
                        try {
                            JSONObject jsonObject = new JSONObject(msg);
                            status = jsonObject.optInt("code");
                            if (status != 0) {
                                toastMsg = jsonObject.optString("errmsg");
                            }
                        } catch (Exception e) {
                            toastMsg = ReaderApplication.getApplicationImp().getResources().getString(
                                    R.string.net_not_available);
                        }

                        final String finalToast = toastMsg;
                        final int finalStatus = status;
                        // The toast and dismissal are posted to mHandler rather than run inside
                        // the task callback. The Throwable guard logs any failure, for example a
                        // dialog whose window is gone.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    CustomToast.makeToast(ReaderApplication.getApplicationImp(), finalToast,
                                            Toast.LENGTH_SHORT).show();
                                    if (finalStatus == 0 && mBookReleaseDialog != null) {
                                        mBookReleaseDialog.dismiss();
                                    }
                                } catch (Throwable e) {
                                    Logger.e("NativeBookStoreSearchActivity", e.getMessage());
                                }
                            }
                        });
                    }

                    @Override
                    public void onConnectionError(ReaderProtocolTask task, final Exception e) {
                        // Connection errors only show the network-unavailable toast. The dialog
                        // stays open so the user can retry.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                CustomToast.makeToast(ReaderApplication.getApplicationImp(),
                                        R.string.net_not_available, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });

                TaskScheduler.getInstance().addTask(task);
                return true;
            }
            case 10000508: {
                if (null != mAdapter) {
                    mAdapter.updateCardList();
                    mAdapter.notifyDataSetChanged();
                }
                return true;
            }
        }
        return super.handleMessageImp(msg);
    }

    @Override
    protected void showFailedPage() {
        super.showFailedPage();
        // A failed load hides the bottom bar so no stale page count stays on screen.
        mBottomContainer.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingPage() {
        // While loading, the bar and any visible empty view are hidden; notifyData shows the bar
        // again once cards arrive.
        super.showLoadingPage();
        mBottomContainer.setVisibility(View.GONE);
        if (null != emptyView && emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    public ISearchParamCollection getSearchParamCollection() {
        // Creates the collection on first use, so callers get one even before onLoading has run.
        if (null == searchParamCollection) {
            initParamCollection();
        }

        return searchParamCollection;
    }

    public SearchTabInfo getSearchTabInfo() {
        return mSearchTabInfo;
    }

    public void setCurPageIndex(int pageIndex) {
        this.mCurPageIndex = pageIndex;
    }

    @Override
    public StatEvent getStatInfo() {
        return mHoldPage instanceof SearchResultPage ? ((SearchResultPage) mHoldPage).getStatInfo() : null;
    }

    @Override
    public StatSource getParentStat() {
        return null;
    }
}
