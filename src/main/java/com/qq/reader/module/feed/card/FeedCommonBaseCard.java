/*
 * Base for feed cards that read a list of items from JSON and bind them to a card view, with
 * subclasses supplying the list key, item parser, minimum count and item rendering. parseData
 * reads the title and "more" link fields, runs the parseExtra hook, turns "excludeSup" into cover
 * tag flags, then fills the item list through parseItem and reports a change only when enough
 * items were parsed. After a successful parse, initRandomItem stores a set of item indexes in
 * showRandomIndexList for subclasses to render from. attachView later shows or hides the root
 * view, draws the title, hands the items to showItems, schedules the optional auto-refresh and
 * reports exposure statistics.
 */
package com.qq.reader.module.feed.card;

import android.text.TextUtils;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.card.ClassStatInfo;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.module.feed.subtab.FeedSubtabPage;
import com.qq.reader.module.feed.util.FeedStatusFlags;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FeedCommonBaseCard extends FeedBaseCard {
    private static final String JSON_KEY_TITLE_MORE_QURL = "qurl";
    private static final String JSON_KEY_TITLE_MORE_TEXT = "topDesc";
    private static final String JSON_KEY_TITLE_TEXT = "title";
    /**
     * Item indexes chosen by initRandomItem; subclasses read slot i from entry i, so it is only
     * filled once at least one item is parsed and random slots are needed.
     */
    protected int[] showRandomIndexList;
    protected String titleMoreQurl;
    protected String titleMoreStr;
    /**
     * Items counted toward the display count on top of the parsed list; each entry lowers the
     * number of random slots by one.
     */
    protected List<CardItem> fixedItemList = new ArrayList();
    /**
     * Posted on the root view by attachView when refreshLoopInterval returns zero or more, and
     * removed before each new post so only one is pending.
     */
    private Runnable autoRefreshRunnable = new Runnable() {
        public void run() {
        	FeedCommonBaseCard.this.refresh();
        }
    };
    protected int firstLevelStyle;
    protected int secondLevelStyle;

    protected abstract String getListName();

    protected abstract int getMinShowItemCount();

    protected abstract CardItem parseItem(int i, JSONObject jSONObject);

    protected abstract void itemsExposure();

    protected abstract void showItems(List<CardItem> list);

    protected boolean isRandomStartPos() {
        return true;
    }

    protected boolean isStatItemExposureOnAttach() {
        return true;
    }

    protected boolean isNeedShowDefault() {
        return false;
    }

    protected void showDefault() {
    }

    /**
     * Delay in milliseconds before the card refreshes itself; a negative value, the default, turns
     * the auto-refresh off.
     */
    protected long refreshLoopInterval(List<CardItem> list) {
        return -1;
    }

    protected void parseExtra(JSONObject json) {
    }

    public FeedCommonBaseCard(BaseNativePage bindPage, String cardId, int firstLevelStyle, int secondLevelStyle) {
        super(bindPage, cardId);
        this.firstLevelStyle = firstLevelStyle;
        this.secondLevelStyle = secondLevelStyle;
    }

    protected boolean parseData(JSONObject json) throws Exception {
        boolean needChange = false;
        // The subclass minimum becomes the display count; parseItemListData relies on it being set
        // before the list is read.
        mDispaly = getMinShowItemCount();
        titleMoreStr = json.optString("topDesc", null);
        titleMoreQurl = json.optString("qurl", null);
        mServerTitle = json.optString("title");
        mConfigTitle = getDefaultTitleStr();
        parseExtra(json);
        parseExcludeTag(json);
        // On success a display count of zero or less falls back to the whole list, e.g. 0 with 8
        // parsed items becomes 8.
        if (parseItemListData(json)) {
            if (mDispaly <= 0) {
                mDispaly = getItemList().size();
            }
            // Cards that do not start at a random position set the last random end to the final
            // index, e.g. 5 for 6 items.
            if (!isRandomStartPos()) {
                setmLastRandomEndPos(getItemList().size() - 1);
            }
            initRandomItem();
            needChange = true;
        } else {
            // With too few items the card still counts as changed if the subclass wants a default
            // view shown.
            needChange = isNeedShowDefault();
        }
        return needChange;
    }

    // Starts from all flags and clears every flag listed in "excludeSup".
    protected void parseExcludeTag(JSONObject json) {
        // Flags are built fresh on each parse; with no array or an empty one the stored cover type
        // is left as it was.
        int allFlags = FeedStatusFlags.allFlags;
        JSONArray excludeArray = json.optJSONArray("excludeSup");
        if (excludeArray != null) {
            int len = excludeArray.length();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    allFlags = FeedStatusFlags.removeFlag(allFlags, excludeArray.optInt(i));
                }
                setBookCoverType(allFlags);
            }
        }
    }

    /**
     * Returns the flags stored by parseExcludeTag, i.e. the tags left after "excludeSup" removed
     * some.
     */
    public int getCanShowTag() {
        return getBookCoverType();
    }

    /**
     * Clears the item list and refills it from the array named by getListName, returning true only
     * when the parsed count reaches mDispaly.
     */
    private boolean parseItemListData(JSONObject json) {
        boolean needChange = false;
        List<CardItem> list = getItemList();
        if (list != null) {
            list.clear();
            JSONArray jsonlist = json.optJSONArray(getListName());
            if (jsonlist != null) {
                int len = jsonlist.length();
                // Arrays shorter than the display count are skipped entirely, e.g. 2 entries when
                // 3 must be shown leaves the list empty.
                if (len > 0 && len >= mDispaly) {
                    for (int i = 0; i < len; i++) {
                        try {
                            JSONObject itemJson = jsonlist.getJSONObject(i);
                            CardItem item = parseItem(i, itemJson);
                            // parseItem may return null to drop an entry, which is why the count
                            // is checked again after the loop.
                            if (item != null) {
                                addItem(item);
                            }
                        } catch (JSONException e) {
                            // A malformed element stops parsing and reports no change, keeping the
                            // items added before it.
                            return needChange;
                        }
                    }
                    if (list.size() >= mDispaly) {
                        needChange = true;
                    }
                }
            }
        }
        return needChange;
    }

    public void attachView() {
        if (getCardRootView() != null) {
            boolean hasEnoughItems;
            List<CardItem> list = getItemList();
            // The card needs parsed plus fixed items to reach mDispaly and be above zero, e.g. 2
            // parsed and 0 fixed with mDispaly 3 hides it.
            if (list == null || list.size() + this.fixedItemList.size() < mDispaly
                    || list.size() + this.fixedItemList.size() <= 0) {
                hasEnoughItems = false;
            } else {
                hasEnoughItems = true;
            }
            if (hasEnoughItems) {
                getCardRootView().setVisibility(View.VISIBLE);
                showTitle();
                showItems(list);
                showExtra();
                // Removing first keeps repeated attaches from stacking several pending refreshes.
                getCardRootView().removeCallbacks(this.autoRefreshRunnable);
                long delay = refreshLoopInterval(list);
                if (delay >= 0) {
                    getCardRootView().postDelayed(this.autoRefreshRunnable, delay);
                }
                if (isStatItemExposureOnAttach()) {
                    cardExposure();
                    return;
                }
                // When exposure is not reported on attach, only the column exposure is sent, and
                // inside a feed subtab only while that page is visible.
                try {
                    if (getBindPage() instanceof FeedSubtabPage) {
                        if (((FeedSubtabPage) getBindPage()).isVisible()) {
                            statColumnExposure();
                            return;
                        }
                        return;
                    }
                    statColumnExposure();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            } else if (isNeedShowDefault()) {
                showDefault();
                return;
            } else {
                getCardRootView().setVisibility(View.GONE);
            }
        }
    }

    protected void showExtra() {
    }

    protected void showTitle() {
        // Does nothing when the layout has no title view; an empty display title hides the whole
        // title bar.
        final UnifyCardTitle cardTitle = (UnifyCardTitle) ViewHolderUtils.findCachedView(getCardRootView(), R.id.layout_card_title);
        if (cardTitle == null) {
            return;
        }
        if (TextUtils.isEmpty(mShowTitle)) {
            cardTitle.setVisibility(View.GONE);
            return;
        }
        cardTitle.setVisibility(View.VISIBLE);
        cardTitle.setTitle(mShowTitle);
        cardTitle.setRightPartVisibility(0);
        // The right-hand text comes from "topDesc" first, then from the more action's display
        // name; with neither, the right part is hidden (8 is View.GONE, 0 is View.VISIBLE).
        if (TextUtils.isEmpty(this.titleMoreStr)) {
            if (this.mMoreAction == null || TextUtils.isEmpty(this.mMoreAction.displayName)) {
                cardTitle.setRightPartVisibility(8);
                return;
            }
            cardTitle.setRightText(this.mMoreAction.displayName);
        } else {
            cardTitle.setRightText(this.titleMoreStr);
        }
        cardTitle.setRightIconClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    FeedCommonBaseCard.this.statItemClick(cardTitle.getRightTextValue(), "", "", -1);
                    // Uses the more action when there is no "topDesc" text or an action exists;
                    // otherwise opens the "qurl" link read in parseData.
                    if (TextUtils.isEmpty(FeedCommonBaseCard.this.titleMoreStr) || FeedCommonBaseCard.this.mMoreAction != null) {
                        FeedCommonBaseCard.this.mMoreAction.execute(FeedCommonBaseCard.this.getEvnetListener());
                    } else {
                        URLCenter.excuteURL(FeedCommonBaseCard.this.getEvnetListener().getFromActivity(), FeedCommonBaseCard.this.titleMoreQurl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                StatProxy.onClick(v);
            }
        });
    }

    protected String getDefaultTitleStr() {
        return null;
    }

    /**
     * Picks new random indexes after the parent refresh, so an auto-refresh shows a new selection.
     */
    public void refresh() {
        super.refresh();
        initRandomItem();
    }

    private void initRandomItem() {
        int randomCount = getRandomItemCount();
        // Does nothing when fixed items fill all slots or the list is empty, leaving
        // showRandomIndexList unchanged.
        if (randomCount > 0) {
            int size = getItemList().size();
            if (size != 0) {
                this.showRandomIndexList = getRandomListIndex(randomCount, size, false);
            }
        }
    }

    /**
     * Number of slots left for list items, e.g. mDispaly 4 with 1 fixed item gives 3.
     */
    private int getRandomItemCount() {
        return mDispaly - this.fixedItemList.size();
    }

    protected void analysisStatData(JSONObject json) {
        super.analysisStatData(json);
        String cid = json.optString("cid");
        // A non-empty "cid" replaces the stat info and column id; otherwise what the parent set
        // stays.
        if (!TextUtils.isEmpty(cid)) {
            this.mCardStatInfo = new ClassStatInfo(cid);
            setColumnId(cid);
        }
    }

    /**
     * Reports column and item exposure together; on a feed subtab page both are sent only while it
     * is visible.
     */
    public void cardExposure() {
        try {
            if (getBindPage() instanceof FeedSubtabPage) {
                FeedSubtabPage bindPage = (FeedSubtabPage) getBindPage();
                if (bindPage != null && bindPage.isVisible()) {
                    statColumnExposure();
                    itemsExposure();
                    return;
                }
                return;
            }
            statColumnExposure();
            itemsExposure();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
