/*
 * Builds a search result card from a JSON group whose "bookList" supplies the featured book. Only
 * the first book is shown: its id, title, intro, cover, author/category summary, jump URL and
 * statistics parameters. The group's own "title" and "totalbooks" always produce a cardInfo
 * header, which is enabled only when more than one book exists.
 */
package com.qq.reader.module.bookstore.search.card2;

import com.qq.reader.R;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.bookstore.qnative.card.book.BaseBookCard;
import com.qq.reader.module.bookstore.qnative.card.model.CardInfo;
import com.qq.reader.module.bookstore.qnative.card.model.ExtendedCard;
import com.qq.reader.module.bookstore.search.stat.SearchStatParam;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookSearchCard extends BaseBookCard {

    private String coverUrl;
    private long bookId;
    private String jumpUrl;
    private SearchStatParam statParam;

    @Override
    public void parse(JSONObject json) {

        if(json != null) {
            JSONArray bookList = json.optJSONArray("bookList");
            JSONObject bookItem = null;
            // Only the first entry is used, and a missing or empty list leaves the book fields
            // unset.
            if(bookList != null && bookList.length() > 0) {
                bookItem = bookList.optJSONObject(0);
            }
            if(bookItem != null) {
                coverUrl = bookItem.optString("cover");
                try {
                    // An empty or non-numeric "bid" throws, which leaves bookId at 0.
                    bookId = Long.valueOf(bookItem.optString("bid"));
                } catch (Exception e) {
                    bookId = 0;
                }
                bookInfo = new ExtendedCard(String.valueOf(bookId));
                bookInfo.setTitle(bookItem.optString("title"));
                bookInfo.setRemark(bookItem.optString("intro"));
                // Runs after bookId is set, because the fallback cover is built from bookId.
                bookInfo.coverUrl = resolveCover();
                // 作者·分类简称·三级分类
                String author = bookItem.optString("author");
                // Same rule as elsewhere: more than six characters are shortened to five plus an
                // ellipsis.
                if(author.length() > 6) {
                    author = author.substring(0, 5) + '\u2026';
                }
                String subTitle = author + '\u00b7'
                        + bookItem.optString("categoryShortName") + '\u00b7'
                        + bookItem.optString("catel3Name");
                bookInfo.getTextBuilder().setSummaryText((CharSequence) subTitle, null);
                jumpUrl = bookItem.optString("qurl");
                statParam = new SearchStatParam(bookItem.optJSONObject("remotelog_7_0_2"));
            }

            String title = json.optString("title");
            int totalBook = json.optInt("totalbooks");
            cardInfo = new CardInfo();
            cardInfo.index = 6;
            cardInfo.setName(title);
            // The header is enabled only above one book. With 3 books, the count 3 sits between
            // the two escaped text parts, while 0 or 1 disables it.
            if(totalBook > 1){
                cardInfo.setEnabled(true);
                cardInfo.setAuthor("\u5168\u90e8" + totalBook + "\u672c");
            } else {
                cardInfo.setEnabled(false);
            }
            cardInfo.setPages(R.drawable.icon_tag_role);
        }
    }
    /**
     * Null, the literal text "null", and blank covers fall back to a URL derived from bookId,
     * which is then cached in coverUrl.
     */
    private String resolveCover(){
        if("null".equals(coverUrl) || coverUrl == null || coverUrl.trim().equalsIgnoreCase("")){
            coverUrl = DisplayUtils.getBookCoverUrl(bookId);
        }
        return coverUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public SearchStatParam getStatParam() {
        return statParam;
    }
}
