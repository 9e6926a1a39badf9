/*
 * Shows a recommendation feed list that is filled first from local caches and then from the
 * network, with older cached items appended as the user scrolls. A background DB task builds cards
 * from the cached guess-like JSON and up to ten stored flow items. NativePageLoader fetches a
 * fresh page with mHandler as its reply target. Every background task and UI listener posts an
 * integer-coded message to mHandler, and handleMessageImp applies the result on the main thread to
 * the shared mHoldPage card list, the adapter and the RecommendCardList controller. Pause writes
 * the edited guess-like data back to preferences, and destroy trims the feed cache.
 */
package com.qq.reader.module.feed.subtab.recommend.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.activity.ReaderBaseFragment;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.core.listener.PauseOnScrollListener;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderDBTask;
import com.qq.reader.common.stat.newstat.ClickStatItem;
import com.qq.reader.common.stat.newstat.StatReporter;
import com.qq.reader.common.stat.newstat.StatSource;
import com.qq.reader.common.stat.newstat.card.JumpStatInfo;
import com.qq.reader.common.stat.newstat.card.StatEvent;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.networkUtil.NetworkUtil;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.NativePageLoader;
import com.qq.reader.module.bookstore.qnative.adapter.BookStoreListAdapter;
import com.qq.reader.module.bookstore.qnative.listener.CompositeScrollListener;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.activity.tabfragment.FeedTabHost;
import com.qq.reader.module.feed.activity.tabfragment.FeedTabObserver;
import com.qq.reader.module.feed.card.FeedBannerCard;
import com.qq.reader.module.feed.card.FeedRecommendGuessLikeCard;
import com.qq.reader.module.feed.card.FeedRecommendRefreshCard;
import com.qq.reader.module.feed.data.impl.FeedCardFactory;
import com.qq.reader.module.feed.subtab.dynamic.DynamicRecommendPage;
import com.qq.reader.module.feed.subtab.recommend.cache.FeedCacheDb;
import com.qq.reader.module.feed.subtab.recommend.cache.RecommendCardList;
import com.qq.reader.module.feed.subtab.recommend.model.RecommendFlowItem;
import com.qq.reader.module.feed.subtab.recommend.page.RecommendPage;
import com.qq.reader.module.feed.widget.FeedRecommendListViewFooter;
import com.qq.reader.module.feed.widget.FeedRecommendPopup;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.pullupdownlist.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements StatSource to supply click and exposure stat context, EventListener so cards can send
 * actions back through doFunction, and FeedTabHost so the enclosing tab container can query scroll
 * position and forward login and tab events.
 */
public class FeedRecommendFragment extends ReaderBaseFragment implements StatSource, EventListener, FeedTabHost
{
    protected XListView mCardListView;

    protected SwipeRefreshLayout mPullDownView;
    private View mFailedLayout;

    protected View mRootView;

    protected BookStoreListAdapter mAdapter;

    /**
     * Top bar offset passed in through configTopBarOffset. It sets the loading view margin, the
     * refresh spinner offset and the pull-down banner padding, and doubled it is the default value
     * given to changeContainerTitle. initViews reads it, so it must be set before onViewCreated
     * for those views to pick it up.
     */
    protected int mTopPadding;

    protected TextView toastView = null;
    protected View mLoadingProgress = null;
    /**
     * The single page whose card list backs the adapter. It is created in onViewCreated from the
     * "key_data" bundle, and every handler in this class adds to, clears or removes from its
     * getCards() list in place.
     */
    protected BaseNativePage mHoldPage = null;

    /**
     * Local message codes that share handleMessageImp's switch with the 5000xx codes, so they must
     * not collide with any of those values.
     */
    protected final int MSG_LOAD_MORE_END = 1;
    protected final int MSG_SHOW_POPUP_VIEW = 2;

    /**
     * Poll interval in milliseconds: 30 * 60 * 1000 = 1,800,000, so a resume more than thirty
     * minutes after the previous resume triggers a refresh.
     */
    protected final int RECOMMEND_REQUEST_POLL_TIME = 30 * 60 * 1000;

    /**
     * Set by the guess-like remove action; onFragmentPause reads it to persist the trimmed
     * guess-like data and clears it only after the write succeeds.
     */
    protected boolean mIsGuessLikeRemove = false;
    /**
     * Written on the DB task thread in getDataFromCache and read on the main thread, hence
     * volatile. True when no guess-like cache exists; it lets getDataFromNet load even when the
     * network check fails, and it makes onFragmentResume request a refresh.
     */
    protected volatile boolean mIsNeedForceRefresh = false;
    /**
     * Set when the cached guess-like block has an empty list, so the next onFragmentResume
     * requests a refresh; getDataFromNet clears it once a load starts.
     */
    protected volatile boolean mIsNeedRefresh = false;

    /**
     * Stays false until one second after onCreateView, when the delayed message below flips it;
     * onFragmentResume only reports card exposure while it is true.
     */
    protected boolean mIsNeedExpose = false;
    protected Handler mChangeExposeHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mIsNeedExpose = true;
        }
    };

    protected FeedRecommendPopup mFeedRecommendPopupView;

    /**
     * Holds the flow cards already shown in earlier loads. A later network refresh places them
     * below a refresh divider card. Cleared on login, and kept in step with removals in
     * doFunction.
     */
    protected RecommendCardList mFeedRecommendController;

    @Override
    public boolean needImmersive() {
        return true;
    }

    /**
     * The scroll value is meaningful only while the first non-header item is the first visible
     * row. Example: with one header and getFirstVisiblePosition() == 1 the difference is 0, so the
     * top of child 0 is returned. In every other case, including an empty adapter, the result is
     * Integer.MAX_VALUE.
     */
    @Override
    public int getCurrentScrollY() {
        final boolean topOfFirstItem = mCardListView != null && (mCardListView.getFirstVisiblePosition() - mCardListView.getHeaderViewsCount() == 0);
        return topOfFirstItem && mAdapter.getCount() != 0 && mCardListView.getChildCount() > 0 ? mCardListView.getChildAt(0).getTop() : Integer.MAX_VALUE;
    }

    @Override
    public void configTopBarOffset(int topPadding) {
        mTopPadding = topPadding;
    }

    /**
     * The guess-like cache is keyed by user id, so login drops the cards on screen and the
     * controller's history, then reloads the cache for the new account.
     */
    @Override
    public void onLogin() {
        clearData();
        mFeedRecommendController.clear();
        getDataFromCache(false);
    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onGeneChanged() {

    }

    @Override
    public void onFeedTabClick(String feedType) {
        // Only this feed type reacts. Code 500003 is routed by handleMessageImp to refreshPage,
        // and the same message is used by the footer, the pull-down, the failed view and
        // doFunction.
        if (!TextUtils.isEmpty(feedType) && feedType.equals("100001")) {
            Message msg = Message.obtain();
            msg.what = 500003;
            if (mHandler != null) {
                mHandler.sendMessage(msg);
            }
        }
    }

    protected FeedTabObserver mObserver;

    @Override
    public void setCreateObserver(FeedTabObserver mObserver) {
        this.mObserver = mObserver;
    }

    protected Bundle bundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The root view is inflated once and reused when the view is recreated, so initViews
        // re-binds the same widgets each time.
        if(mRootView == null){
            mRootView = inflater.inflate(R.layout.feed_recommend_fragment_layout, null);
        }

        // Each view creation restarts the exposure delay: exposure stays off until the handler
        // fires 1000 ms later.
        mIsNeedExpose = false;
        mChangeExposeHandler.sendEmptyMessageDelayed(0,1000);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) 
    {
        super.onViewCreated(view, savedInstanceState);

        // initViews must run first because showLoadingPage and the cache result handler use the
        // list and loading views it finds.
        initViews();

        // The controller is created before getDataFromCache because the cache task adds every flow
        // card it builds to it.
        mFeedRecommendController = new RecommendCardList();

        bundle =(Bundle) getHashArguments().get("key_data");

        // mHoldPage must exist before the cache task runs, because the cards it creates are bound
        // to this page.
        mHoldPage = NativePageFactory.getInstance().createPage(bundle, this);

        showLoadingPage();

        getDataFromCache(false);

        if(mObserver != null){
            // Resets the container title for an empty list, using the default offset of twice the
            // top padding.
            mObserver.changeContainerTitle(this, mTopPadding * 2, true);
        }
    }

    /**
     * Finds and wires the list, footer, pull-down and loading and failed views. Every refresh
     * trigger here posts code 500003 instead of refreshing directly, so all refreshes pass through
     * handleMessageImp on the handler thread.
     */
    protected void initViews()
    {
        if (null != mRootView)
        {
            final FeedRecommendListViewFooter footer = new FeedRecommendListViewFooter(getActivity());
            // When the footer shows its no-more state, a tap reports a click stat named by the
            // footer text, then requests a full refresh.
            footer.setNoMoreOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickStatItem nCurr = new ClickStatItem();
                    nCurr.setUiName(footer.getText());
                    StatReporter.reportClick(nCurr, FeedRecommendFragment.this);

                    Message msg = Message.obtain();
                    msg.what = 500003;
                    if (mHandler != null) {
                        mHandler.sendMessage(msg);
                    }
                    StatProxy.onClick(v);
                }
            });

            mCardListView = (XListView)mRootView.findViewById(R.id.list_layout);
            mCardListView.setXListFooter(footer);
            mCardListView.setPullLoadEnable(true);
            // Reaching the footer calls loadMore, which reads the next cached items after the last
            // card.
            mCardListView.setXListViewListener(new XListView.OnLoadListener() {
                @Override
                public void onLoad() {
                    loadMore();
                }
            });
            PauseOnScrollListener pauseScrollListener = createPauseScrollListener();
            AbsListView.OnScrollListener customListener = createCustomScrollListener();
            // Both listeners receive every scroll event: one controls image loading during
            // scrolling, the other forwards scroll offsets to the tab observer and the pull-down
            // view.
            AbsListView.OnScrollListener scrollListener = new CompositeScrollListener(pauseScrollListener, customListener);
            mCardListView.setOnScrollListener(scrollListener);

            toastView = (TextView) mRootView.findViewById(R.id.main_toastbar);

            mPullDownView = (SwipeRefreshLayout) mRootView.findViewById(R.id.pull_down_list);
            mPullDownView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Message msg = Message.obtain();
                    msg.what = 500003;
                    if (mHandler != null) {
                        mHandler.sendMessage(msg);
                    }
                }
            });

            mLoadingProgress = mRootView.findViewById(R.id.loading_layout);
            mFailedLayout = mRootView.findViewById(R.id.loading_failed_layout);
            mFailedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoadingPage();

                    Message msg = Message.obtain();
                    msg.what = 500003;
                    if (mHandler != null) {
                        mHandler.sendMessage(msg);
                    }
                    StatProxy.onClick(v);
                }
            });

            // needImmersive always returns true here, so the loading view is pushed below the top
            // bar and the spinner's range is offset.
            if (this.needImmersive())
            {
                ViewGroup.LayoutParams layoutParams = mLoadingProgress.getLayoutParams();
                // The margin is applied only for margin-capable layout params, and requestLayout
                // runs only when the value actually changes.
                if ((layoutParams instanceof ViewGroup.MarginLayoutParams)) {
                    if (((ViewGroup.MarginLayoutParams) layoutParams).topMargin != mTopPadding) {
                        ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = mTopPadding;
                        mLoadingProgress.requestLayout();
                    }
                }

                mPullDownView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner travels from mTopPadding to mTopPadding plus 64dp, so it
                        // appears below the top bar rather than under it.
                        mPullDownView.setProgressViewOffset(
                                false, mTopPadding, mTopPadding + DisplayUtils.dip2px(64));
                    }
                }, 200);
            }

            mPullDownView.setmBannerPaddingTop(mTopPadding);
            mPullDownView.setmRefeshViewMarginBottom(-mTopPadding);

            mPullDownView.setRefreshAnimationStyle(1);
            // The adapter survives view recreation together with the root view, so cards already
            // loaded remain attached.
            if (mAdapter == null)
            {
                mAdapter = new BookStoreListAdapter(getActivity());
            }
            mCardListView.setAdapter(mAdapter);
        }
    }


    /**
     * Applies results from background tasks and UI triggers on the handler thread. Codes 500013
     * and 500003 refresh without and with the spinner, 500000 is the cache result, 1 is a
     * load-more result, 2 shows a popup, 500004 is a failure and 500001 is a loaded network page.
     * Any other code goes to the superclass. Handled codes return true.
     */
    @Override
    protected boolean handleMessageImp(Message msg)
    {
        boolean result = false;
        switch (msg.what)
        {
            case 500013 :
                refreshPageWithoutPullDown();
                result = true;
                break;
            case 500000 :
                hideLoadingPage();
                // The cache result replaces all current cards. A null obj only hides the loading
                // view.
                if(msg.obj != null)
                {
                    List<BaseCard> mListData = null;
                    mListData = (List<BaseCard>)msg.obj;
                    clearData();
                    mHoldPage.getCards().addAll(mListData);
                    mAdapter.setPage(mHoldPage);
                    // The adapter is attached again when it asks for a reset or the list has none;
                    // otherwise a data change notification is enough. The same pattern follows
                    // each edit of the card list.
                    if (mAdapter.needReset()
                            || null == mCardListView.getAdapter())
                    {
                        mCardListView.setAdapter(mAdapter);
                    }
                    else
                    {
                        mAdapter.notifyDataSetChanged();
                    }

                    // Arms the footer so that scrolling to the end triggers loadMore.
                    mCardListView.setFooterLoading();
                }
                result = true;
                break;
            case MSG_SHOW_POPUP_VIEW:
                if (mPullDownView != null)
                {
                     // The spinner is stopped for every popup request, even when the popup itself
                     // is not shown.
                     mPullDownView.setRefreshing(false);
                }
                if (msg.obj != null) {
                    String popupText = (String) msg.obj;
                    // The popup appears only when the text is non-empty and the fragment is
                    // visible, resumed (selfResume) and attached to an activity.
                    if (!TextUtils.isEmpty(popupText) && getUserVisibleHint() && selfResume && getActivity() != null && isAdded()) {
                        mFeedRecommendPopupView = new FeedRecommendPopup(this.getActivity(), popupText);
                        mFeedRecommendPopupView.show();
                    }
                }
                result = true;
                break;
            case 500003 :
                refreshPage();
                result = true;
                break;
            case MSG_LOAD_MORE_END :
                {
                    ArrayList<RecommendFlowItem> recommendFlowItems = (ArrayList<RecommendFlowItem>) msg.obj;
                    List<BaseCard> cards = new ArrayList<BaseCard>();
                    if (recommendFlowItems != null && recommendFlowItems.size() > 0)
                    {
                        for(int i = 0;i < recommendFlowItems.size() ;i ++)
                        {
                            // A JSON parse failure leaves jsonObject null, and it is still passed
                            // to the factory; only a non-null card is added and given this
                            // fragment as its event listener.
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(recommendFlowItems.get(i).getJsonData());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            BaseCard card = FeedCardFactory.createCard(mHoldPage, jsonObject);
                            if(card != null)
                            {
                                cards.add(card);
                                card.setEventListener(this);
                            }
                        }

                        if(cards.size() > 0)
                        {
                            mHoldPage.getCards().addAll(cards);
                            mAdapter.setPage(mHoldPage);
                            if (mAdapter.needReset()
                                    || null == mCardListView.getAdapter())
                            {
                                mCardListView.setAdapter(mAdapter);
                            }
                            else
                            {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }


                    // Load-more requests ten items, so fewer than ten new cards means the cache
                    // ran out, and the list is capped at 100 cards. Example: 40 cards plus 10 new
                    // gives 50, so the footer keeps loading; 95 plus 10 gives 105, so it shows
                    // no-more.
                    if(cards.size() < 10 || mHoldPage.getCards().size() >= 100)
                    {
                        mCardListView.setFooterNoMore();
                    }
                    else
                    {
                        mCardListView.setFooterLoading();
                    }
                }
                result = true;
                break;
            case 500004 :
                showFailedPage();
                result = true;
                break;
            case 500001 :
                hideLoadingPage();
                if(mPullDownView != null)
                {
                    mPullDownView.setRefreshing(false);
                }
                // A network page loaded. After copyFrom, the held page's cards are split into
                // fixed blocks (guess-like and banner) and new flow cards.
                if (msg.obj != null)
                {
                    BaseNativePage newPage = (BaseNativePage) msg.obj;
                    mHoldPage.copyFrom(newPage);

                    List<BaseCard> cards = mHoldPage.getCards();
                    List<BaseCard> listCard = new ArrayList<BaseCard>();
                    for (BaseCard card : cards)
                    {
                        if (card instanceof FeedRecommendGuessLikeCard || card instanceof FeedBannerCard)
                        {
                            continue;
                        }
                        else
                        {
                            listCard.add(card);
                        }
                    }

                    List<BaseCard> mainListCard = new ArrayList<BaseCard>();
                    List<BaseCard> ListCard = mFeedRecommendController.getCards();

                    // Earlier flow cards are shown again only when new ones arrived. A refresh
                    // divider card and the controller's previous cards are appended after the
                    // page's own cards. Example: banner, guess-like and 3 new cards, plus 5 old
                    // ones, gives 10 cards with the divider at index 5.
                    if(listCard.size() >0 && ListCard != null && ListCard.size() > 0)
                    {
                        FeedRecommendRefreshCard card = new FeedRecommendRefreshCard(mHoldPage, "");
                        card.setEventListener(this);
                        mainListCard.add(0,card);
                        mainListCard.addAll(ListCard);
                        mHoldPage.getCards().addAll(mainListCard);
                    }
                    mAdapter.setPage(mHoldPage);
                    // The adapter is attached unconditionally at this point, so the check below
                    // always takes the notify branch.
                    mCardListView.setAdapter(mAdapter);
                    if(mAdapter.needReset() || null == mCardListView.getAdapter())
                    {
                        mCardListView.setAdapter(mAdapter);
                    }
                    else
                    {
                        mAdapter.notifyDataSetChanged();
                    }

                    if(listCard.size() > 0)
                    {
                        // The new cards are stored after the divider is built, so the next refresh
                        // lists them among the earlier cards. The popup text includes the count of
                        // new cards; with none, a no-new-content popup is shown instead.
                        mFeedRecommendController.addCards(listCard);

                        Message message = Message.obtain();
                        message.what = MSG_SHOW_POPUP_VIEW;
                        message.obj = "推荐了"+listCard.size()+"条新内容";
                        if(mHandler != null)
                        {
                            mHandler.sendMessage(message);
                        }

                    }
                    else
                    {
                        Message message = Message.obtain();
                        message.what = MSG_SHOW_POPUP_VIEW;
                        message.obj = "暂无新内容";
                        if(mHandler != null)
                        {
                            mHandler.sendMessage(message);
                        }
                    }

                    mCardListView.setFooterLoading();
                }

                // An exact class match is required, so subclasses of either page type take neither
                // branch. Clearing the message key matters because onFragmentResume refreshes
                // whenever that key is non-empty.
                if(mHoldPage.getClass().getName().equals(RecommendPage.class.getName())){
                    if(AppConfig.RecommendPrefs.getRecommendUpdateFlag() == 1)
                    {
                        AppConfig.RecommendPrefs.setRecommendUpdateFlag(0);
                    }
                    if(!TextUtils.isEmpty(AppConfig.RecommendPrefs.getRecommendMsgKey()))
                    {
                        AppConfig.RecommendPrefs.setRecommendMsgKey("");
                    }
                }
                else if(mHoldPage.getClass().getName().equals(DynamicRecommendPage.class.getName())){
                    Logger.i("NativeAction.KEY_JUMP_PAGEDID","KEY_JUMP_PAGEDID");
                    // The dynamic page's update flag is stored per page, keyed by the
                    // KEY_JUMP_PAGEDID string from the fragment's key_data bundle.
                    if(AppConfig.RecommendPrefs.getPageUpdateFlag(bundle.getString("KEY_JUMP_PAGEDID")) == 1)
                    {
                        AppConfig.RecommendPrefs.setPageUpdateFlag(bundle.getString("KEY_JUMP_PAGEDID"),0);
                    }
                }
                // Updates the title for a non-empty list: the first row's top while the list is at
                // its head, otherwise the default offset.
                if(mObserver != null && mHoldPage.getCards() != null && mHoldPage.getCards().size() != 0){
                    final boolean topOfFirstItem = mCardListView.getFirstVisiblePosition() - mCardListView.getHeaderViewsCount() == 0;
                    if(topOfFirstItem && mCardListView.getChildCount() > 0){
                        mObserver.changeContainerTitle(FeedRecommendFragment.this, mCardListView.getChildAt(0).getTop(), false);
                    }else{
                        mObserver.changeContainerTitle(FeedRecommendFragment.this, mTopPadding * 2, false);
                    }
                }
                result = true;
                break;
            default :
                result = super.handleMessageImp(msg);
        }
        return result;
    }

    /**
     * Uses the last card's id as a cursor and asks the feed cache for the next ten items on a
     * background task. The items come back as MSG_LOAD_MORE_END. With no cards loaded, nothing is
     * requested and the footer stays as it is.
     */
    protected void loadMore()
    {
        final List<BaseCard> cards = mHoldPage.getCards();
        if (null != cards && cards.size() > 0)
        {
            final BaseCard baseCard = cards.get(cards.size() - 1);
            if (null != baseCard)
            {
                ReaderDBTask task = new ReaderDBTask()
                {
                    public void run()
                    {
                        ArrayList<RecommendFlowItem> items = FeedCacheDb.getInstance().getItems(false,baseCard.getCardId(),10);
                        Message message = Message.obtain();
                        message.obj = items;
                        message.what = MSG_LOAD_MORE_END;
                        if (mHandler != null)
                        {
                            mHandler.sendMessage(message);
                        }
                    }
                };
                TaskScheduler.getInstance().addTask(task);
            }
        }
    }

    /**
     * Receives actions from cards and other callers: refresh, removal of one flow card, guess-like
     * removal, and a function_type switch that is checked independently of the action.
     */
    @Override
    public void doFunction(Bundle bundle)
    {
        String action = bundle.getString("KEY_ACTION");

        if (!TextUtils.isEmpty(action))
        {
            if (action.equals("action_feed_recommend_refresh"))
            {
                Message msg = Message.obtain();
                msg.what = 500003;
                if (mHandler != null)
                {
                    mHandler.sendMessage(msg);
                }
            }
            else if(action.equals("action_feed_recommend_info_flow_remove"))
            {
                // Removes the first card whose id equals bid from the page and from the
                // controller, then deletes its cache row on a background task, so it does not
                // reappear on load-more or on the next cache read.
                final String bid = bundle.getString("bid");
                if(mHoldPage != null && mHoldPage.getCards() != null)
                {
                    List<BaseCard> cards = mHoldPage.getCards();
                    for(int i = 0; i < cards.size(); i++)
                    {
                        if(bid.equals(cards.get(i).getCardId()))
                        {
                            mHoldPage.getCards().remove(i);
                            mFeedRecommendController.removeCard(bid);
                            break;
                        }
                    }

                    ReaderDBTask task = new ReaderDBTask()
                    {
                        public void run()
                        {
                            super.run();
                            FeedCacheDb.getInstance().deleteItem(bid);
                        }
                    };
                    TaskScheduler.getInstance().addTask(task);

                    // Tidies the refresh divider after a removal. A divider at index 1 has no new
                    // cards above it, and a divider at the end has no earlier cards below it. The
                    // identity check stops one card being removed twice: for [guess-like, divider]
                    // both checks see the same card and only index 1 is removed.
                    List<BaseCard> refreshCards = mHoldPage.getCards();
                    if(refreshCards.size() > 1)
                    {
                        int size = refreshCards.size();
                        BaseCard headCard = refreshCards.get(1);
                        BaseCard bottomCard =refreshCards.get(size - 1);
                        if(headCard instanceof FeedRecommendRefreshCard)
                        {
                            refreshCards.remove(1);
                        }
                        if(bottomCard instanceof FeedRecommendRefreshCard && bottomCard != headCard)
                        {
                            refreshCards.remove(refreshCards.size() - 1);
                        }
                    }
                    else
                    {
                        // With at most one card left, a full refresh is scheduled 500 ms later.
                        Message msg = Message.obtain();
                        msg.what = 500003;
                        if (mHandler != null)
                        {
                            mHandler.sendMessageDelayed(msg, 500);
                        }

                    }

                    mAdapter.setPage(mHoldPage);
                    if (mAdapter.needReset()
                            || null == mCardListView.getAdapter())
                    {
                        mCardListView.setAdapter(mAdapter);
                    }
                    else
                    {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
            else if(action.equals("action_feed_recommend_guess_like_remove"))
            {
                // Only sets the flag; the trimmed guess-like data is saved in onFragmentPause.
                mIsGuessLikeRemove = true;
            }
        }
        
        int type = bundle.getInt("function_type");
        switch(type)
        {
            case 19 :
            {
                if (mPullDownView != null)
                {
                    // Function type 19 sets this fixed color value on the pull-down background.
                    mPullDownView.setBackground(-15987932);
                }
            }
                break;
            default :
                break;
        }
    }

    /**
     * Jumps to the top and shows the spinner before loading, so the spinner covers the request.
     * The empty-page title reset keeps the top bar consistent while nothing is shown.
     */
    protected void refreshPage()
    {
        mCardListView.setSelection(0);
        mPullDownView.setRefreshing(true);
        getDataFromNet();
        if(mObserver != null && mHoldPage.getCards() != null && mHoldPage.getCards().size() == 0)
        {
            mObserver.changeContainerTitle(this, mTopPadding * 2, true);
        }
    }

    /**
     * Same as refreshPage but without the spinner; used when onFragmentResume requests a refresh.
     */
    protected void refreshPageWithoutPullDown()
    {
        mCardListView.setSelection(0);
        getDataFromNet();
        if(mObserver != null && mHoldPage.getCards() != null && mHoldPage.getCards().size() == 0)
        {
            mObserver.changeContainerTitle(this, mTopPadding * 2, true);
        }
    }

    @Override
    public void onLoading()
    {
        super.onLoading();
    }

    private PauseOnScrollListener createPauseScrollListener()
    {
        return new PauseOnScrollListener(ImageLoader.getInstance(this).getLoader(), true, true);
    }

    protected AbsListView.OnScrollListener createCustomScrollListener()
    {
        return new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i)
            {
            }

            // Scroll offsets reach the observer only when the adapter has items, while the
            // pull-down view is updated with the current list scroll distance on every scroll
            // event.
            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3)
            {
                if(mObserver != null
                        && mObserver.getScrollListener(FeedRecommendFragment.this) != null
                        && mAdapter != null
                        && mAdapter.getCount() > 0){
                    mObserver.getScrollListener(FeedRecommendFragment.this).onListScrolled(absListView, i, i2, i3,FeedRecommendFragment.this);
                }
                mPullDownView.setListScrollDist(getListScrollDist());
            }
        };
    }

    @Override
    public Activity getFromActivity() {
        return getActivity();
    }

    private void getDataFromNet()
    {
        // Offline, and with no forced refresh pending, the request is skipped and the spinner
        // stopped. With no activity attached the network check is skipped and the load is
        // attempted.
        if(getActivity() != null && !NetworkUtil.isNetworkAvailable(getActivity()) && !mIsNeedForceRefresh && mPullDownView != null)
        {
            mPullDownView.setRefreshing(false);
        }
        else
        {
            // Both flags are cleared before loading so the next resume does not request another
            // refresh; a load that throws is only printed.
            if (mIsNeedRefresh)
            {
                mIsNeedRefresh = false;
            }
            if (mIsNeedForceRefresh)
            {
                mIsNeedForceRefresh = false;
            }
            try
            {
                NativePageLoader.getInstance().loadPage(getActivity(), mHoldPage, mHandler, false);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on a background task. The guess-like cache is keyed by user id, or by an empty key when
     * logged out. With no cached data it only sets the force-refresh flag and posts nothing, so
     * the loading view stays until the network result arrives. Otherwise it posts the guess-like
     * card followed by up to ten newest flow cards as message 500000.
     */
    protected void getDataFromCache(final boolean isRefresh)
    {
        ReaderDBTask task = new ReaderDBTask()
        {
            public void run()
            {
                String key  = "";
                JSONObject jsonObject = null;
                if (LoginManager.isLoggedIn())
                {
                    LoginUser user = LoginManager.getLoginUser();
                    if(user != null)
                    {
                        key = user.getUserId();
                    }
                }
                String data = AppConfig.RecommendPrefs.getGuessLikeCache(key);

                if(TextUtils.isEmpty(data))
                {
                    mIsNeedForceRefresh = true;
                }
                else
                {
                    List<BaseCard> cards = new ArrayList<BaseCard>();
                    try {
                        jsonObject = new JSONObject(data);
                        FeedRecommendGuessLikeCard card = new FeedRecommendGuessLikeCard(mHoldPage, "");
                        card.fillData(jsonObject);
                        card.setEventListener(FeedRecommendFragment.this);
                        cards.add(card);
                        ArrayList<JSONObject> guessLikeList = card.getGuessLikeJsonObjectList();
                        // A cached guess-like block with an empty list still counts as a hit, but
                        // it asks for a refresh on the next resume.
                        if (guessLikeList != null && guessLikeList.size() < 1) {
                            mIsNeedRefresh = true;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    ArrayList<RecommendFlowItem> items = FeedCacheDb.getInstance().getItems(true,"",10);
                    if(items != null && items.size() > 0)
                    {
                        for(int i = 0;i < items.size() ;i ++)
                        {
                            JSONObject jsonFlowObject = null;
                            try {
                                jsonFlowObject = new JSONObject(items.get(i).getJsonData());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            BaseCard card = FeedCardFactory.createCard(mHoldPage, jsonFlowObject);
                            if(card != null)
                            {
                                card.setEventListener(FeedRecommendFragment.this);
                                cards.add(card);
                                // Cache cards are recorded in the controller too, so the first
                                // network refresh lists them below the divider as earlier content.
                                mFeedRecommendController.addCard(card);
                            }
                        }
                    }


                    Message message = Message.obtain();
                    message.obj = cards;
                    message.what = 500000;
                    if(mHandler != null)
                    {
                        mHandler.sendMessage(message);
                    }
                }

            }
        };
        TaskScheduler.getInstance().addTask(task);
    }

    protected void clearData()
    {
        if (mHoldPage != null)
        {
            List<BaseCard> cards = mHoldPage.getCards();
            if (cards != null)
            {
                // Clears the held page's list in place, so the adapter, which shares this page,
                // sees the empty list.
                cards.clear();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ReaderDBTask task = new ReaderDBTask()
        {
            public void run()
            {
                // The cache is trimmed on a background task when the fragment is destroyed.
                FeedCacheDb.getInstance().trimItems();
            }
        };
        TaskScheduler.getInstance().addTask(task);

        if(mChangeExposeHandler != null){
            // Drops the pending exposure message so it cannot fire after destruction.
            mChangeExposeHandler.removeCallbacksAndMessages(null);
        }
    }

    protected void showLoadingPage()
    {
        hideFailedPage();
        mCardListView.setVisibility(View.INVISIBLE);
        mLoadingProgress.setVisibility(View.VISIBLE);
    }

    protected void hideLoadingPage()
    {
        hideFailedPage();
        mCardListView.setVisibility(View.VISIBLE);
        mLoadingProgress.setVisibility(View.GONE);
    }

    protected void showFailedPage()
    {
        if(getActivity() == null || !isAdded())
        {
            return;
        }

        // When the list is visible and has real items beyond its footers, a failure only shows a
        // popup and keeps the content. Otherwise the failed layout replaces the loading view, and
        // tapping it retries.
        if(mCardListView.getVisibility() == View.VISIBLE && mCardListView.getAdapter().getCount() - mCardListView.getFooterViewsCount() > 0)
        {
            String showText = getResources().getString(R.string.pulldownview_failed);
            Message message = Message.obtain();
            message.what = MSG_SHOW_POPUP_VIEW;
            message.obj = showText;
            if (mHandler != null)
            {
                mHandler.sendMessage(message);
            }
        }
        else
        {
            mLoadingProgress.setVisibility(View.GONE);
            mFailedLayout.setVisibility(View.VISIBLE);
            if(mObserver != null){
                mObserver.changeContainerTitle(this, mTopPadding * 2, true);
            }
        }
    }

    protected void hideFailedPage()
    {
        mFailedLayout.setVisibility(View.GONE);
    }

    /**
     * Builds the stat context from the same key_data bundle used to create the page; returns null
     * when the arguments or the bundle are missing.
     */
    @Override
    public StatEvent getStatInfo()
    {
        Bundle data = null;
        if(getHashArguments() != null){
            if (getHashArguments().get("key_data") != null)
            {
                data = (Bundle) getHashArguments().get("key_data");
            }
        }
        StatEvent jumpStatInfo = null;
        if (data != null)
        {
            jumpStatInfo = new JumpStatInfo(data);
        }
        return jumpStatInfo;
    }

    @Override
    public StatSource getParentStat()
    {
        return null;
    }


    @Override
    public void onUserProfileBack(String qurrentID) {

    }

    /**
     * True between onFragmentResume and onFragmentPause; the popup is shown only while it is set.
     */
    private boolean selfResume = false;

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        selfResume = false;

        // Persists the guess-like card's current list into its source JSON "data" array and stores
        // it under the user id, or an empty key when logged out. An emptied list stores an empty
        // string, which makes the next cache read request a forced refresh.
        if (mIsGuessLikeRemove)
        {
            if(mHoldPage != null)
            {

                FeedRecommendGuessLikeCard guessLikeCard = null;

                List<BaseCard> cards = mHoldPage.getCards();

                if (cards != null && cards.size() > 0)
                {

                    for (BaseCard card : cards)
                    {
                        if (card instanceof FeedRecommendGuessLikeCard)
                        {
                            guessLikeCard = (FeedRecommendGuessLikeCard) card;
                            break;
                        }
                    }

                    if (guessLikeCard != null)
                    {
                        ArrayList<JSONObject> guessLikeDatas = guessLikeCard.getGuessLikeJsonObjectList();
                        try
                        {
                            JSONObject jsonObject = (JSONObject) guessLikeCard.getDataSourceObj();

                            JSONArray arrays = jsonObject.optJSONArray("data");

                            // Every existing slot is overwritten first and the remaining items are
                            // then written from index 0. Example: 6 slots and 4 items leave
                            // indices 0 to 3 holding the items and indices 4 and 5 holding what
                            // the nulling loop put there.
                            for (int i = 0; i < arrays.length(); i++)
                            {
                                arrays.put(i, null);
                            }

                            String onlyID = "";
                            if (LoginManager.isLoggedIn())
                            {
                                onlyID = LoginManager.getLoginUser().getUserId();
                            }

                            if (guessLikeDatas != null && guessLikeDatas.size() > 0)
                            {
                                for(int i = 0; i < guessLikeDatas.size() ; i++)
                                {
                                    arrays.put(i, guessLikeDatas.get(i));
                                }
                                AppConfig.RecommendPrefs.setGuessLikeCache(onlyID, jsonObject.toString());
                            }
                            else
                            {
                                AppConfig.RecommendPrefs.setGuessLikeCache(onlyID, "");
                            }
                            mIsGuessLikeRemove = false;
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // A popup would outlive the hidden tab, so it is dismissed on pause.
        if (mFeedRecommendPopupView != null) {
            mFeedRecommendPopupView.dismiss();
        }

        if(mHoldPage != null)
        {
            ((RecommendPage)mHoldPage).setHasMore(false);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        selfResume = true;

        // The stored time is replaced on every resume, so the thirty-minute interval is measured
        // from the previous resume, not from the last network load.
        long lastRequestTime=AppConfig.RecommendPrefs.getLastRequestTime();
        long currentTimeMillis=System.currentTimeMillis();

        AppConfig.RecommendPrefs.setLastRequestTime(currentTimeMillis);
        StatReporter.report(this);
        String msgKey=AppConfig.RecommendPrefs.getRecommendMsgKey();

        // A refresh without the spinner is requested on any of these: a pending force or refresh
        // flag, no recorded request time (0), more than 1,800,000 ms since the last resume, or a
        // non-empty message key.
        if(mIsNeedForceRefresh || mIsNeedRefresh || (lastRequestTime==0||(currentTimeMillis-lastRequestTime)>RECOMMEND_REQUEST_POLL_TIME)||!TextUtils.isEmpty(msgKey)){
            Message msg = Message.obtain();
            msg.what = 500013;
            if (mHandler != null)
            {
                mHandler.sendMessage(msg);
            }
        }
        if(mHoldPage != null)
        {
            RecommendPage recommendPage = (RecommendPage) mHoldPage;
            recommendPage.setHasMore(true);
            // Exposure is reported only once the one-second delay after view creation has passed.
            if(mIsNeedExpose){
                if(mCardListView != null){
                    int headerViewsCount = mCardListView.getHeaderViewsCount();
                    // Positions are converted to adapter indices by subtracting headers, with the
                    // first clamped at 0. Example: 1 header, first visible 0, last visible 5
                    // reports cards 0 to 4.
                    recommendPage.exposeCards(Math.max(mCardListView.getFirstVisiblePosition() - headerViewsCount, 0), mCardListView.getLastVisiblePosition() - headerViewsCount);
                }
            }
        }
    }

    /**
     * The hint is kept in this field as well, and the popup check in handleMessageImp reads it
     * back through getUserVisibleHint.
     */
    private boolean isVisibleToUser;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    @Override
    public boolean getUserVisibleHint() {
        return this.isVisibleToUser;

    }
    public int getmTopPadding() {
        return mTopPadding;
    }

    /**
     * 获取列表移动距离
     */
    public int getListScrollDist() {
        // Returns Integer.MIN_VALUE once the first row has scrolled out of view, the top of the
        // first child while it is still visible, and 0 for an empty adapter. Unlike
        // getCurrentScrollY, header views are not subtracted here.
        if (mAdapter != null && mAdapter.getCount() > 0) {
            if (mCardListView.getFirstVisiblePosition() > 0) {
                return Integer.MIN_VALUE;
            } else {
                View childAt = mCardListView.getChildAt(0);
                if (childAt != null) {
                    return childAt.getTop();
                }
            }
        }
        return 0;
    }
}
