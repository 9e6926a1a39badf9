package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.sns.reply.card.CommonReplyCard;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the page of one comment with its replies (the comment, its links, its score, the hot
 * replies and the floor replies, each an entry of the answer's card list). It keeps what the
 * answer says of the comment, and the order in which each kind of card shows.
 */
public abstract class CommentDetailPageBase extends NativePageBase {

    /** the book and comment the page shows, as the comment card read them */
    protected long bookId;
    protected String bookName;
    protected CharSequence content;
    protected CommentInfo commentInfo = new CommentInfo();
    /** the uid of the comment's writer, as the answer names it and as the reply list's comment does */
    protected String commentUid;
    protected String commentAuthorUid;
    protected int subtype;
    protected int agreeStatus;
    protected int agreeCount;
    /** all the replies of the comment, and how many this answer brought */
    protected int replyCount;
    protected int pageReplyCount;
    protected int cmrCount;
    protected int topLimit;
    /** the comment's flags: best, top, status, its writer blacklisted, hot top, hot lowered */
    protected int betterFlag;
    protected int topFlag;
    protected int statusFlag;
    protected int blackFlag;
    protected int hotTopFlag;
    protected int hotReduceFlag;
    /** the states of the list as the screen left them, kept when a loaded page is copied in */
    protected int listState;
    protected int viewState;
    protected int sortState;
    protected int filterState;
    protected int scrollState;
    protected int editState;
    protected int jumpState;
    protected int shareState;
    protected int cacheState;
    protected int extraState;
    /** the type the page's cards are made with */
    protected int statParam;
    /** the order of the kinds of cards: comment, links, score, hot title, hot replies, title */
    protected float detailUiLevel = 1;
    protected float linkUiLevel = 2;
    protected float scoreUiLevel = 3;
    protected float hotTitleUiLevel = 4;
    protected float hotReplyUiLevel = 5;
    protected float titleUiLevel = 6;
    /** the floor replies of the last answer */
    protected List<BaseCard> replyCards = new ArrayList<BaseCard>();

    public CommentDetailPageBase(Bundle params) {
        super(params);
        statParam = params.getInt("CTYPE", 0);
    }

    @Override
    public void copyFrom(BaseNativePage page) {
        super.copyFrom(page);
        if (page instanceof CommentDetailPageBase) {
            CommentDetailPageBase other = (CommentDetailPageBase) page;
            this.bookId = other.bookId;
            this.bookName = other.bookName;
            this.content = other.content;
            this.commentInfo = other.commentInfo;
            this.commentUid = other.commentUid;
            this.commentAuthorUid = other.commentAuthorUid;
            this.agreeStatus = other.agreeStatus;
            this.agreeCount = other.agreeCount;
            this.replyCount = other.replyCount;
            this.replyCards = other.replyCards;
        }
    }

    /**
     * A card for one reply of the comment.
     */
    protected CommonReplyCard createReplyCard() {
        return new CommonReplyCard(this, "CommonReplyCard", statParam);
    }

    /**
     * Whether the hot replies show among the floor replies; here they have their own list.
     */
    protected boolean isHotReplyEnabled() {
        return false;
    }

    protected void setCardList(List<BaseCard> list) {
        replyCards = list;
    }

    public int getPageType() {
        return statParam;
    }

    /**
     * Which comment the page shows, and who wrote it.
     */
    public static class CommentInfo {
        private String commentId;
        private String commentUid;

        public String getCommentId() {
            return commentId;
        }

        public void setCommentId(String commentId) {
            this.commentId = commentId;
        }

        public String getCommentUid() {
            return commentUid;
        }

        public void setCommentUid(String commentUid) {
            this.commentUid = commentUid;
        }
    }
}
