/*
 * Shows one line of text from the "title" field of its JSON, and a tap anywhere on the card opens
 * the detail of a comment through JumpUtil. The comment id, writer uid and book id are not read
 * from JSON; nothing in this class assigns them, so whoever holds the card sets these public
 * fields. Subclasses change only where a tap goes, by overriding onLinkClick.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONObject;

/**
 * A link under a comment (the answer's "gotodetail" block: its title) to the comment in its
 * book's club; the page hands it the comment, its writer and the book.
 */
public class CommentLinkCard extends BaseCommentCard {
    public String mCommentid;
    public String uid;
    public long bid;
    public String bookname;
    protected String mTitle;

    public CommentLinkCard(BaseNativePage bindPage, String cardId, int ctype) {
        super(bindPage, cardId, ctype);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.comment_link_card;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // optString gives an empty string for a missing key, so parsing never fails here and this
        // card always reports success.
        mTitle = json.optString("title");
        return true;
    }

    @Override
    public void attachView() {
        TextView title = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.comment_link_text);
        title.setText(mTitle);
        // The listener calls onLinkClick before it records the click, so an override changes where
        // the tap goes but keeps the stat.
        getCardRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLinkClick();
                StatProxy.onClick(v);
            }
        });
    }

    protected void onLinkClick() {
        // Uses the activity of the card's event listener. If bid, mCommentid and uid were not set
        // first, the detail opens with their field defaults: 0 for bid and null for the strings.
        JumpUtil.openCommentDetail(getEvnetListener().getFromActivity(), bid, mCommentid, getCtype(), uid, 2, 20, false, 0, null);
    }
}
