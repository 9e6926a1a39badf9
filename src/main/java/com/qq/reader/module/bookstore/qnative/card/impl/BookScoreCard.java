/*
 * Reads the "score" object of the card's JSON into a score and a user count and shows them as one
 * line of text; a missing object means the card has no data.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONObject;

/**
 * The book's score above a comment list: the answer's "score" block (score, and the number of
 * users who scored).
 */
public class BookScoreCard extends BaseCommentCard {
    private float score;
    private int userCount;

    public BookScoreCard(BaseNativePage bindPage, String cardId, int ctype) {
        super(bindPage, cardId, ctype);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.book_score_card;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        JSONObject block = json.optJSONObject("score");
        if (block == null) {
            return false;
        }
        // When the values are absent, optDouble falls back to 0 and optInt gives 0.
        score = (float) block.optDouble("score", 0);
        userCount = block.optInt("usercount");
        return true;
    }

    @Override
    public void attachView() {
        TextView text = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.book_score_text);
        // With score 4.25 and userCount 120 this shows "4.3 (120)"; String.format uses the default
        // locale's decimal mark.
        text.setText(String.format("%.1f (%d)", score, userCount));
    }
}
