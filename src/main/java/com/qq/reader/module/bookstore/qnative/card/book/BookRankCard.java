/*
 * Fills a ranking card directly from the top-level JSON. desc, tags, title and qurl go to the
 * card's setters, and each object in books becomes a ranked item passed to setBooks.
 */
package com.qq.reader.module.bookstore.qnative.card.book;

import com.qq.reader.module.feed.card.FeedBookRankCard;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookRankCard extends BaseCard {

    @Override
    public void parse(JSONObject jsonObject) {
        String intro = jsonObject.optString("desc");
        setIntro(intro);

        JSONArray array = jsonObject.optJSONArray("books");
        String tags = jsonObject.optString("tags");
        setTags(tags);

        String title = jsonObject.optString("title");
        setTitle(title);

        String qurl = jsonObject.optString("qurl");
        setQurl(qurl);

        int count = array != null ? array.length() : 0;
        ArrayList<FeedBookRankCard.BookRankItem> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            FeedBookRankCard.BookRankItem rankItem = new FeedBookRankCard.BookRankItem();
            if (array.optJSONObject(i) == null) continue;
            // optInt gives 0 when bid is absent or not numeric, so such entries are kept with
            // bookId 0 rather than skipped as in BookListCard.
            int bookId = array.optJSONObject(i).optInt("bid");
            rankItem.bookId = bookId;
            // index keeps the array position, so a non-object entry leaves a gap in the numbering.
            rankItem.index = i;
            rankItem.bookTitle = array.optJSONObject(i).optString("title");
            rankItem.author = array.optJSONObject(i).optString("author");
            rankItem.init();
            list.add(rankItem);
        }
        setBooks(list);
    }
}
