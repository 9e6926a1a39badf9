/*
 * Shows three books in one horizontal row, with a title bar whose right-side action depends on the
 * card type and the user's monthly membership. parseData fills the item list with BookItem2
 * entries and may draw a random set of indices into mRefreshIndex. attachView then shows or hides
 * the card, sets the divider, title and more action, and binds the chosen books through showItems.
 * refresh draws a new set from the books not shown and rebinds. doMoreClick sends the more action
 * to the event listener's function 3, to a URL tagged with a pay source, or to the base card.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.card.model.ListCard;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.BookItem2;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.secondpage.url.SecondPageUtils;
import com.qq.reader.module.feed.card.view.FeedHor3BookItemView;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Books3C1RCard extends SecondPageBaseCard {

    /**
     * View ids of the three book slots in the row layout; showItems picks slot i % 3, so a display
     * count above three would rebind the same slots.
     */
    private int[] layoutBookIdArray = new int[]{R.id.layout_book_1, R.id.layout_book_2, R.id.layout_book_3};

    /**
     * 包月会员标记，0：非会员
     */
    protected int isMonthVip;

    /**
     * Indices into the item list of the books now shown, null until the first random draw;
     * showItems uses it only when its length equals mDispaly, and otherwise falls back to the bids
     * order.
     */
    protected int[] mRefreshIndex;

    /**
     * Set in showItems from SecondPageUtils.areAllItemsValid over the shown books, and read by
     * doMoreClick to decide whether the category type is added to the more URL.
     */
    private boolean isDiscount;

    public Books3C1RCard(BaseNativePage bindPage, String dType) {
        super(bindPage, dType);
        setCategoryType(1);

    }

    protected String mPushName;

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_hor_3;
    }


    @Override
    public void attachView() {
        List<CardItem> mItems = getItemList();
        // The card binds only when at least mDispaly items exist, because showItems reads that
        // many entries; with fewer the whole card is hidden and no statistics are sent.
        if (mItems.size() >= mDispaly) {
            getCardRootView().setVisibility(View.VISIBLE);
            // Stamps mDis with the current time each time the card is bound.
            mDis = System.currentTimeMillis();

            statColumnExposure();

            showDivider();
            setTitleView();
            setMoreView();
            showItems(mItems);
        } else {
            getCardRootView().setVisibility(View.GONE);
        }
    }


    private void showDivider() {
        try {
            // A full-width gray divider follows an EntranceOneCard, and every other previous card
            // gets the short divider; the two views are always toggled as a pair.
            if (EntranceOneCard.class.getSimpleName().equals(getLastCardName())) {
                View divider = ViewHolderUtils.findCachedView(getCardRootView(), R.id.vs_gray_divider);
                divider.setVisibility(View.VISIBLE);
                View shortDivider = ViewHolderUtils.findCachedView(getCardRootView(), R.id.layout_card_divider);
                shortDivider.setVisibility(View.GONE);
            } else {
                View divider = ViewHolderUtils.findCachedView(getCardRootView(), R.id.vs_gray_divider);
                divider.setVisibility(View.GONE);
                View shortDivider = ViewHolderUtils.findCachedView(getCardRootView(), R.id.layout_card_divider);
                shortDivider.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any failure while looking up the views is printed and ignored, leaving both dividers
            // as they were.
            e.printStackTrace();
        }
    }


    /**
     * In the type "21" card the right side of the title depends on isMonthVip: a non-member gets
     * the open-membership text in style 9, a member gets the swap action only when there are more
     * than three books to rotate, and with three or fewer the right part is hidden. Other card
     * types reset the style to 0 and use the base handling.
     */
    @Override
    protected void setMoreView(String text) {
        boolean showMore = true;
        UnifyCardTitle mCardTitle = getCardTitle();
        if (mCardTitle != null) {
            if (isVipFreeCard()) {
                if (isMonthVip == 0) {
                    text = "开通会员";
                    mCardTitle.setStyle(9);
                } else {
                    if (getItemListSize() > 3) {
                        text = "换一换";
                        mCardTitle.setStyle(0);
                        mCardTitle.setRightIconRefresh();
                    } else {
                        showMore = false;
                    }

                }


                if (showMore) {
                    mCardTitle.setRightPartVisibility(View.VISIBLE);
                    mCardTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // isMonthVip is read when the click happens, so a value set by a later
                            // parseData decides between doMoreClick and refresh.
                            if (isMonthVip == 0) {
                                doMoreClick();
                            } else {
                                refresh();
                            }
                            StatProxy.onClick(v);
                        }
                    });
                    mCardTitle.setRightText(text);
                } else {
                    mCardTitle.setRightPartVisibility(View.GONE);
                }

            } else {
                mCardTitle.setStyle(0);
                super.setMoreView(text);
            }
        }
    }

    /**
     * Picks the books to show, either the drawn indices or the item list reordered by the page's
     * bids argument, then binds each to its slot with click and exposure statistics.
     */
    private void showItems(final List<CardItem> mItems) {
        List<BookItem> mRealBookList = new ArrayList<BookItem>();
        if (mRefreshIndex != null && mDispaly == mRefreshIndex.length) {
            for (int i = 0; i < mDispaly; i++) {
                mRealBookList.add((BookItem) mItems.get(mRefreshIndex[i]));
            }
        } else {
            Bundle bundle = getBindPage().getArguments();

            List<CardItem> list = new ArrayList<CardItem>(mItems);
            if (bundle != null) {
                String bids = bundle.getString("bids");
                if (!TextUtils.isEmpty(bids)) {
                    // Each id found moves to the position of its index in bids, working on a copy
                    // so mItems keeps its order. E.g. items [a,b,c,d] with bids "d,b" gives
                    // [d,a,b,c], then [d,b,a,c]. Ids not in the list are skipped but still use up
                    // a position; a position past the end puts the book last.
                    String[] idBids = bids.split(",");
                    for (int i = 0; i < idBids.length; i++) {
                        for (int j = 0; j < mItems.size(); j++) {
                            BookItem bookItem = (BookItem) mItems.get(j);
                            if (idBids[i].equals(bookItem.getBookId() + "")) {

                                list.remove(bookItem);
                                list.add(Math.min(i, list.size()), bookItem);
                                break;
                            }
                        }

                    }
                }
            }

            // Takes the first mDispaly entries of the reordered copy; attachView has already made
            // sure the list holds that many.
            for (int i = 0; i < mDispaly; i++) {
                mRealBookList.add((BookItem) list.get(i));
            }
        }

        isDiscount = SecondPageUtils.areAllItemsValid(mRealBookList);

        for (int i = 0; i < mDispaly; i++) {

            View view = ViewHolderUtils.findCachedView(getCardRootView(), layoutBookIdArray[i % layoutBookIdArray.length]);

            FeedHor3BookItemView item = (FeedHor3BookItemView) view;

            // The cast holds because parseData only ever adds BookItem2 entries.
            final BookItem2 mBookItem = (BookItem2) mRealBookList.get(i);
            item.setViewData((ListCard) mBookItem.getViewModel());


            // Copied into a final local so each listener reports its own slot position.
            final int position = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBookItem.handleClick(getEvnetListener());
                    statItemClick("bid", String.valueOf(mBookItem.getBookId()), position);
                    StatProxy.onClick(v);
                }
            });

            exposureStatics(mBookItem.getBookId() + "", i);
        }
    }

    private boolean isDiscountColumn() {
        return isDiscount;
    }

    @Override
    protected void doMoreClick() {
        if (isDiscountColumn()) {
            // The category type is written back into mMoreQUrl before either branch reads it.
            mMoreQUrl = SecondPageUtils.appendCateType(mMoreQUrl);
        }

        if (isVipFreeCard()) {
            try {
                UnifyCardTitle mCardTitle = getCardTitle();
                if (null != mCardTitle) {
                    String v = mCardTitle.getRightTextValue();
                    // Records a click statistic named by the title's current right text.
                    statItemClick(v, "", "", -1);
                }

                // A logged-out user triggers event-listener function 3 with need_reload set; a
                // logged-in user opens the more URL tagged with pay source by013.
                if (!LoginManager.isLoggedIn()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("function_type", 3);
                    bundle.putBoolean("need_reload", true);
                    getEvnetListener().doFunction(bundle);
                } else {
                    String url = combinePaySource(mMoreQUrl,"by013");
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), url);
                }
            } catch ( Exception ex) {
                // Any failure in statistics, login check or navigation is printed and swallowed,
                // so the click simply does nothing further.
                ex.printStackTrace();
            }

        } else {
            super.doMoreClick();
        }
    }

    private String combinePaySource(String url, String paysource) {
        String destUrl = url;
        boolean checkUrl = !TextUtils.isEmpty(url) && !TextUtils.isEmpty(paysource) && url.startsWith("uniteqqgreader://nativepage/vip/open") && !url.contains("paysource"); //是否需要拼接paysource
        if (checkUrl) {
            if (url.contains("?")) {
                destUrl += "&paysource=" + paysource;
            } else {
                destUrl += "?paysource=" + paysource;
            }
        }
        return destUrl;
    }

    @Override
    public boolean parseData(final JSONObject jsonObject) throws Exception {
        super.parseData(jsonObject);

        JSONArray mArray = jsonObject.optJSONArray("list");
        // optInt gives 0 when the key is missing, so absent data counts as a non-member.
        isMonthVip = jsonObject.optInt("isMonthVip");
        int mSize = 0;
        // With fewer than three books the card is rejected before the old items are cleared, so a
        // failed parse keeps the previous list.
        if (mArray == null || (mSize = mArray.length()) < 3 || mSize <= 0) {
            return false;
        }
        if (getItemList() != null) {
            getItemList().clear();
        }
        for (int i = 0; i < mSize; i++) {
            JSONObject book = mArray.getJSONObject(i);
            BookItem2 mBook = new BookItem2();
            mBook.parseData(book);
            // The view model's second argument is 2 for books SecondPageUtils.isItemValid accepts
            // and 1 otherwise.
            mBook.initViewModel(5, SecondPageUtils.isItemValid(mBook) ? 2 : 1, getBookCoverType());
            addItem(mBook);
        }
        boolean isDataFromCache = jsonObject.optBoolean("data_from_cache", false);

        Bundle bundle = getBindPage().getArguments();
        if (bundle != null) {
            boolean isFixBids = bundle.getBoolean("SECONDARY_PAGE_EXTRA_KEY_HAS_FIX_BIDS", false);
            // A page with fixed books draws none, so showItems puts its bids first. Data read from
            // cache keeps the earlier selection, while fresh data draws a new one with the expiry
            // check. Without page arguments a new draw always happens.
            if (!isFixBids && !isDataFromCache) {
                initRandomItem(true);
            }
        } else {
            initRandomItem(true);
        }

        return true;
    }

    /**
     * Records a click statistic named by the title's right text, draws a new set without the
     * expiry check, and rebinds only when the card view already exists.
     */
    @Override
    public void refresh() {
        UnifyCardTitle mCardTitle = getCardTitle();
        if (null != mCardTitle) {
            String v = mCardTitle.getRightTextValue();
            statItemClick(v, "", "", -1);
        }

        initRandomItem(false);
        if (getCardRootView() != null) {
            attachView();
        }

    }

    @Override
    protected int displayCount() {
        return 3;
    }

    /**
     * With no items nothing is drawn and mRefreshIndex keeps its value. The expiry flag reaches
     * getRandomListIndex only when checkExpired is true.
     */
    protected void initRandomItem(boolean checkExpired) {
        int size = getItemList().size();
        if (size == 0) {
            return;
        }

        if (mRefreshIndex != null) {
            // 从当前未展示的条目中随机选取
            List<Integer> ids = new ArrayList<Integer>();
            for (int i = 0; i < size; i++) {
                if (!contains(mRefreshIndex, i)) {
                    ids.add(i);
                }
            }
            // The returned values are positions in ids, not item indices; e.g. six items with
            // [0,1,2] shown give ids [3,4,5], and drawn positions 0,2,1 write [3,5,4] into
            // mRefreshIndex in place.
            int[] addeds = getRandomListIndex(mDispaly, ids.size(), (checkExpired && isExpired()));

            for (int i = 0; i < addeds.length; i++) {
                mRefreshIndex[i] = ids.get(addeds[i]);
            }
        } else {
            // The first draw picks from the whole item list and creates the index array.
            mRefreshIndex = getRandomListIndex(mDispaly, size, (checkExpired && isExpired()));
        }
    }

    /**
     * Type "21" selects the variant that reads isMonthVip in setMoreView and doMoreClick; every
     * other type follows the base card.
     */
    public boolean isVipFreeCard() {
        return "21".equals(mType);
    }

    /**
     * Linear scan for the value; an empty array gives false.
     */
    private boolean contains(int[] ary, int objective) {
        boolean hasObj = false;
        for (int i : ary) {
            if (objective == i) {
                hasObj = true;
                break;
            }
        }
        return hasObj;
    }

    /**
     * Exposure statistics for this card are keyed by book id.
     */
    private void exposureStatics(String bid, int position) {

        statItemExposure("bid", bid, position);
    }
}
