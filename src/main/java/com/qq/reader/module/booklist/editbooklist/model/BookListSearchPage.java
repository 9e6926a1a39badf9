/*
 * Models one page of book search results for the native page framework. buildUrl forms the request
 * from the keyword and a start offset. setJsonData turns the response into BookListBook objects,
 * with one search card per book, and addMore appends a later page's books and cards. Keyword and
 * start should be set through their setters, because only those setters refresh cacheKey and
 * pageKey. The estimation field gives total and pageCount, which hasUpdate compares with the
 * number of books held.
 */
package com.qq.reader.module.booklist.editbooklist.model;

import android.net.Uri;
import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.editbooklist.view.BookListBookSearchCard;
import com.qq.reader.module.bookstore.qnative.NativePageData;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookListSearchPage extends NativePageBase {

    private int total;
    private int nextStart;
    private int pageCount;
    private String keyword;
    private List<BookListBook> books = new ArrayList<>();

    public BookListSearchPage(Bundle bundle) {
        super(bundle);
    }

    /*
     *   Copy from
     * */
    @Override
    public void copyFrom(BaseNativePage target) {
        // Each cast assumes the target is a BookListSearchPage, and any other page type throws
        // ClassCastException. Lists and maps are cleared before they are refilled, so this page
        // ends up mirroring the target's books and cards.
        super.copyFrom(target);
        nextStart = ((BookListSearchPage) target).getNextStart();
        total = ((BookListSearchPage) target).getTotal();
        keyword = ((BookListSearchPage) target).getKeyword();
        books.clear();
        books.addAll(((BookListSearchPage) target).getBooks());
        pageCount = ((BookListSearchPage) target).getPageCount();
        cards.clear();
        cards.addAll(((BookListSearchPage) target).cards);
        cardsById.clear();
        cardsById.putAll(((BookListSearchPage) target).cardsById);
    }

    @Override
    public BaseNativePage createCopy() {
        return this;
    }

    @Override
    public boolean isCacheEnabled() {
        return false;
    }

    public int getPageCount() {
        return pageCount;
    }

    @Override
    public boolean hasUpdate() {
        // Page size is 10. With pageCount 4 (estimation 35) and 30 books loaded, 3 pages are
        // loaded, which is below 4, so an update is reported.
        return (books.size() + 9) / 10 < pageCount;
    }

    /*
     *   Append next page data to current one
     * */
    @Override
    public boolean addMore(NativePageData target) {
        // Only nextStart, books and cards advance: total and pageCount keep the values from the
        // first page, and the method always returns true.
        nextStart = ((BookListSearchPage) target).getNextStart();
        books.addAll(((BookListSearchPage) target).getBooks());
        cards.addAll(((BookListSearchPage) target).cards);
        cardsById.putAll(((BookListSearchPage) target).cardsById);
        return true;
    }

    @Override
    public String buildUrl(Bundle bundle) {
        // The keyword is percent-encoded, so "a b" becomes "a%20b". With nextStart 10 the query
        // ends in "&start=10&n=10", which asks for ten results from offset 10.
        return AppConfig3.SEARCH_URL_PREFIX + "forbooklist?key=" + Uri.encode(keyword) + "&start=" + nextStart + "&n=10";
    }

    @Override
    public void setJsonData(JSONObject data) {
        super.setJsonData(data);
        total = data.optInt("estimation");
        nextStart = data.optInt("nextstart");
        JSONArray bookInfoArray = data.optJSONArray("cardlist");
        // A missing cardlist, a non-object entry or an entry without info adds no book.
        if (bookInfoArray != null) {
            for (int i = 0; i < bookInfoArray.length(); i++) {
                JSONObject bookInfoObject = bookInfoArray.optJSONObject(i);
                if (bookInfoObject != null) {
                    JSONObject book = bookInfoObject.optJSONObject("info");
                    if (book != null) {
                        BookListBook listBook = new BookListBook();
                        listBook.setBookId(book.optLong("bid"));
                        listBook.setTitle(book.optString("title"));
                        listBook.setBookIntro(book.optString("intro"));
                        listBook.setAuthor(book.optString("author"));
                        listBook.setCover(book.optString("cover"));
                        listBook.setQurl(book.optString("qurl"));
                        listBook.setType(1);
                        books.add(listBook);
                    }
                }
            }
        }
        // Walks the whole books list, so every book held at this point gets a card that carries
        // this page's keyword and is registered both in cards and by card id.
        for (BookListBook book : books) {
            BookListBookSearchCard card = new BookListBookSearchCard(this, "");
            card.setBookListBook(book);
            card.setSearchKey(this.keyword);
            cards.add(card);
            cardsById.put(card.getCardId(), card);
        }
        // Rounded up: estimation 35 gives 4, and 9 gives 1.
        pageCount = (total + 9) / 10;
    }

    public int getTotal() {
        return total;
    }

    public int getNextStart() {
        return nextStart;
    }

    public List<BookListBook> getBooks() {
        return books;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        // Each setter rebuilds the URL and uses it as both cache key and page key, so pages that
        // differ in keyword or start never share a key.
        cacheKey = buildUrl(arguments);
        pageKey = cacheKey;
    }

    public void setNextStart(int nextStart) {
        this.nextStart = nextStart;
        cacheKey = buildUrl(arguments);
        pageKey = cacheKey;
    }

}
