/*
 * Builds the dynamic recommendation feed from locally stored data. A queued background task reads
 * banner and guess-like data from preferences and recommended items from a page-scoped cache,
 * turns them into cards and posts them to the fragment's handler. Message code 500000 carries the
 * first card list, code 1 carries the next raw page of cached items, and 500003 is posted from the
 * cache-empty, refresh-action, emptied-list and tab-click paths. Preferences are keyed by the
 * logged-in user id (empty when logged out) and the bundle's "KEY_JUMP_PAGEDID" value, and the
 * cache is keyed by that page id alone.
 */
package com.qq.reader.module.feed.subtab.dynamic;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.qq.reader.R;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderDBTask;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.feed.card.FeedBannerCard;
import com.qq.reader.module.feed.card.FeedRecommendGuessLikeCard;
import com.qq.reader.module.feed.card.FeedRecommendRefreshCard;
import com.qq.reader.module.feed.data.impl.FeedCardFactory;
import com.qq.reader.module.feed.subtab.recommend.model.RecommendFlowItem;
import com.qq.reader.module.feed.subtab.recommend.fragment.FeedRecommendFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedDynamicRecommendFragment extends FeedRecommendFragment {
    @Override
    protected void initViews() {
        super.initViews();
        mPullDownView.setmBannerPaddingTop(mTopPadding);
        mPullDownView.setBannerHeight(getResources().getDimensionPixelSize(R.dimen.common_banner_height));
    }

    @Override
    protected void getDataFromCache(final boolean isNeedForceLoad) {
        // Runs on the calling thread before the task is queued, so it checks cache validity before
        // isDealExpiredCacheData in the task can call updateCacheTime for the same user and page.
        resetEnterRecommendTime();
        ReaderDBTask task = new ReaderDBTask() {
            @Override
            public void run() {
                String userId = "";
                if (LoginManager.isLoggedIn()) {
                    LoginUser loginUser = LoginManager.getLoginState();
                    if (loginUser != null) {
                        userId = loginUser.getUserId();
                    }
                }
                // A stored flag of 1 forces a refresh; isDealExpiredCacheData below also writes 1
                // here when the cache is no longer valid.
                int isExpire = AppConfig.RecommendPrefs.getForceRefreshFlag(bundle.getString("KEY_JUMP_PAGEDID"));
                if (isExpire == 1) {
                    mIsNeedForceRefresh = true;
                }
                // When the cache is no longer valid this also blanks the stored guess-like data
                // and clears the page's cached items before either is read below.
                boolean isDataOverTime = isDealExpiredCacheData(userId, bundle.getString("KEY_JUMP_PAGEDID"));
                ArrayList<BaseCard> cardList = new ArrayList<BaseCard>();
                if (bundle != null) {
                    String bannerUrl = AppConfig.RecommendPrefs.getBannerImageUrl(userId, bundle.getString("KEY_JUMP_PAGEDID"));
                    String bannerJumpUrl = AppConfig.RecommendPrefs.getBannerJumpUrl(userId, bundle.getString("KEY_JUMP_PAGEDID"));
                    String bannerPageId = bundle.getString("KEY_JUMP_PAGEDID");
                    try {
                        JSONArray adListArray = new JSONArray();
                        // Without an image URL the ad list stays empty, but the banner card is
                        // still built and added.
                        if (!TextUtils.isEmpty(bannerUrl)) {
                            JSONObject adJsonObject = new JSONObject();
                            adJsonObject.put("imageUrl", bannerUrl);
                            adJsonObject.put("url", bannerJumpUrl);

                            JSONObject statParams = new JSONObject();
                            statParams.put("dataType", "aid");
                            statParams.put("origin", bannerPageId);
                            statParams.put("dynamicPositionId", "103964");
                            adJsonObject.put("stat_params", statParams);
                            adListArray.put(adJsonObject);
                        }

                        JSONObject bannerJsonObject = new JSONObject().put("adList", adListArray);

                        BaseCard bannerCard = new FeedBannerCard(mHoldPage);
                        bannerCard.fillData(bannerJsonObject);
                        bannerCard.setEventListener(FeedDynamicRecommendFragment.this);
                        cardList.add(bannerCard);

                        String guessLikeData = AppConfig.RecommendPrefs.getGuessLikeData(userId, bundle.getString("KEY_JUMP_PAGEDID"));
                        if (!TextUtils.isEmpty(guessLikeData)) { //如果有guesslike数据，则展示guesslike
                            JSONObject guessLikeJsonObject = new JSONObject(guessLikeData);
                            FeedRecommendGuessLikeCard guessLikeCard = new FeedRecommendGuessLikeCard(mHoldPage, "GUESS_LIKE_COMMON");
                            guessLikeCard.fillData(guessLikeJsonObject);
                            guessLikeCard.setEventListener(FeedDynamicRecommendFragment.this);
                            // The banner card is dropped, so a guess-like card replaces the banner
                            // rather than sitting beside it.
                            cardList.clear();
                            cardList.add(guessLikeCard);
                            ArrayList<JSONObject> mGuessLikeList = guessLikeCard.getGuessLikeJsonObjectList();
                            // Fewer than three guess-like entries sets mIsNeedRefresh; a null list
                            // does not.
                            if (mGuessLikeList != null && mGuessLikeList.size() < 3) {
                                mIsNeedRefresh = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                DynamicRecommendCache dbHandler = DynamicRecommendCache.getInstance2();
                // Loads the first page of at most 10 items, with flag true and an empty anchor id,
                // unlike loadMore, which passes false and the last card's id.
                ArrayList<RecommendFlowItem> flowItems = dbHandler.loadRecommendList(bundle.getString("KEY_JUMP_PAGEDID"), true, "", 10);
                if (null != flowItems && flowItems.size() > 0) {
                    for (int i = 0; i < flowItems.size(); i ++) {
                        JSONObject itemJsonObject = null;
                        try {
                            // If an item's JSON cannot be parsed, null goes to the factory; any
                            // null card it returns is skipped.
                            itemJsonObject = new JSONObject(flowItems.get(i).getJsonData());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        BaseCard itemCard = FeedCardFactory.createCard(mHoldPage, itemJsonObject);
                        if (itemCard == null) {
                            continue;
                        }
                        itemCard.setEventListener(FeedDynamicRecommendFragment.this);
                        cardList.add(itemCard);
                        // Each item card is also registered with the controller; onLogin clears it
                        // and the remove action takes cards out of it.
                        mFeedRecommendController.addCard(itemCard);
                    }
                    // The card list is posted only when the cache returned items; banner or
                    // guess-like cards alone are never posted on their own.
                    Message rmsg = Message.obtain();
                    rmsg.obj = cardList;
                    rmsg.what = 500000;
                    if (null != mHandler) {
                        mHandler.sendMessage(rmsg);
                    }
                } else if (isNeedForceLoad || isDataOverTime) {
                    Message msg = Message.obtain();
                    msg.what = 500003;
                    if (null != mHandler) {
                        mHandler.sendMessage(msg);
                    }
                }
            }
        };
        TaskScheduler.getInstance().addTask(task);
    }

    @Override
    protected void loadMore() {
        // The next page is anchored on the id of the page's last card; with no cards nothing is
        // loaded.
        final List<BaseCard> bca = mHoldPage.getCards();

        if (null != bca && bca.size() > 0 ) {
            final BaseCard lastItemCard = bca.get(bca.size() - 1);

            if (null != lastItemCard) {
                ReaderDBTask task = new ReaderDBTask() {
                    @Override
                    public void run() {
                        DynamicRecommendCache dbHandler = DynamicRecommendCache.getInstance2();
                        ArrayList<RecommendFlowItem> cards = dbHandler.loadRecommendList(bundle.getString("KEY_JUMP_PAGEDID"), false, lastItemCard.getCardId(), 10);
                        Message rmsg = Message.obtain();
                        // Unlike the first page, the raw RecommendFlowItem list, possibly null or
                        // empty, is posted without being turned into cards.
                        rmsg.obj = cards;
                        rmsg.what = 1;
                        if (null != mHandler) {
                            mHandler.sendMessage(rmsg);
                        }
                    }
                };

                TaskScheduler.getInstance().addTask(task);
            }
        }
    }

    @Override
    public void doFunction(final Bundle bundle) {
        String action = bundle.getString("KEY_ACTION");

        if (!TextUtils.isEmpty(action)) {
            if (action.equals("action_feed_recommend_refresh")) {
                Message msg = Message.obtain();
                msg.what = 500003;
                if (null != mHandler) {
                    mHandler.sendMessage(msg);
                }
            } else if (action.equals("action_feed_recommend_info_flow_remove")) {
                // The first card whose id equals bid is removed from both the page and the
                // controller, and the cached row is deleted later on a background task.
                final String bid = bundle.getString("bid");

                if (null != mHoldPage && null != mHoldPage.getCards()) {
                    List<BaseCard> baseCardList = mHoldPage.getCards();

                    for (int i = 0; i < baseCardList.size(); i ++) {
                        if (bid.equals(baseCardList.get(i).getCardId())) {
                            mHoldPage.getCards().remove(i);
                            mFeedRecommendController.removeCard(bid);
                            break;
                        }
                    }

                    ReaderDBTask task = new ReaderDBTask() {
                        @Override
                        public void run() {
                            super.run();
                            DynamicRecommendCache dbHandler = DynamicRecommendCache.getInstance2();
                            dbHandler.removeItem(FeedDynamicRecommendFragment.this.bundle.getString("KEY_JUMP_PAGEDID"), bid);
                        }
                    };
                    TaskScheduler.getInstance().addTask(task);

                    // After the removal, a refresh card at index 1 or at the end is dropped. For
                    // example [banner, refresh, item, refresh] with the item removed becomes
                    // [banner, refresh, refresh]; both checks match, and after removing index 1
                    // the footer is removed by reference, leaving [banner].
                    List<BaseCard> list = mHoldPage.getCards();

                    if (list.size() > 1) {
                        int listSize = list.size();
                        BaseCard headerCard = list.get(1);
                        BaseCard footerCard = list.get(listSize - 1);

                        if (headerCard instanceof FeedRecommendRefreshCard) {
                            list.remove(1);
                        }

                        if (footerCard instanceof FeedRecommendRefreshCard) {
                            // remove by reference: the header removal may have shifted or already removed it
                            list.remove(footerCard);
                        }
                    } else {
                        Message msg = Message.obtain();
                        msg.what = 500003;
                        if (null != mHandler) {
                            mHandler.sendMessageDelayed(msg, 500);
                        }
                    }

                    // The adapter is reattached when it reports a needed reset or the list view
                    // has no adapter yet; otherwise only a data-changed notice is sent.
                    mAdapter.setPage(mHoldPage);
                    if (mAdapter.needReset() || null == mCardListView.getAdapter()) {
                        mCardListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            } else if (action.equals("action_feed_recommend_guess_like_remove")) {
                mIsGuessLikeRemove = true;
            }
        }
        // Checked for every bundle, whatever the action; getInt yields 0 when the key is absent,
        // which matches no case.
        int type = bundle.getInt("function_type");

        switch (type) {
            case 17:
                String url = bundle.getString("switch_banner_image_url");
                boolean isUpdate = bundle.getBoolean("switch_banner_update_immediately");
                // Case 17 sets one background image URL, 18 a list of URLs, and 19 a plain
                // background color.
                mPullDownView.setBackground(url, 1, isUpdate);
                break;

            case 18:
                ArrayList<String> urlList = bundle.getStringArrayList("switch_banner_image_url_list");
                mPullDownView.setBackgroundUrls(urlList);
                break;

            case 19:
                mPullDownView.setBackground(getResources().getColor(R.color.feed_dynamic_recommend_swipeRefreshView_background));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The trim runs after the fragment is destroyed and reads the page id from bundle when the
        // task executes.
        ReaderDBTask task = new ReaderDBTask() {
            @Override
            public void run() {
                DynamicRecommendCache dbHandler = DynamicRecommendCache.getInstance2();
                dbHandler.trimCache(bundle.getString("KEY_JUMP_PAGEDID"));
            }
        };
        TaskScheduler.getInstance().addTask(task);
        // Drops any pending exposure messages so none run after destroy.
        if (null != mChangeExposeHandler) {
            mChangeExposeHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onFeedTabClick(String pageId) {
        // An empty page id is ignored; any other id requests a refresh.
        if (!TextUtils.isEmpty(pageId)) {
            Message msg = Message.obtain();
            msg.what = 500003;
            if (null != mHandler) {
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     *   登录成功
     */
    @Override
    public void onLogin() {
        // Cards and controller state from the previous account are cleared before a forced reload;
        // preference keys now use the new user id.
        clearData();
        mFeedRecommendController.clear();
        getDataFromCache(true);
    }

    /**
     *   是否需要刷新
     *   1、如果需要刷新，清空缓存
     *   2、重置为新的缓存时间
     *
     * @param userId  当前账号的唯一标识
     * @param pageId  推荐页的id
     */
    private boolean isDealExpiredCacheData(String userId, String pageId) {
        // Returns false when the cache is still valid. Otherwise it sets the force-refresh flag
        // and mIsNeedForceRefresh, blanks the stored guess-like data, clears the page's cached
        // items, updates the cache time, and returns true.
        boolean isDataOverTime = true;
        if (AppConfig.RecommendPrefs.isCacheValid(userId, pageId)) {
            return false;
        } else {
            AppConfig.RecommendPrefs.setForceRefreshFlag(pageId, 1);
            mIsNeedForceRefresh = true;
            AppConfig.RecommendPrefs.setGuessLikeData(userId, pageId, "");
            DynamicRecommendCache dbHandler = DynamicRecommendCache.getInstance2();
            dbHandler.clearCache(pageId);
            AppConfig.RecommendPrefs.updateCacheTime(userId, pageId);
        }
        return isDataOverTime;
    }

    /**
     * The enter time is written only when the cache for this user and page is not valid; the user
     * id is empty when logged out or when the login state is null.
     */
    private void resetEnterRecommendTime() {
        String userId = "";
        if (LoginManager.isLoggedIn()) {
            LoginUser loginUser = LoginManager.getLoginState();
            if (loginUser != null)
                userId = loginUser.getUserId();
        }

        if (!AppConfig.RecommendPrefs.isCacheValid(userId, bundle.getString("KEY_JUMP_PAGEDID"))) {
            AppConfig.RecommendPrefs.setEnterRecommendTime(System.currentTimeMillis());
        }
    }
}
