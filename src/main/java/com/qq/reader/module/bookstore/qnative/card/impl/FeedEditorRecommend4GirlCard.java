/*
 * Renders a 1+4 book card with one featured book on top and up to four smaller books in a
 * horizontal grid below. parseData fills the item list from the server's bookList and reports
 * whether at least mDispaly books arrived. refresh then builds mRefreshIndex, which maps each
 * display slot to a list position, and attachView reads it, so mRefreshIndex must be set before
 * attachView runs. Slot 0 is the top book and slots 1 to 4 are the grid views. Tapping a book
 * opens its detail page and records click statistics, and exposure statistics are sent when the
 * card is attached.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.stat.newstat.card.ClassStatInfo;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleBookItemView;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.card.model.ExtendedCard;
import com.qq.reader.module.bookstore.qnative.item.BookItem2;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.card.view.FeedHor4BookItemView;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书城编辑推荐 1+4卡片，仅用于女生
 */
public class FeedEditorRecommend4GirlCard extends FeedBaseCard {

    /**
     * JSON keys for the card's main title and for the promotion text shown as its subtitle.
     */
    protected static final String JSON_KEY_TITLE = "title";
    protected static final String JSON_KEY_PROMOTION_NAME = "pushName";

    /**
     * Grid slot views in display order; view i shows the book at mRefreshIndex[i + 1], since entry
     * 0 belongs to the top book.
     */
    private int[] sectionResIds = new int[]{R.id.layout_book_1, R.id.layout_book_2,
            R.id.layout_book_3, R.id.layout_book_4};

    /**
     * Maps display slots to item list positions: entry 0 picks the top book and entries 1 to 4
     * pick the grid books. It stays null until refresh runs.
     */
    private int[] mRefreshIndex;

    public FeedEditorRecommend4GirlCard(BaseNativePage bnpage, String name) {
        super(bnpage, name);

    }

    @Override
    public void refresh() {
        // A null item list counts as size 0, so the index helper still receives a size.
        int listSize = getItemList() != null ? getItemList().size() : 0;
        mRefreshIndex = DisplayUtils.getRefreshIndexes(mRefreshIndex, listSize, mDispaly);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_1_plus_hor_4_book;
    }

    @Override
    public void attachView() {
        List<CardItem> list = getItemList();
        if (null != list) {
            // With fewer than mDispaly books the whole card root is hidden instead of being drawn
            // partly filled.
            if (list.size() >= mDispaly) {
                showTitle();
                fillSingleBookInfo(list);
                fillGridBookInfo(list);
                showStatics();
                statColumnExposure();
            } else {
                View view = getCardRootView();
                view.setVisibility(View.GONE);
            }
        }
    }

    private void showTitle() {
        final UnifyCardTitle cardTitle = (UnifyCardTitle) ViewHolderUtils.findCachedView(getCardRootView(), R.id.layout_card_title);
        // Whether the title shows depends on mShowTitle, but the text shown comes from
        // mServerTitle and mPromotionName parsed from the server.
        if (TextUtils.isEmpty(mShowTitle)) {
            cardTitle.setVisibility(View.GONE);
        } else {
            cardTitle.setTitle(mServerTitle);
            cardTitle.setSubTitle(mPromotionName);
        }

        // The more link shows only when a more action exists and the list holds more books than
        // the card displays. For example, if mDispaly were 5, a list of 5 hides it and a list of 6
        // shows it.
        if (mMoreAction != null && getItemList().size() > mDispaly) {
            cardTitle.setRightPartVisibility(View.VISIBLE);
            cardTitle.setRightText(mMoreAction.displayName);
        } else {
            cardTitle.setRightPartVisibility(View.GONE);
        }

        cardTitle.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The extras are filled before execute so the target page receives the page name,
                // this card's class name as page id, and the title.
                Bundle b = mMoreAction.getAction().getExtras();
                if (b != null) {
                    b.putString("KEY_JUMP_PAGENAME", "pn_thirdpage");
                    b.putString("KEY_JUMP_PAGEDID", mCardStatInfo.getClassName());
                    b.putString("LOCAL_STORE_IN_TITLE", mShowTitle);
                }

                mMoreAction.execute(getEvnetListener());
                // Title clicks are logged with index -1, unlike book clicks, which use their slot
                // position 0 to 4.
                statItemClick(cardTitle.getRightTextValue(), "", "", -1);
                StatProxy.onClick(view);
            }
        });
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        mServerTitle = jsonObject.optString(JSON_KEY_TITLE);
        mPromotionName = jsonObject.optString(JSON_KEY_PROMOTION_NAME);
        setColumnId(jsonObject.optString("cid"));
        List<CardItem> list = getItemList();
        // Clearing the existing list drops books from an earlier parse, so a new response replaces
        // them.
        if (list != null) {
            list.clear();
        } else {
            list = new ArrayList<CardItem>();
        }
        JSONArray mList = jsonObject.optJSONArray("bookList");
        // A missing bookList leaves the list empty; otherwise each entry is parsed into a
        // BookItem2 and added through addItem.
        for (int i = 0; mList != null && i < mList.length(); i++) {
            BookItem2 item = new BookItem2();
            item.parseData(mList.optJSONObject(i));
            addItem(item);
        }
        // The result is true only when at least mDispaly books arrived, which is enough to fill
        // the card.
        if (list.size() >= mDispaly) {
            return true;
        } else {
            return false;
        }
    }

    private void fillSingleBookInfo(List<CardItem> list) {
        SingleBookItemView mFirstBookItemView = (SingleBookItemView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.layout_top_single_book);

        if (list != null && list.size() > 0) {
            // The top book is whichever item mRefreshIndex[0] points to, not necessarily list
            // position 0; its exposure and click stats use position 0.
            final BookItem2 bookItem = (BookItem2) list
                    .get(mRefreshIndex[0]);
            bookItem.initViewModel(getCategoryType(), getBookCoverType());
            mFirstBookItemView.setViewData((ExtendedCard) bookItem.getViewModel());
            mFirstBookItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    jumpBookDetail(bookItem, 0);
                    StatProxy.onClick(view);
                }
            });
            statItemExposure("bid", String.valueOf(bookItem.getBookId()), 0);
        }
    }

    private void fillGridBookInfo(List<CardItem> list) {
        FeedHor4BookItemView itemView;
        // The loop stops at the smaller of list size minus one, because the top book is already
        // taken, and the four slots. For example, with 5 books i runs 0 to 3 and reads
        // mRefreshIndex[1] to mRefreshIndex[4].
        for (int i = 0; list != null && i < (list.size() - 1)
                && i < sectionResIds.length; i++) {
            itemView = (FeedHor4BookItemView) ViewHolderUtils.findCachedView(getCardRootView(), sectionResIds[i]);
            // Passing i + 1 as the index continues stats numbering after the top book at 0.
            fillSingleGridBookInfo(itemView, list.get(mRefreshIndex[i + 1]), i + 1);
        }
    }

    private void fillSingleGridBookInfo(FeedHor4BookItemView itemView,
                                        final CardItem bookItem1, final int index) {
        final BookItem2 bookItem = (BookItem2) bookItem1;
        bookItem.initViewModel(2, 1, getBookCoverType());
        itemView.setViewData((com.qq.reader.module.bookstore.qnative.card.model.ListCard) bookItem.getViewModel());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpBookDetail(bookItem, index);
                StatProxy.onClick(view);
            }
        });
        statItemExposure("bid", String.valueOf(bookItem.getBookId()), index);
        // Each filled slot is made visible here.
        itemView.setVisibility(View.VISIBLE);
    }

    private void jumpBookDetail(BookItem2 bookItem, int index) {
        // The item click is recorded before navigating, and the card-level click event is sent
        // after navigating.
        statItemClick("bid", String.valueOf(bookItem.getBookId()),
                index);
        // Opens the detail page for the book id and passes along the item's own stat parameter
        // string.
        JumpUtil.goBookDetail(getEvnetListener()
                .getFromActivity(), String.valueOf(bookItem.getBookId()), bookItem.mStatParamString, null, null);
        clickStatics();
    }

    // 统计信息

    private void showStatics() {
        // The event key includes the card id, so each card reports its own shown and clicked
        // counts.
        String key = "event_shown_" + getCardId();
        RDM.stat(key, null, ReaderApplication.getApplicationImp());
    }

    private void clickStatics() {
        String key = "event_clicked_" + getCardId();

        RDM.stat(key, null, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void analysisStatData(JSONObject infoJson) {
        // A missing cid yields a null class name rather than an empty string.
        mCardStatInfo = new ClassStatInfo(infoJson.optString("cid", null));
    }
}
