/*
 * Turns one JSON book entry into a list-card item. parseData fills a BookItemData and a
 * URL-builder bundle, and onParseDataFinish then applies the display types. bindView pushes the
 * data's card into the cached SingleBookItemView, and onItemClick picks one of three jump targets.
 * Most getters read straight from the parsed BookItemData, so they only work after parseData has
 * run. Statistics events keyed by book id fire on both bind and click when the item has a
 * non-empty action.
 */
package com.qq.reader.module.bookstore.qnative.item;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleBookItemView;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCardCommon;
import com.qq.reader.module.bookstore.qnative.card.model.ExtendedCard;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.feed.util.FeedStatusFlags;
import com.qq.reader.statistics.StatProxy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SingleBookCardItem extends BaseBindableItem {
    protected BookItemData data;
    /**
     * Passed to BookItemData.applyTypes in onParseDataFinish, so setViewType only changes the data
     * if it is called before that step.
     */
    private int viewType = FeedStatusFlags.allFlags;

    @Override
    public void attachView(ListCardCommon card, View rootView, int position, EventListener listener) {
        super.attachView(card, rootView, position, listener);
    }

    @Override
    public void onItemClick(EventListener listener) {
        // Branches are exclusive and checked in order. Jump type 4 wins even when an alternate id
        // is set. Only after that does a positive alternate id divert to the alternate book,
        // logging the origin id first. Otherwise the book detail page opens with this item's stat
        // parameters.
        if (data.getJumpType() == 4) {
            JumpUtil.openBookWithSource(listener.getFromActivity(), String.valueOf(this.data.getBookId()), (JumpActivityParameter) null, "2");
        } else if (getAlternateId() > 0) {
            Map<String, String> map = new HashMap<>();
            map.put("origin", String.valueOf(data.getOriginId()));
            RDM.stat("event_A126", map, ReaderApplication.getApplicationImp());

            JumpUtil.openAlternateBook(listener.getFromActivity(), String.valueOf(getAlternateId()), (JumpActivityParameter) null);
        } else {
            JumpUtil.goBookDetail(listener.getFromActivity(), String.valueOf(data.getBookId()), this.mStatParamString, (Bundle) null, (JumpActivityParameter) null);
        }
        // Runs after whichever jump was taken, so clicking an item with an action logs event_C81
        // in addition to any event_A126 from the alternate branch.
        if (!TextUtils.isEmpty(getAction())) {
            Map<String, String> map = new HashMap<>();
            map.put("origin", String.valueOf(data.getBookId()));
            RDM.stat("event_C81", map, ReaderApplication.getApplicationImp());
        }
    }

    @Override
    public void parseData(JSONObject json) {
        // A fresh BookItemData is created on each call, so reparsing replaces earlier data rather
        // than merging. It must be filled before the bundle lines, because getTitle and getBookId
        // read from it.
        data = new BookItemData();
        data.parseData(json);
        urlBuilder = new NativeUrlBuilder(null);
        Bundle bundle = this.urlBuilder.getBundle();
        bundle.putString("LOCAL_STORE_IN_TITLE", getTitle());
        bundle.putString("KEY_JUMP_PAGENAME", "pn_bookdetailpage");
        bundle.putLong("URL_BUILD_PERE_BOOK_ID", getBookId());
        setStatisic(json, bundle);
    }

    @Override
    public void onParseDataFinish() {
        super.onParseDataFinish();
        if (data != null) {
            // getDefaultType returns -1 here, and subclasses may override it to change the default
            // passed in.
            data.applyTypes(getDefaultType(), getViewType());
        }
    }

    protected int getDefaultType() {
        return -1;
    }

    @Override
    public void bindView(View rootView, int position, boolean isNightMode) {
        ((SingleBookItemView) ViewHolderUtils.findCachedView(rootView, R.id.single_book_content)).setViewData((ExtendedCard) data.getCard());
        View divider = ViewHolderUtils.findCachedView(rootView, R.id.qr_card_common_divider);
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
        // Logs event_C80 on every bind, so a row that is rebound records the event again.
        if (!TextUtils.isEmpty(getAction())) {
            Map<String, String> map = new HashMap<>();
            map.put("origin", String.valueOf(data.getBookId()));
            RDM.stat("event_C80", map, ReaderApplication.getApplicationImp());
        }
    }

    public String getBookIdText() {
        return String.valueOf(data.getBookId());
    }

    public long getBookId() {
        return data.getBookId();
    }

    public String getTitle() {
        return data.getTitle();
    }

    public String getSubtitle() {
        return data.getSubtitle();
    }

    public long getAlternateId() {
        return data.getAlternateId();
    }

    public String getFormattedCount() {
        // Reads the raw count field of the data and widens it to long before CountFormatter turns
        // it into display text.
        return CountFormatter.format((long) data.count);
    }

    public String getAction() {
        return data.getAction();
    }

    public int getStyle() {
        return data.getStyle();
    }

    public int getViewType() {
        return this.viewType;
    }

    public void setViewType(int i) {
        this.viewType = i;
    }

    @Override
    public void bindCardView(ListCardCommon card, View rootView, int position, boolean isNightMode) {
        super.bindCardView(card, rootView, position, isNightMode);
        StatProxy.bindItemTag(rootView, data.getCard());
    }

}
