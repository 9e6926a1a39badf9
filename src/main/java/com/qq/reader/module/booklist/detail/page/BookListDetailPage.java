/*
 * Book-list detail page. buildUrl forms the request with the list id as bsid and keeps the build
 * signal. parseData turns the reply into cards: a detail card and an author card when no signal is
 * set, a category sizer card when category counts exist, then one ItemBookCard per book, or a
 * single empty-state card when the code is not "0". The sizer index and book count are kept for
 * the controller's category filter. copyFrom carries them, together with the BookList object, to
 * the page that receives the load.
 */
package com.qq.reader.module.booklist.detail.page;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3.BookStoreUrls;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.stat.newstat.card.JumpStatInfo;
import com.qq.reader.common.stat.newstat.card.StatEvent;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.detail.card.AuthorInfoCard;
import com.qq.reader.module.booklist.detail.card.BookListDetailCard;
import com.qq.reader.module.booklist.detail.card.BookSizerCard;
import com.qq.reader.module.booklist.detail.card.ItemBookCard;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.MyFavorEmptyCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookListDetailPage extends NativePageBase {

    public static final String TAG = BookListDetailPage.class.getSimpleName();

    /**
     * UI levels are offsets from BASE_LEVEL: detail -99, author -98, item -97, sizer -96, and the
     * four extras -95 to -92.
     */
    public static int BASE_LEVEL = -100;
    public static int MAX_INDEX = Integer.MAX_VALUE - 1000;

    public static final int LEVEL_DETAIL = BASE_LEVEL + 1;
    public static final int LEVEL_AUTHOR = BASE_LEVEL + 2;
    public static final int LEVEL_ITEM = BASE_LEVEL + 3;
    public static final int LEVEL_SIZER = BASE_LEVEL + 4;
    public static final int LEVEL_EXTRA_1 = BASE_LEVEL + 5;
    public static final int LEVEL_EXTRA_2 = BASE_LEVEL + 6;
    public static final int LEVEL_EXTRA_3 = BASE_LEVEL + 7;
    public static final int LEVEL_EXTRA_4 = BASE_LEVEL + 8;

    public String responseCode;
    public long bookListId;

    public BookList bookList;

    public String buildSignal;

    private String statParams;

    public int pageSize = 20;

    @Override
    protected StatEvent createStatInfo(Bundle bundle) {
        JumpStatInfo jumpStatInfo = new JumpStatInfo(bundle);
        long bookListId = bundle.getLong("key_booklist_id");
        jumpStatInfo.setPageName("pn_booklist_detail");
        jumpStatInfo.setPageDid(String.valueOf(bookListId));
        return jumpStatInfo;
    }

    public BookListDetailPage(Bundle bundle) {
        super(bundle);
        bookListId = bundle.getLong("key_booklist_id");
        // Starts with an empty book list so books can be added to it before any reply is parsed.
        bookList = new BookList();
        ArrayList<BookListBook> books = new ArrayList<BookListBook>();
        bookList.setBooks(books);

        statParams = bundle.getString("stat_params");

    }

    @Override
    public String buildUrl(Bundle bundle) {
        NativeUrlBuilder urlBuilder = new NativeUrlBuilder(bundle);
        // buildSignal is stored here and read by parseData, so buildUrl must run before parsing
        // for a "nextpage" reply to leave out the header cards.
        bookListId = bundle.getLong("key_booklist_id");
        buildSignal = bundle.getString("URL_BUILD_PERE_SIGNAL");
        StringBuilder param = new StringBuilder();
        param.append("?bsid=").append(bookListId);

        String url = urlBuilder.build(BookStoreUrls.detailUrl, param.toString());
        return url;
    }

    @Override
    public void parseData(JSONObject result) {
        // Each parse replaces every card and clears the book list, so the page reflects only the
        // latest reply.
        cards.clear();
        if (bookList != null && bookList.getBooks() != null) {
            bookList.getBooks().clear();
        }
        try {
            // optString returns "" rather than null for a missing code, and "" goes to the
            // empty-state branch.
            responseCode = result.optString("code");

            // The controller sends any non-zero version as the next page index, so after a parse
            // that value is -1.
            version = -1;
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        if (responseCode == null || responseCode.equals("0")) {
            JSONObject bookSheetInfo = result.optJSONObject("bookSheetInfo");
            BaseCard card;
            if (bookSheetInfo != null) {
                // Header cards are built only when no build signal is set, which means the first
                // load and not "nextpage" loads.
                if (bookSheetInfo != null && TextUtils.isEmpty(buildSignal)) {
                    // 书单详情
                    card = new BookListDetailCard(this, "");
                    card.fillData(bookSheetInfo);
                    card.setEventListener(getListener());
                    card.setUILevel(LEVEL_DETAIL);
                    cards.add(card);
                }
                if (bookSheetInfo != null && TextUtils.isEmpty(buildSignal)) {
                    // 书单作者信息
                    card = new AuthorInfoCard(this, "");
                    card.fillData(bookSheetInfo);
                    card.setEventListener(getListener());
                    card.setUILevel(LEVEL_AUTHOR);
                    cards.add(card);
                }
                JSONArray bookArray = bookSheetInfo.optJSONArray("books");
                // bookCount is reset for each reply and becomes the length of the books array.
                bookCount = 0;
                if (bookArray != null && bookArray.length() > 0) {
                    bookCount = bookArray.length();

                    JSONArray countArr = bookSheetInfo.optJSONArray("categoryCountInfo");
                    if (countArr != null && countArr.length() > 0) {
                        card = new BookSizerCard(this, "");
                        // sizerPosition is set only when a sizer card is added; otherwise it keeps
                        // its earlier value, which starts at -1.
                        sizerPosition = cards.size();// 记录 sizrcard 所在位置
                        card.fillData(bookSheetInfo);
                        card.setEventListener(getListener());
                        cards.add(card);
                    }

                    // A book that fails to read is skipped, so there may be fewer item cards than
                    // bookCount.
                    for (int i = 0; i < bookCount; i++) {
                        JSONObject book = null;
                        try {
                            book = bookArray.getJSONObject(i);
                            card = new ItemBookCard(this, "");
                            ((ItemBookCard) card).setStat_Params(statParams);
                            card.fillData(book);
                            card.setEventListener(getListener());
                            card.setUILevel(LEVEL_ITEM);
                            cards.add(card);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            BaseCard card;
            card = new MyFavorEmptyCard(this, "MyFavourEmpty");
            ((MyFavorEmptyCard) card).setText("内容不存在或已删除");
            ((MyFavorEmptyCard) card).setImage(R.drawable.empty04);
            // The empty card is added only when there are no cards, which is always the case after
            // the clear above.
            if (cards.size() == 0) {
                cards.add(card);
            }
        }
    }

    @Override
    public boolean hasNextPage() {
        return false;
    }
    
    @Override
    public boolean supportsPaging() {
        return true;
    }

    @Override
    public void copyFrom(BaseNativePage base) {
        super.copyFrom(base);
        bookListId = ((BookListDetailPage) base).bookListId;
        bookList = ((BookListDetailPage) base).bookList;
        sizerPosition = ((BookListDetailPage) base).sizerPosition;
        bookCount = ((BookListDetailPage) base).bookCount;
    }

    @Override
    public void onReportSuccess(boolean isFinish, long time) {
        super.onReportSuccess(isFinish, time);
        RDM.onUserAction("event_book_list_detail", true, time, 0L, null,
                ReaderApplication.getApplicationImp());
    }

    @Override
    public void onReportFinallyError(boolean isFinish, Exception e, long time) {
        super.onReportFinallyError(isFinish, e, time);
        RDM.onUserAction("event_book_list_detail", false, time, 0L, null, true, false,
                ReaderApplication.getApplicationImp());
    }

    /**
     * Index of the sizer card in cards, or -1 when no sizer card has been added.
     */
    private int sizerPosition = -1;

    public int getSizerPosition() {
        return sizerPosition;
    }

    private int bookCount = 0;

    public int getBookCount() {
        return bookCount;
    }
}
