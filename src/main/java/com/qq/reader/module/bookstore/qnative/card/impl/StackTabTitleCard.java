/*
 * Shows a channel's title and its book count, read from "title" and "count". The count is
 * formatted by CountFormatter and then followed by 册.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONObject;

/**
 * The head of a book store channel: its title and how many books it holds ("count").
 */
public class StackTabTitleCard extends BaseCard {

    private String mTitle;
    private long mCount;

    public StackTabTitleCard(BaseNativePage bindPage, String type) {
        super(bindPage, type);
        // The card's id is its type string.
        setCardId(type);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.stack_tab_title_card;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        mTitle = json.optString("title");
        mCount = json.optLong("count");
        // Always true: a missing title gives an empty text and a missing count gives 0.
        return true;
    }

    @Override
    public void attachView() {
        TextView title = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.stack_title_text);
        title.setText(mTitle);
        TextView count = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.stack_title_count);
        count.setText(CountFormatter.format(mCount) + "册");
    }
}
