package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONObject;

/**
 * The title above a comment's reply list (its entry of the card list names it), with the tip
 * that shows while the list has no reply yet.
 */
public class BookClubTitleCard extends BaseCommentCard {
    private String mTitle;
    private boolean mTipVisible;
    /** the kind of page the title is on */
    private int mPageType;

    public BookClubTitleCard(BaseNativePage bindPage, String cardId, int ctype) {
        super(bindPage, cardId, ctype);
    }

    public void setPageType(int pageType) {
        mPageType = pageType;
    }

    public void setTipVisible(boolean visible) {
        mTipVisible = visible;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.bookclub_title_card;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        mTitle = json.optString("title");
        return true;
    }

    @Override
    public void attachView() {
        TextView title = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.bookclub_title_text);
        title.setText(mTitle);
        ViewHolderUtils.findCachedView(getCardRootView(), R.id.bookclub_title_tip).setVisibility(mTipVisible ? View.VISIBLE : View.GONE);
    }
}
