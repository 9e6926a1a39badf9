/*
 * Maps a numeric card kind to a new comment card bound to the given page, passing the content type
 * through unchanged.
 */
package com.qq.reader.module.sns.fansclub.cardfactory;

import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePage;
import com.qq.reader.module.sns.fansclub.cards.FansClubTopicCard;
import com.qq.reader.module.sns.question.card.AuthorAskCard;
import com.qq.reader.module.sns.question.card.AuthorSayNewCard;
import com.qq.reader.module.topiccomment.card.TopicCommentHotCard;
import com.qq.reader.module.topiccomment.card.TopicCommentPreviousCard;

public class CommentCardFactory {

    /**
     * Kinds 1 to 5 each build one card class with its own root name. Any other value falls through
     * the switch and returns null, so callers must check the result. Only kind 1 also gets a group
     * set on it.
     */
    public static BaseCommentCard createCard(NativePage page, int clazz, int ctype) {
        BaseCommentCard card = null;
        switch (clazz) {
            case 1:
                card = new FansClubTopicCard(page, "BookClubTopicCard", ctype);
                card.setGroup("signal_commonlist");
                break;
            case 2:
                card = new AuthorAskCard(page, "author",ctype);
                break;
            case 3:
                card = new AuthorSayNewCard(page, "question",ctype);
                break;
            case 4:
                card = new TopicCommentHotCard(page, "topicHot", ctype);
                break;
            case 5:
                card = new TopicCommentPreviousCard(page, "topicPrevious", ctype);
                break;

        }
        return card;
    }
}
