/*
 * Maps each feed JSON object to a card. createCard chooses the card class by switching on the
 * exact "type" string, sets "cardId" on it when present, then has the card parse the whole object
 * through fillData and returns it only on success. createCards repeats this over an array, keeps
 * the original order and skips every item that yields null, so callers get only usable cards.
 * Since FeedBaseCard.fillData stores the object, passing getDataSourceObj back here rebuilds a
 * card.
 */
package com.qq.reader.module.feed.data.impl;

import android.text.TextUtils;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.book.BookItemCard;
import com.qq.reader.module.bookstore.qnative.card.book.GuessLikeCard;
import com.qq.reader.module.bookstore.qnative.card.impl.FeedFirstTopicflowCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.card.Feed4HorBooksGroupCard;
import com.qq.reader.module.feed.card.FeedBookListGroupCard;
import com.qq.reader.module.feed.card.FeedBookListSingleCard;
import com.qq.reader.module.feed.card.FeedFirstColumn3VerFreeListCard;
import com.qq.reader.module.feed.card.FeedFirstColumn3VerListCard;
import com.qq.reader.module.feed.card.FeedFirstPage4HorBooksGroupCard;
import com.qq.reader.module.feed.card.FeedFirstPage8HorBooksGroupCard;
import com.qq.reader.module.feed.card.FeedGoodBookAdvCard;
import com.qq.reader.module.feed.card.FeedGoodBookTwoCard;
import com.qq.reader.module.feed.card.FeedHotTagTopCard;
import com.qq.reader.module.feed.card.FeedListenBookWithTitleCard;
import com.qq.reader.module.feed.card.FeedMultiRankCard;
import com.qq.reader.module.feed.card.FeedMultiTopicCard;
import com.qq.reader.module.feed.card.FeedQuestionWithTitleCard;
import com.qq.reader.module.feed.card.FeedRecommendGuessLikeCard;
import com.qq.reader.module.feed.card.FeedRecommendLabelCard;
import com.qq.reader.module.feed.card.FeedRecommendRefreshCard;
import com.qq.reader.module.feed.card.FeedRecommendSingleBookCard;
import com.qq.reader.module.feed.card.FeedResidentColumnCard;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息流卡片工厂: 按每条数据的 "type" 建卡片, 整条数据交给卡片解析(也是卡片缓存后重建用的数据),
 * "cardId" 为卡片 id. 不认识的 type 或解析失败的数据不生成卡片.
 */
public class FeedCardFactory {

    /**
     * Each value is matched verbatim and case-sensitively against "type"; renaming one stops both
     * server data and stored card JSON carrying the old string from producing cards.
     */
    public static final String TYPE_GUESS_LIKE_SINGLE = "GUESS_LIKE_SINGLE";
    public static final String TYPE_SINGLE_BOOK = "SINGLE_BOOK";
    public static final String TYPE_LABEL = "LABEL";
    public static final String TYPE_REFRESH = "REFRESH";
    public static final String TYPE_LISTEN_BOOK = "LISTEN_BOOK";
    public static final String TYPE_GOOD_BOOK_TWO = "GOOD_BOOK_TWO";
    public static final String TYPE_GOOD_BOOK_ADV = "GOOD_BOOK_ADV";
    public static final String TYPE_HOT_TAG_TOP = "HOT_TAG_TOP";
    public static final String TYPE_MULTI_TOPIC = "MULTI_TOPIC";
    public static final String TYPE_MULTI_RANK = "MULTI_RANK";
    public static final String TYPE_QUESTION = "QUESTION";
    public static final String TYPE_FOUR_BOOKS = "FOUR_BOOKS";
    public static final String TYPE_FOUR_BOOKS_GROUP = "FOUR_BOOKS_GROUP";
    public static final String TYPE_EIGHT_BOOKS = "EIGHT_BOOKS";
    public static final String TYPE_RESIDENT_COLUMN = "RESIDENT_COLUMN";
    public static final String TYPE_BOOKLIST_SINGLE = "BOOKLIST_SINGLE";
    public static final String TYPE_BOOKLIST_GROUP = "BOOKLIST_GROUP";
    public static final String TYPE_COLUMN_3VER = "COLUMN_3VER";
    public static final String TYPE_COLUMN_3VER_FREE = "COLUMN_3VER_FREE";
    public static final String TYPE_TOPIC_FLOW = "TOPIC_FLOW";

    /**
     * Returns null for a null object, a missing or empty type, an unknown type, or data the card
     * rejects, so callers must check.
     */
    public static BaseCard createCard(BaseNativePage page, JSONObject json) {
        if (json == null) {
            return null;
        }
        // optString yields an empty string for an absent key, so absent and empty types are
        // rejected alike.
        String type = json.optString("type");
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        FeedBaseCard card = null;
        // A String switch compares with equals, so "label" in lower case matches no case and is
        // dropped.
        switch (type) {
            // This type string lives on the card class rather than among the constants above.
            case FeedRecommendGuessLikeCard.GUESS_LIKE_COMMON:
                card = new FeedRecommendGuessLikeCard(page, type);
                break;
            case TYPE_GUESS_LIKE_SINGLE:
                // GUESS_LIKE_SINGLE and SINGLE_BOOK build the same card class and differ only in
                // the view model bound to it, GuessLikeCard versus BookItemCard; the binding is
                // done before fillData runs.
                FeedRecommendSingleBookCard guessLike = new FeedRecommendSingleBookCard(page, type);
                // A fresh view model per card, so cards never share one.
                guessLike.bindViewModel(new GuessLikeCard());
                card = guessLike;
                break;
            case TYPE_SINGLE_BOOK:
                FeedRecommendSingleBookCard single = new FeedRecommendSingleBookCard(page, type);
                single.bindViewModel(new BookItemCard());
                card = single;
                break;
            case TYPE_LABEL:
                card = new FeedRecommendLabelCard(page, type);
                break;
            case TYPE_REFRESH:
                card = new FeedRecommendRefreshCard(page, type);
                break;
            case TYPE_LISTEN_BOOK:
                card = new FeedListenBookWithTitleCard(page, type);
                break;
            case TYPE_GOOD_BOOK_TWO:
                card = new FeedGoodBookTwoCard(page, type);
                break;
            case TYPE_GOOD_BOOK_ADV:
                card = new FeedGoodBookAdvCard(page, type);
                break;
            case TYPE_HOT_TAG_TOP:
                card = new FeedHotTagTopCard(page, type);
                break;
            case TYPE_MULTI_TOPIC:
                card = new FeedMultiTopicCard(page, type);
                break;
            case TYPE_MULTI_RANK:
                card = new FeedMultiRankCard(page, type);
                break;
            case TYPE_QUESTION:
                card = new FeedQuestionWithTitleCard(page, type);
                break;
            case TYPE_FOUR_BOOKS:
                card = new FeedFirstPage4HorBooksGroupCard(page, type);
                break;
            case TYPE_FOUR_BOOKS_GROUP:
                card = new Feed4HorBooksGroupCard(page, type);
                break;
            case TYPE_EIGHT_BOOKS:
                card = new FeedFirstPage8HorBooksGroupCard(page, type);
                break;
            case TYPE_RESIDENT_COLUMN:
                card = new FeedResidentColumnCard(page, type);
                break;
            case TYPE_BOOKLIST_SINGLE:
                card = new FeedBookListSingleCard(page, type);
                break;
            case TYPE_BOOKLIST_GROUP:
                card = new FeedBookListGroupCard(page, type);
                break;
            case TYPE_COLUMN_3VER:
                card = new FeedFirstColumn3VerListCard(page, type);
                break;
            case TYPE_COLUMN_3VER_FREE:
                card = new FeedFirstColumn3VerFreeListCard(page, type);
                break;
            case TYPE_TOPIC_FLOW:
                card = new FeedFirstTopicflowCard(page, type);
                break;
            // Unknown types leave here, so card is never null after the switch.
            default:
                return null;
        }
        // An absent or empty cardId skips setCardId, leaving the card's own default id; the id is
        // set before fillData runs.
        String cardId = json.optString("cardId");
        if (!TextUtils.isEmpty(cardId)) {
            card.setCardId(cardId);
        }
        // A false from fillData discards the card, so no partly parsed card is ever returned.
        return card.fillData(json) ? card : null;
    }

    /**
     * Never returns null: a null array gives an empty list.
     */
    public static List<BaseCard> createCards(BaseNativePage page, JSONArray array) {
        List<BaseCard> cards = new ArrayList<BaseCard>();
        if (array == null) {
            return cards;
        }
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject gives null for non-object elements and createCard turns null into a
            // skip, so [{"type":"LABEL"}, 5, {"type":"X"}] yields at most one card, the LABEL one,
            // if it parses.
            BaseCard card = createCard(page, array.optJSONObject(i));
            if (card != null) {
                cards.add(card);
            }
        }
        return cards;
    }
}
