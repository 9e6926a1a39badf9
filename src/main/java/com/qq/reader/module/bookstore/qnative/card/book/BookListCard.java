/*
 * Builds a book list card from the first entry of a data array. That entry's ext_info object
 * supplies the title, intro, tags, link and origin, and its bookList array becomes ranked book
 * items handed to setBooks. Parsing stops with nothing set when data, its first entry or ext_info
 * is missing.
 */
package com.qq.reader.module.bookstore.qnative.card.book;

import com.qq.reader.module.feed.card.FeedBookRankCard;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookListCard extends BaseCard {

    private final String dataKey = "data";
    private final String extInfoKey = "ext_info";
    private final String showTitleKey = "showTitle";
    private final String introKey = "intro";
    private final String showTagsKey = "showTags";
    private final String qurlKey = "qurl";

    private final String bookListKey = "bookList";
    private final String originKey = "origin";
    private final String bookTitleKey = "bookTitle";

    @Override
    public void parse(JSONObject jsonObject) {
        JSONArray dataArray = jsonObject.optJSONArray(dataKey);
        if (dataArray == null || dataArray.length() <= 0) return;
        JSONObject itemObj = dataArray.optJSONObject(0);
        if (itemObj == null) return;

        JSONObject extInfoObj = itemObj.optJSONObject(extInfoKey);
        if (extInfoObj == null) return;
        setTitle(extInfoObj.optString(showTitleKey));
        setIntro(extInfoObj.optString(introKey));
        setTags(extInfoObj.optString(showTagsKey));
        setQurl(extInfoObj.optString(qurlKey));
        setOrigin(extInfoObj.optString(originKey));

        JSONArray array = extInfoObj.optJSONArray(bookListKey);
        // A missing bookList gives count 0, so setBooks still receives an empty list.
        int count = array == null ? 0 : array.length();
        ArrayList<FeedBookRankCard.BookRankItem> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            FeedBookRankCard.BookRankItem rankItem = new FeedBookRankCard.BookRankItem();
            if (array.optJSONObject(i) == null) continue;
            int bookId;
            try {
                // Entries whose bid is missing or is not an integer are skipped.
                bookId = Integer.parseInt(array.optJSONObject(i).optString("bid"));
            } catch (NumberFormatException e) {
                continue;
            }
            rankItem.bookId = bookId;
            // index is the position in bookList, not in the result, so skipped entries leave gaps:
            // if entry 1 is skipped, the kept items carry indexes 0 and 2.
            rankItem.index = i;
            rankItem.bookTitle = array.optJSONObject(i).optString(bookTitleKey);
            rankItem.author = array.optJSONObject(i).optString("author");

            JSONObject statParamsObject = array.optJSONObject(i).optJSONObject("stat_params");
            if (statParamsObject != null)
                rankItem.statParams = statParamsObject.toString();

            rankItem.init();
            list.add(rankItem);
        }
        setBooks(list);
    }

}
