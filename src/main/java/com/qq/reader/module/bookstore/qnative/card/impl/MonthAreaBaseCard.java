/*
 * Turns one server JSON card into a list of CardItems, picks which of them to show, and drives
 * rendering and statistics for month-area bookstore cards. parseData resets mDispaly from
 * getMinItemCount, removes the excluded tag flags and fills the item list through the subclass's
 * parseBookItem. Only if that succeeds does it read the settings for the header's right-hand
 * button. attachView then draws the title, the items (subclass showBook) and that button, and
 * fires exposure stats. showRandomIndexList and mDispaly are shared by parsing, refresh and the
 * "换一换" button. The stat methods read displayBookItemList, which this class never fills itself,
 * and every exposure depends on the bound MonthPage's getBannerScrolling().
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.stat.newstat.card.ClassStatInfo;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.MonthPage;
import com.qq.reader.module.feed.util.FeedStatusFlags;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class MonthAreaBaseCard extends BaseCard {

    private static final int DEFAULT_NO_DIVIDER_INDEX = 2;
    private static final String JSON_KEY_TITLE = "title";
    private static final String JSON_KEY_BOOK_LIST = "bookList";
    /**
     * Default minimum item count, returned by getMinItemCount and copied into mDispaly at the
     * start of each parse.
     */
    protected static final int DEFAULT_SHOW_BOOK_COUNT = 3;
    private int paddingBottom = 0;
    /**
     * Result of getRandomListIndex(mDispaly, count, ...), rebuilt when parsing chooses to shuffle
     * and on every refresh(); otherwise it keeps its previous value.
     */
    protected int showRandomIndexList[];
    /**
     * Items currently on screen, as read by the exposure and click stats; each of those stats
     * skips its list work unless this holds at least mDispaly entries.
     */
    protected List<BookItem> displayBookItemList = new ArrayList<>();
    private String moreText;
    private String moreQurl;
    /**
     * Header right-part mode from "topShowMore" (default 1): 1 is a "更多" link, 2 is the "换一换"
     * reshuffle, 3 is a jump with optional custom text, and any other value hides the part.
     * bottomExposure uses the same codes.
     */
    private int moreType;
    /**
     * 算法落地 曝光点击统计 后台返回算法
     */
    protected boolean isAlgorithmCard = false;//算法卡统计
    /**
     * Column id from "mcid", sent as "origin" in the RDM stats; it is -1 before the first
     * successful parse and 0 if the key is absent.
     */
    private int columnType = -1;//栏目id

    /*可展示的标签*/
    private int canShowTag = FeedStatusFlags.allFlags;
    /*是否是页面最后一张卡*/
    private boolean isLastCard;


    public MonthAreaBaseCard(BaseNativePage bindPage, String cardId) {
        super(bindPage, cardId);
    }

    @Override
    public void attachView() {
        // Bottom padding is set before the item-count check, so a card without enough items still
        // gets it. Only the last card, on a page with bottom padding enabled, gets
        // MonthPage.PADDING_BOTTOM.
        int paddingBottom = ((MonthPage) getBindPage()).getBottomPaddingEnabled() && isLastCard ? MonthPage.PADDING_BOTTOM : 0;
        setPaddingBottom(paddingBottom);
        List<CardItem> itemList = getItemList();
        // Nothing is drawn and no exposure is reported when the list is missing or shorter than
        // mDispaly.
        if (itemList == null || itemList.size() < mDispaly) {
            return;
        }

        initTitle();

        showBook();

        initBottom();

        // Exposure runs last so the stats read the display list that showBook has just prepared.
        cardExposure();

    }


    /**
     * Binds the selected items into the card's views; the "换一换" click calls it again after
     * refresh().
     */
    protected abstract void showBook();

    /**
     * 解析每本书对象
     *
     * @param jsonItem json对象
     */
    protected abstract CardItem parseBookItem(JSONObject jsonItem);


    /**
     * The title view is found by getTitleLayoutId() and cast to UnifyCardTitle, so that id must
     * point to a UnifyCardTitle in the card layout.
     */
    protected void initBottom() {
        final UnifyCardTitle title = (UnifyCardTitle) ViewHolderUtils.findCachedView(getCardRootView(), getTitleLayoutId());
        switch (moreType) {
            case 1:
                title.setRightPartVisibility(View.VISIBLE);
                title.setRightText("更多");
                title.setRightIconLookMore();
                title.setRightIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Reports "more" and then opens moreQurl. Any exception while opening,
                            // including one from a null event listener, is printed and swallowed,
                            // so StatProxy.onClick still runs.
                            statItemClick("more", null, -1);
                            String qurl = moreQurl;
                            URLCenter.excuteURL(getEvnetListener().getFromActivity(), qurl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        StatProxy.onClick(v);
                    }
                });
                break;
            case 2:
                // The reshuffle button appears only when there are more items than slots. With 5
                // items and mDispaly 3 it shows "换一换"; with exactly 3 it is hidden because there
                // is nothing to swap in.
                if (getItemList().size() <= mDispaly) {
                    title.setRightPartVisibility(View.GONE);
                } else {
                    title.setRightPartVisibility(View.VISIBLE);
                    title.setRightIconRefresh();
                    title.setRightText("换一换");
                    title.setRightIconClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            statItemClick("exchange", null, -1);
                            // refresh() picks a new index set first; showBook then rebinds the
                            // views and cardExposure reports the newly shown items.
                            refresh();
                            showBook();
                            cardExposure();
                            StatProxy.onClick(v);
                        }
                    });
                }
                break;
            case 3:
                title.setRightPartVisibility(View.VISIBLE);
                // An empty or absent "bottomDesc" keeps whatever text the title layout already
                // has.
                if (!TextUtils.isEmpty(moreText)) {
                    title.setRightText(moreText);
                }
                title.setRightIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String qurl = moreQurl;
                            statItemClick("jump", null, -1);
                            URLCenter.excuteURL(getEvnetListener().getFromActivity(), qurl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        StatProxy.onClick(v);
                    }
                });
                break;
            default:
                title.setRightPartVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // Reset on every parse so the minimum-count check in parseBookData uses the subclass's
        // value.
        mDispaly = getMinItemCount();
        // The excluded tags are applied even when the book data later fails to parse.
        parseExcludeTag(jsonObject);
        boolean isSuccess = false;
        if (parseBookData(jsonObject)) {
            isSuccess = true;
            // These header settings are read only after a successful book parse; on failure they
            // keep their previous values. moreText and moreQurl are null when their keys are
            // missing.
            moreText = jsonObject.optString("bottomDesc", null);
            moreQurl = jsonObject.optString("topQurl", null);
            moreType = jsonObject.optInt("topShowMore", 1);
            // True only when "algType" is exactly 1; any other value, or a missing key, gives a
            // normal card.
            isAlgorithmCard = jsonObject.optInt("algType", 0) == 1 ? true : false;
            columnType = jsonObject.optInt("mcid");
            setColumnId(jsonObject.optString("cid"));
        }
        return isSuccess;
    }

    /**
     * Starts again from all flags on every call and removes each value listed in "excludeSup". A
     * missing or empty array leaves every flag set.
     */
    protected void parseExcludeTag(JSONObject jsonObject) {
        canShowTag = FeedStatusFlags.allFlags;
        JSONArray jsonArray = jsonObject.optJSONArray("excludeSup");
        if (jsonArray != null) {

            final int size = jsonArray.length();
            if (size <= 0) {

                return;
            }
            for (int i = 0; i < size; ++i) {

                int excludeFlag = jsonArray.optInt(i);
                canShowTag = FeedStatusFlags.removeFlag(canShowTag, excludeFlag);
            }
        }

    }

    /**
     * Clears the item list before anything else, so a failed parse leaves it empty. Returns false
     * when the list is null, the array is missing, or it has fewer entries than mDispaly; for
     * example, 2 books with mDispaly 3 fails. getJSONObject throws if an element is not an object,
     * and that exception leaves parseData.
     */
    private boolean parseBookData(JSONObject jsonObject) throws Exception {
        List<CardItem> itemList = getItemList();
        if (itemList == null) {
            return false;
        }
        itemList.clear();
        // The server title is stored before the list checks, so it updates even when parsing then
        // fails; optString gives "" if the key is missing.
        mServerTitle = jsonObject.optString(JSON_KEY_TITLE);
        JSONArray bookList = jsonObject.optJSONArray(getListName());
        if (bookList == null) {
            return false;
        }

        int showBookCount = bookList.length();
        if (showBookCount <= 0 || showBookCount < mDispaly) {
            return false;
        }
        boolean algorithmCard = jsonObject.optInt("algType", 0) == 1;
        //解析数据
        for (int i = 0; i < showBookCount; i++) {
            JSONObject jo = bookList.getJSONObject(i);
            CardItem bookItem = parseBookItem(jo);
            // For algorithm cards, the item's existing stat string is parsed as a JSON object and
            // then given ext_info_id and itemid (both the book id), alg, and origin (the card's
            // "cid"). If that string is not valid JSON the constructor throws and the whole parse
            // fails.
            if (algorithmCard && bookItem instanceof BookItem && !TextUtils.isEmpty(bookItem.getAlg())) {
                String statParam = bookItem.mStatParamString;
                JSONObject statParamJsonObj = new JSONObject(statParam);
                statParamJsonObj.put("ext_info_id", ((BookItem) bookItem).getBookId());
                statParamJsonObj.put("itemid", ((BookItem) bookItem).getBookId());
                statParamJsonObj.put("alg", bookItem.getAlg());
                statParamJsonObj.put("origin", jsonObject.optString("cid"));
                bookItem.mStatParamString = statParamJsonObj.toString();
            }
            addItem(bookItem);
        }

        /**
         * 控制是否随机
         * 1.换一换 刷新重新随机
         * 2.来自网络或者缓存
         */
        boolean fromCache = jsonObject.optBoolean("data_from_cache", false);
        // With page arguments, the card shuffles only when the page has no fixed book ids and the
        // data did not come from cache. For example, SECONDARY_PAGE_EXTRA_KEY_HAS_FIX_BIDS true
        // keeps the previous order. Without arguments the card always shuffles.
        Bundle bundle = getBindPage().getArguments();
        if (bundle != null) {
            boolean fixIDs = bundle.getBoolean("SECONDARY_PAGE_EXTRA_KEY_HAS_FIX_BIDS", false);
            if (!fixIDs && !fromCache) {
                initRandomItem(true);
            }
        } else {
            initRandomItem(true);
        }

        return true;
    }


    @Override
    public void refresh() {
        // 移动端刷新排序
        initRandomItem(false);
    }

    /**
     * Does nothing on an empty list. Otherwise it lowers mDispaly to the item count when needed (2
     * items with mDispaly 3 makes mDispaly 2) and then asks for mDispaly indices out of count. The
     * reset flag is true only when the caller allows it and isExpired() holds; refresh() passes
     * false.
     */
    private void initRandomItem(boolean resetOnExpired) {
        int count = getItemList().size();
        if (count == 0) {
            return;
        }
        if (count < mDispaly) {
            mDispaly = count;
        }
        showRandomIndexList = getRandomListIndex(mDispaly, count, resetOnExpired && isExpired());
    }


    protected void initTitle() {
        UnifyCardTitle unifyCardTitle = ViewHolderUtils.findCachedView(getCardRootView(), getTitleLayoutId());
        unifyCardTitle.setTitle(mShowTitle);
    }

    protected int getTitleLayoutId() {
        return R.id.card_title;
    }


    /**
     * The null check lets layouts that lack the divider id skip this step.
     */
    private void initDivider() {
        View divider = ViewHolderUtils.findCachedView(getCardRootView(), R.id.localstore_adv_divider);
        if (divider != null) {
            //根据 bindPage 的showIndex调整分割线的显隐
            //当showIndex == 2的时候，隐藏分割线
            if (mShowIndexOnPage == DEFAULT_NO_DIVIDER_INDEX) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }
    }


    //  {"bookList":[book1,book2,book3],"title":""}
    protected String getListName() {
        return JSON_KEY_BOOK_LIST;
    }

    //对于3 BookList 最小需要3本书
    protected int getMinItemCount() {
        return DEFAULT_SHOW_BOOK_COUNT;
    }


    /**
     * Per-item exposure, called by cardExposure after the card-level stats.
     */
    protected abstract void itemExposure();

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    @Override
    public void cardExposure() {
        // Passing false means only the page's banner-scrolling flag is checked, not where the view
        // sits on screen; the four stats then run in this order.
        if (isVisibleToUser(false)) {
            normalExposureStat();
            algorithmExposureStat();
            itemExposure();
            bottomExposure();
        }
    }

    /**
     * Always false while the MonthPage reports no banner scrolling. With checkVisibility true, the
     * root view must also have a parent, and getGlobalVisibleRect must find some part of it on
     * screen.
     */
    protected boolean isVisibleToUser(boolean checkVisibility) {
        if (!((MonthPage) getBindPage()).getBannerScrolling()) {
            return false;
        }
        if (!checkVisibility) {
            return true;
        }
        View view = getCardRootView();
        if (view == null) {
            return false;
        }
        if ((View) view.getParent() == null) {
            return false;
        }
        Rect r = new Rect();
        return view.getGlobalVisibleRect(r);
    }


    /**
     * 算法卡的曝光数据统计
     */
    protected void algorithmExposureStat() {
        // Builds one "bid:1|alg|" entry, joined by commas, for each of the first mDispaly items
        // that has an alg. Books 11 (alg a) and 12 (alg b) give "11:1|a|,12:1|b|". Items without
        // alg are skipped, and nothing is sent if none qualify.
        if (isAlgorithmCard && displayBookItemList != null && displayBookItemList.size() >= mDispaly) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mDispaly; i++) {
                BookItem bookItem = displayBookItemList.get(i);
                if (bookItem == null || TextUtils.isEmpty(bookItem.getAlg())) {
                    continue;
                }
                long bid = bookItem.getBookId();
                String alg = bookItem.getAlg();
                if (sb.length() == 0) {
                    sb.append(bid).append(":").append(1).append("|").append(alg).append("|");
                } else {
                    sb.append(",").append(bid).append(":").append(1).append("|").append(alg).append("|");
                }
            }
            String content = sb.toString();
            if (!TextUtils.isEmpty(content)) {
                //曝光日志
                HashMap<String, String> map = new HashMap<String, String>(1);
                map.put("event_feed_exposure", content);
                StatisticsManager.getInstance().reportEvent("event_feed_exposure", map);
            }
        }
    }

    /**
     * 算法卡 item单个点击数据统计
     *
     * @param pos
     */
    protected void algorithmClickStat(int pos) {
        // Sends a single "bookId|alg|position|" entry, such as "11|a|0|" for book 11 with alg a at
        // position 0, and only when that item has an alg.
        if (isAlgorithmCard && displayBookItemList != null && displayBookItemList.size() >= mDispaly && pos < displayBookItemList.size()) {
            BookItem bookItem = displayBookItemList.get(pos);
            if (bookItem == null || TextUtils.isEmpty(bookItem.getAlg())) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            //如:bookId|alg|position|
            sb.append(bookItem.getBookId()).append("|").append(bookItem.getAlg()).append("|").append(pos).append("|");
            //点击日志
            HashMap<String, String> map4CLick = new HashMap<String, String>(1);
            map4CLick.put("event_feed_click", sb.toString());
            StatisticsManager.getInstance().reportEvent("event_feed_click", map4CLick);
        }
    }


    /**
     * 常规卡统计
     */
    protected void normalExposureStat() {
        // "bid" lists the ids of every displayed item, not just the first mDispaly; for example,
        // "11,12,13". The key is left out when the list is shorter than mDispaly, but the event is
        // still sent, followed by the column exposure.
        HashMap<String, String> mKeyValueMap = new HashMap(3);
        mKeyValueMap.put("origin", "" + columnType);//栏目类型
        mKeyValueMap.put("origin2", getPrefer());//偏好
        if (displayBookItemList != null && displayBookItemList.size() >= mDispaly) {
            StringBuilder sb = new StringBuilder();
            int bcount = displayBookItemList.size();
            for (int j = 0; j < bcount; j++) {
                if (j > 0)     //拼接书籍序列
                    sb.append(",");
                sb.append(String.valueOf(displayBookItemList.get(j).getBookId()));
            }
            mKeyValueMap.put("bid", sb.toString());
        }
        RDM.stat("event_Z626", mKeyValueMap, ReaderApplication.getApplicationImp());

        statColumnExposure();

    }

    /**
     * The RDM click event is always sent. The "bid" key and statItemClick are added only when pos
     * falls inside a long-enough display list and the item there is non-null.
     */
    protected void normalClickStat(int pos) {
        HashMap<String, String> mKeyValueMap = new HashMap(3);
        mKeyValueMap.put("origin", "" + columnType);//栏目类型
        mKeyValueMap.put("origin2", getPrefer());//偏好
        if (displayBookItemList != null && displayBookItemList.size() >= mDispaly && pos < displayBookItemList.size()) {
            BookItem bookItem = displayBookItemList.get(pos);
            if (bookItem != null) {
                mKeyValueMap.put("bid", "" + bookItem.getBookId());
                statItemClick("bid", String.valueOf(bookItem.getBookId()), pos);
            }
        }
        RDM.stat("event_Z627", mKeyValueMap, ReaderApplication.getApplicationImp());

    }


    /**
     * "homepage_boy" maps to "0" and "homepage_girl" to "1"; every other action tag, including
     * "homepage_pub" and null, maps to "2".
     */
    private String getPrefer() {
        String prefer = ((MonthPage) getBindPage()).getActionTag();// String prefer actionTag/落地页面类型  0：男频， 1：女频， 2：潮流文化
        if ("homepage_boy".equals(prefer))
            return "0";
        else if ("homepage_girl".equals(prefer))
            return "1";
        else if ("homepage_pub".equals(prefer))
            return "2";
        else
            return "2";
    }

    /**
     * Read by attachView to decide the bottom padding, so it must be set before the card is
     * attached.
     */
    public void setLastCard(boolean lastCard) {
        isLastCard = lastCard;
    }

    @Override
    protected void analysisStatData(JSONObject jsonObject) {
        super.analysisStatData(jsonObject);
        try {
            // Replaces the stat info set up by the superclass with one keyed on the card's "cid";
            // a failure is printed and the superclass result is kept.
            mCardStatInfo = new ClassStatInfo(jsonObject.optString("cid"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tag flags left after excludeSup is applied; they are only meaningful after parseData has
     * run.
     */
    public final int getCanShowTag() {
        return this.canShowTag;
    }


    /**
     * Reports the same codes initBottom uses. For code 2 it reports "exchange" without the
     * item-count check initBottom applies.
     */
    private void bottomExposure() {
        switch (moreType) {
            case 1:
                statItemExposure("more", null, -1);
                break;
            case 2:
                statItemExposure("exchange", null, -1);
                break;
            case 3:
                statItemExposure("jump", null, -1);
                break;
            default:
                break;
        }
    }

}
