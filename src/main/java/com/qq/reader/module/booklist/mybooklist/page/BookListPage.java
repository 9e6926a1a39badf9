/*
 * Loads the user's own book lists from a fixed URL and turns the response into a BookListModel.
 * The card layer reads that model for the header allowance and for each BookList's state, text and
 * covers. parseData rebuilds the model on every response, and caching is turned off, so every load
 * comes from the network. Success and failure reports go to the base class first and then log
 * event_my_book_list.
 */
package com.qq.reader.module.booklist.mybooklist.page;

import android.os.Bundle;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.ServerUrl;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.mybooklist.model.BookListModel;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookListPage extends NativePageBase
{
    /**
     * Null until parseData gets a non-null response. Each later response replaces it with a new
     * instance.
     */
    private BookListModel model;
    
    public BookListModel getModel() {
        return model;
    }
    
    public BookListPage(Bundle bundle) {
        super(bundle);
    }
    
    @Override
    public String buildUrl(Bundle evBundle) {
        // The request bundle is ignored, so every load uses the same URL.
        return ServerUrl.BookStoreUrls.myBookListUrl;
    }
    
    @Override
    public void parseData(JSONObject json) {
        // The base parse runs first, and then any cards are cleared. This class adds none back, so
        // results reach callers only through getModel.
        super.parseData(json);
        if (cardList != null && cardList.size() > 0) {
            cardList.clear();
        }
        // A null response returns after clearing the cards and leaves any earlier model in place.
        if (json == null) {
            return;
        }
        
        model = new BookListModel();
        // Missing keys fall back to the org.json defaults: 0 for optInt and optLong, and an empty
        // string for optString.
        int code = json.optInt("code");
        model.setCode(code);
        
        String msg = json.optString("msg");
        model.setMsg(msg);
        
        int vipLevel = json.optInt("vipLevel");
        model.setVipLevel(vipLevel);
        
        int userStatus = json.optInt("userStatus");
        model.setUserStatus(userStatus);
        
        String icon = json.optString("icon");
        model.setIcon(icon);
        
        int limitCreateNum = json.optInt("limitCreateNum");
        model.setLimitCreateNum(limitCreateNum);
        
        String tips = json.optString("tips");
        model.setTips(tips);
        
        String adIcon = json.optString("adIcon");
        model.setAdIcon(adIcon);
        
        String adTxt = json.optString("adTxt");
        model.setAdTxt(adTxt);
        
        int maxAddBooksNum = json.optInt("maxAddBooksNum");
        model.setMaxAddBooksNum(maxAddBooksNum);
        
        int todayLimitSubNum = json.optInt("todayLimitSubNum");
        model.setTodayLimitSubNum(todayLimitSubNum);
        
        int todaySubNum = json.optInt("todaySubNum");
        model.setTodaySubNum(todaySubNum);
        
        int haveHonor = json.optInt("haveHonor", 0);
        model.setHaveHonor(haveHonor);
        
        String noAuthorityDesc = json.optString("noAuthorityDesc");
        model.setNoAuthorityDesc(noAuthorityDesc);
        
        // The card shows the no-permission header when this is 1.
        int isVIPOrLVAuthorityFlag = json.optInt("isVIPOrLVAuthorityFlag");
        model.setVipOrLvAuthorityFlag(isVIPOrLVAuthorityFlag);
        
        // Both limits are stored. The card's header check reads the act limit.
        int normalLimitCreateNum = json.optInt("normalLimitCreateNum");
        model.setNormalLimitCreateNum(normalLimitCreateNum);
        
        int actLimitCreateNum = json.optInt("actLimitCreateNum");
        model.setActLimitCreateNum(actLimitCreateNum);
        
        // bookSheets is set only for a non-empty array. Otherwise setBookSheets is never called on
        // the new model.
        JSONArray bookSheetList = json.optJSONArray("bookSheetList");
        if (bookSheetList != null && bookSheetList.length() > 0) {
            ArrayList<BookList> bookSheets = new ArrayList<BookList>();
            for (int i = 0; i < bookSheetList.length(); i++) {
                BookList bookSheet = new BookList();
                JSONObject bookSheetJson = bookSheetList.optJSONObject(i);
                
                // A missing bsid becomes 0, and the card's long-click sends that 0 as the delete
                // id for non-draft sheets.
                long bsid = bookSheetJson.optLong("bsid");
                bookSheet.setBookListId(bsid);
                
                String bsName = bookSheetJson.optString("bsName");
                bookSheet.setTitle(bsName);
                String bsIntro = bookSheetJson.optString("bsIntro");
                bookSheet.setDesc(bsIntro);
                
                long lastUpdateTime = bookSheetJson.optLong("lastUpdateTime");
                bookSheet.setLastEditTime(lastUpdateTime);
                
                int bsType = bookSheetJson.optInt("bsType");
                bookSheet.setBsType(bsType);
                
                int status = bookSheetJson.optInt("status");
                bookSheet.setBookListState(status);
                
                // Every sheet receives the same page-wide maxAddBooksNum.
                bookSheet.setMaxBookNum(maxAddBooksNum);
                
                // All books are kept here, though the card shows at most the first three. Null
                // entries are skipped, and setBooks runs only for a non-empty array.
                JSONArray books = bookSheetJson.optJSONArray("books");
                if (books != null && books.length() > 0) {
                    ArrayList<BookListBook> bookListBooks = new ArrayList<BookListBook>();
                    for (int j = 0; j < books.length(); j++) {
                        JSONObject book = books.optJSONObject(j);
                        if (book != null) {
                            BookListBook bookListBook = new BookListBook();
                            long bid = book.optLong("bid");
                            bookListBook.setBookId(bid);
                            // bookType chooses the cover URL form in MyBookListCard, and a missing
                            // type becomes 0, which loads an empty cover.
                            int bookType = book.optInt("bookType");
                            bookListBook.setBookType(bookType);
                            bookListBooks.add(bookListBook);
                        }
                    }
                    bookSheet.setBooks(bookListBooks);
                }
                bookSheets.add(bookSheet);
            }
            model.setBookSheets(bookSheets);
        }
    }
    
    @Override
    public boolean isCacheEnabled() {
        // Returning false means no cached response is used for this page.
        return false;
    }
    
    @Override
    public void onReportSuccess(boolean isCache, long requestTime) {
        super.onReportSuccess(isCache, requestTime);
        // Success is logged after the base report, and the request time is passed through
        // unchanged.
        RDM.onUserAction("event_my_book_list", true, requestTime, 0L, null, ReaderApplication.getApplicationImp());
    }
    
    @Override
    public void onReportFinallyError(boolean isCache, Exception exception,  long requestTime) {
        super.onReportFinallyError(isCache, exception, requestTime);
        // Failure is logged after the base report, using the longer RDM overload.
        RDM.onUserAction("event_my_book_list", false, requestTime, 0L, null, true, false, ReaderApplication.getApplicationImp());
    }
}
