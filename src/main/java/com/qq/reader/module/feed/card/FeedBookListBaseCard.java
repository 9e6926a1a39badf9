/*
 * Parses a feed card's JSON into a list of BookList objects plus a title and intro. attachView
 * then sets the title view from these and passes the lists to the subclass's setContentInfo.
 * parseData must run before attachView, which reads the state it fills. Each subclass picks a type
 * through getType, and that type sets how many book lists make the card valid.
 */
package com.qq.reader.module.feed.card;

import android.text.TextUtils;

import com.qq.reader.R;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.card.view.FeedTitleView;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class FeedBookListBaseCard extends FeedBaseCard {


    /**
     * Values returned by subclasses from getType and compared in parseData to choose the minimum
     * list count.
     */
    protected static final String BOOKLIST_SIGNLE_TYPE = "single";
    protected static final String BOOKLIST_GROUP_TYPE = "group";


    /**
     * Cleared and refilled by parseData; subclasses index into it when showing and handling
     * clicks.
     */
    protected List<BookList> mBookLists = new ArrayList<>();

    private String title;
    private String intro;


    public FeedBookListBaseCard(BaseNativePage bindPage, String cardType) {
        super(bindPage, cardType);
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        try {
            title = jsonObject.optString("title");
            intro = jsonObject.optString("intro");
            mBookLists.clear();
            // A missing data array makes array.length() throw, which the catch turns into a false
            // result.
            JSONArray array = jsonObject.optJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject bookListObj = array.optJSONObject(i);
                if(bookListObj != null){
                    BookList bookList = new BookList();
                    // An empty item_id keeps the BookList's default ID; a non-numeric one throws
                    // and rejects the whole card.
                    String bookListIdStr = bookListObj.optString("item_id");
                    if(!TextUtils.isEmpty(bookListIdStr)){
                        bookList.setBookListId(Long.parseLong(bookListIdStr));
                    }
                    // Entries without ext_info are dropped and do not count toward the minimum.
                    JSONObject bookObj = bookListObj.optJSONObject("ext_info");
                    if(bookObj != null){
                        // The ext_info fields go into BookList setters whose names differ from the
                        // keys: nickname into the page title and icon into the share URL.
                        bookList.setTitle(bookObj.optString("bsName"));
                        bookList.setDesc(bookObj.optString("bsIntro"));
                        bookList.setPageTitle(bookObj.optString("nickname"));
                        bookList.setShareUrl(bookObj.optString("icon"));

                        long storeNum = bookObj.optInt("storeNum", 0);
                        bookList.setSummary(CountFormatter.formatCount(storeNum) + "收藏");
                        bookList.setSheetFlag(bookObj.optInt("bookNum", 0));

                        // The books arrive as a JSON array encoded in a string. If the field is
                        // missing, optString gives an empty string and the JSONArray constructor
                        // throws, so the whole card is rejected.
                        String booklistStr = bookObj.optString("bookList");
                        JSONArray booklistArray = new JSONArray(booklistStr);
                        ArrayList<BookListBook> bookSet = new ArrayList<>();
                        for(int j = 0; j < booklistArray.length(); j ++ ){
                            JSONObject booklendObj = booklistArray.optJSONObject(j);
                            if(booklendObj != null){
                                BookListBook bookListBook = new BookListBook();
                                bookListBook.setBookId(booklendObj.optLong("bid"));
                                bookListBook.setType(booklendObj.optInt("type"));
                                bookSet.add(bookListBook);
                            }
                        }
                        bookList.setBooks(bookSet);
                        mBookLists.add(bookList);
                    }
                }
            }
            // A single card needs at least one parsed book list and any other type needs three.
            // For example, two valid entries pass as single but fail as group.
            if(BOOKLIST_SIGNLE_TYPE.equals(getType())){
                if(mBookLists != null && mBookLists.size() > 0){
                    return true;
                }else{
                    return false;
                }
            }else{
                if(mBookLists != null && mBookLists.size() >= 3){
                    return true;
                }else{
                    return false;
                }
            }
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public abstract String getType();

    @Override
    public void attachView() {
        FeedTitleView titleView = (FeedTitleView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.title);
        titleView.setTitle(title, intro);

        setContentInfo(mBookLists);
    }

    public abstract void setContentInfo(List<BookList> bookLists);

}
