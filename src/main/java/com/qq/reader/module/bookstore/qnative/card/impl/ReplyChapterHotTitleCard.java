/*
 * Extends the shared reply title card. After the parent binds the title view, it puts the count
 * given through setReplyCount into the subtitle.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.sns.reply.card.ReplyCommonTitleCard;

/**
 * The title above the hot replies of a chapter, with the number of hot replies the page set.
 */
public class ReplyChapterHotTitleCard extends ReplyCommonTitleCard {
    private int replyCount;

    public ReplyChapterHotTitleCard(BaseNativePage bindPage, String cardId, int ctype) {
        super(bindPage, cardId, ctype);
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    @Override
    public void attachView() {
        // The parent's binding runs first, so the subtitle written below comes after it.
        super.attachView();
        UnifyCardTitle cardTitle = (UnifyCardTitle) ViewHolderUtils.findCachedView(getCardRootView(), R.id.layout_card_title);
        // A count of 5 shows "(5)". Zero or a negative count sets the subtitle to an empty string.
        cardTitle.setSubTitle(replyCount > 0 ? "(" + replyCount + ")" : "");
    }
}
