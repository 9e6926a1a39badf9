/*
 * Turns one book-list search result from JSON into a BookList plus a list of SearchTerm objects,
 * then binds both to a SingleBookListInfo view and reports exposure and click events. parseData
 * must run before attachView or doClickedCard, since both read mBookList, and attachView also
 * reads the terms gathered in parseData. A click opens the book list's detail page by the id
 * parsed from the JSON.
 */
package com.qq.reader.module.bookstore.search.card;

import com.qq.reader.module.bookstore.search.card2.SearchTerm;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.square.card.SingleBookListInfo;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchBookListCard extends SearchBaseCard {

    // 书单信息
    private BookList mBookList;
    /**
     * Kept across parses: it is cleared and refilled only when the JSON has a terms array, so a
     * result without one keeps the terms of the previous parse.
     */
    private ArrayList<SearchTerm> mTerms = new ArrayList<>();




    public SearchBookListCard(BaseNativePage baseNativePage, String cardId) {
        super(baseNativePage, cardId);

    }

    @Override
    public int getResLayoutId() {
        return R.layout.search_book_list_card;
    }

    @Override
    protected boolean parseData(JSONObject data) throws Exception {
        super.parseData(data);
        //书单id
        mBookList = new BookList();

        {
            long sId = data.optLong("id");
            mBookList.setBookListId(sId);
            // The card id becomes the book list id as text, e.g. id 1024 gives "1024"; a missing
            // id reads as 0 and gives "0".
            setCardId(sId+"");

            mBookList.setTitle(data.optString("sheetName"));

            mBookList.setDesc(data.optString("sheetIntro"));

            JSONObject obj = data.optJSONObject("creator");
            // The creator's name is stored through setPageTitle, and attachView later shows that
            // value as the author name.
            mBookList.setPageTitle(obj.optString("name"));
            mBookList.setShareUrl(obj.optString("icon"));
            mBookList.setEditLimit(obj.optInt("haveHonor", 0));

            // The favourite count is formatted by CountFormatter and suffixed with 收藏; a missing
            // storeNum counts as 0.
            mBookList.setSummary(CountFormatter.format((long) data.optInt("storeNum", 0)) + "收藏");
            // The book count defaults to 0.
            mBookList.setBookListCount(data.optInt("bookNum", 0));
            JSONArray jsonArray = data.optJSONArray("bids");

            ArrayList<BookListBook> bookList = new ArrayList<BookListBook>();
            // Each entry of bids becomes a BookListBook holding only its id and type, in the order
            // the array lists them.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                BookListBook bookListBook = new BookListBook();
                bookListBook.setBookId(jsonObject.optLong("id"));
                bookListBook.setBookType(jsonObject.optInt("type"));
                bookList.add(bookListBook);
            }
            mBookList.setBooks(bookList);

            jsonArray = data.optJSONArray("honors");
            // Tags are set only for a non-empty honors array; otherwise the BookList keeps
            // whatever tags it starts with.
            if (jsonArray != null && jsonArray.length() > 0) {

                List<String> tagList = new ArrayList<String>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject inner = jsonArray.optJSONObject(i);
                    String title = inner.optString("title");
                    tagList.add(title);

                }
                mBookList.setTags(tagList);
            }
            // 设置推荐理由
            mBookList.setSourceName(data.optString("recommendDesc"));

            JSONArray terms = data.optJSONArray("terms");
            if (terms != null) {
                mTerms.clear();
                for (int i=0; i<terms.length(); i++) {
                    mTerms.add(new SearchTerm(terms.optJSONObject(i)));
                }
            }
        }

        // mBookList was assigned above, so any parse that reaches here without throwing returns
        // true.
        boolean noErr = false;
        if (mBookList != null) {
            noErr = true;
        }

        return noErr;
    }

    @Override
    public void attachView() {
        super.attachView();


        SingleBookListInfo bookListInfo = (SingleBookListInfo) ViewHolderUtils.findCachedView(this.getCardRootView(), R.id.single_book_list_info);

        // 设置信息
        bookListInfo.setBookListInfoWithoutTitleAndIntro(mBookList);
        // These four text fields are set after setBookListInfoWithoutTitleAndIntro, each passed
        // with mTerms to createSearchHitsString; title and intro are trimmed first.
        bookListInfo.setBsAuthorName(createSearchHitsString(mBookList.getPageTitle(), mTerms));
        bookListInfo.setBookListTittle(createSearchHitsString(mBookList.getTitle().trim(), mTerms));
        bookListInfo.setBookListIntro(createSearchHitsString(mBookList.getDesc().trim(), mTerms));
        bookListInfo.setRecommendReason(createSearchHitsString(mBookList.getSourceName(), mTerms));

    }

    @Override
    protected void expose() {
        super.expose();

        // The same exposure event and mLogMap go to both RDM and StatisticsManager.
        RDM.stat("event_z412", mLogMap, ReaderApplication.getApplicationImp());
        StatisticsManager.getInstance().reportEvent("event_z412", mLogMap);
    }

    @Override
    public void doClickedCard() {
        super.doClickedCard();

        // 跳转书单详情
        JumpUtil.openBookList(getEvnetListener().getFromActivity(), mBookList.getBookListId(),null);


        // 点击事件统计
        RDM.stat("event_z413", mLogMap, ReaderApplication.getApplicationImp());
        StatisticsManager.getInstance().reportEvent("event_z413", mLogMap);
    }




}
