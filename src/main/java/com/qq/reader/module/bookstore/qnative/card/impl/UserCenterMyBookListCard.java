/*
 * Turns a user-profile payload into a card showing one book list, with a title bar giving the list
 * count and, when there is more than one list, a "more" link. parseData takes the author branch
 * when manitoInfo is present and the plain user branch otherwise, keeps only the first sheet in
 * mBookList, and returns false before building anything when total is below one. attachView
 * depends on that parsed mBookList to fill the title and the SingleBookListInfo view and to wire
 * clicks. Each display and click reports an event through statis, with ids chosen by the branch
 * taken.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.text.TextUtils;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.square.card.SingleBookListInfo;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCenterMyBookListCard extends BaseCard {

    private BookList mBookList;
    /**
     * Set only by parseData: true exactly when the payload has manitoInfo; it picks the event ids
     * and where "more" leads.
     */
    private boolean isAuthor = false;
    private long uid;
    private long authorId;
    /**
     * Collects the non-empty creator "kols" strings from every sheet, not just the first;
     * parseData only appends, so parsing twice on one card repeats entries.
     */
    private ArrayList<String> kolArrayList = new ArrayList<String>();
    /**
     * Defaults to false, so the divider stays hidden unless setDividerShow(true) is called.
     */
    private boolean isNeedShowDivider = false;

    public UserCenterMyBookListCard(BaseNativePage nativePage, String position) {
        super(nativePage, position);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.localstore_user_center_book_list;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        JSONObject bookSheetsObj;

        // In the author branch both authorId and booksheetInfos come from inside manitoInfo;
        // otherwise booksheetInfos is read from the top level.
        JSONObject manitoInfo = jSONObject.optJSONObject("manitoInfo");
        if (manitoInfo == null) {
            isAuthor = false;
            bookSheetsObj = jSONObject.optJSONObject("booksheetInfos");
        } else {
            isAuthor = true;
            this.authorId = manitoInfo.optLong("authorId");
            bookSheetsObj = manitoInfo.optJSONObject("booksheetInfos");
        }

        // A missing booksheetInfos and a missing or zero total both give 0, e.g. total 0 returns
        // false before uid or mBookList are assigned.
        final int total = bookSheetsObj == null ? 0 : bookSheetsObj.optInt("total", 0);
        if (total < 1) {
            return false;
        }

        // uid always comes from the top level, even in the author branch.
        this.uid = jSONObject.optLong("userId");
        // Only the first sheet is shown; total counts all sheets and drives the subtitle and the
        // "more" link.
        JSONObject sheetObj = bookSheetsObj.optJSONArray("bookSheet").optJSONObject(0);

        mBookList = new BookList();
        // TotalCount is the number of sheets, while bookNum below is the number of books in this
        // one sheet.
        mBookList.setTotalCount(bookSheetsObj.optInt("total"));

        mBookList.setId(sheetObj.optLong("id"));
        mBookList.setName(sheetObj.optString("sheetName"));
        String storeNumStr = sheetObj.optString("storeNum");
        mBookList.setStoreNum(storeNumStr);
        mBookList.setBookNum(sheetObj.optInt("bookNum"));
        mBookList.setIntro(sheetObj.optString("sheetIntro"));

        // The first sheet is expected to carry a creator object and a bids array; opt calls return
        // null when they are absent, and the next calls would then throw out of parseData.
        JSONObject creator = sheetObj.optJSONObject("creator");
        mBookList.setCreatorName(creator.optString("name"));
        mBookList.setCreatorIcon(creator.optString("icon"));
        mBookList.setHaveHonor(creator.optInt("haveHonor", 0));

        ArrayList<BookListBook> books = new ArrayList<BookListBook>();

        JSONArray bids = sheetObj.optJSONArray("bids");
        for (int i = 0; i < bids.length(); i++) {
            JSONObject obj = bids.optJSONObject(i);
            BookListBook book = new BookListBook();
            book.setBid(obj.optLong("bid"));
            book.setType(obj.optInt("type"));
            books.add(book);
        }

        mBookList.setBooks(books);

        // Honors are optional; when absent, setHonors is never called and the BookList keeps its
        // default.
        JSONArray honors = sheetObj.optJSONArray("honors");
        if (honors != null && honors.length() > 0) {
            List<String> myHonors = new ArrayList<String>();
            for (int i = 0; i < honors.length(); i++) {
                JSONObject honor = honors.optJSONObject(i);
                myHonors.add(honor.optString("title"));
            }
            mBookList.setHonors(myHonors);
        }

        if (bookSheetsObj != null) {
            JSONArray bookSheet = bookSheetsObj.optJSONArray("bookSheet");
            if (bookSheet != null && bookSheet.length() > 0) {
                for (int i = 0; i < bookSheet.length(); i++) {
                    JSONObject sheetItems = bookSheet.optJSONObject(i);
                    if (sheetItems != null) {
                        JSONObject creatorList = sheetItems
                                .optJSONObject("creator");
                        if (creatorList != null) {
                            String kols = creatorList.optString("kols");
                            if (!TextUtils.isEmpty(kols)) {
                                kolArrayList.add(kols);
                            }
                        }
                    }
                }
            }

        }


        return true;
    }

    @Override
    public void attachView() {

        showTitle();

        // Author cards send D290 with no type; other cards send D285 with type "1".
        if (isAuthor) {
            statis("event_D290", "");
        } else {
            statis("event_D285", "1");
        }

        SingleBookListInfo bookListInfo = (SingleBookListInfo) ViewHolderUtils
                .findCachedView(getCardRootView(),
                        R.id.single_book_list_info);
        bookListInfo.setBookListInfo(mBookList);
        bookListInfo.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {

                // Opens the list by the parsed id, then reports D289 or D284, matching the display
                // event's branch.
                JumpUtil.openBookList(getEvnetListener().getFromActivity(),
                        mBookList.getId(), null);

                if (isAuthor) {
                    statis("event_D289", "");
                } else {
                    statis("event_D284", "1");
                }

            }
        });

        View dividerView = ViewHolderUtils.findCachedView(getCardRootView(),
                R.id.localstore_adv_divider);
        // Both branches set visibility explicitly, so the result depends only on the flag's
        // current value.
        if (isNeedShowDivider) {
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
        }


    }

    /**
     * The flag is read only in attachView, so it must be set before that call to take effect.
     */
    public void setDividerShow(boolean isShow) {
        this.isNeedShowDivider = isShow;
    }

    protected void showTitle() {
        UnifyCardTitle unifyCardTitle = (UnifyCardTitle) ViewHolderUtils.findCachedView(getCardRootView(),
                R.id.layout_card_title);
        // A layout without the title view skips the whole title setup.
        if (unifyCardTitle != null) {
            unifyCardTitle.setVisibility(View.VISIBLE);
            unifyCardTitle.setTitle("书单");
            unifyCardTitle.setStyle(7);
            // For example, total 3 gives the subtitle "（3）" and shows "更多"; total 1 gives "（1）"
            // and hides the right part.
            unifyCardTitle.setSubTitle("（" + mBookList.getTotalCount() + "）");
            if (mBookList.getTotalCount() > 1) { // 大于一个书单时才显示更多
                unifyCardTitle.setRightPartVisibility(View.VISIBLE);
                unifyCardTitle.setRightText("更多");
                unifyCardTitle.setRightIconClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String openUri = null;
                        // Authors go to their author page by authorId; other users open a native
                        // URL built from uid, and any exception from that URL is printed instead
                        // of leaving the click handler.
                        if (isAuthor) {
                            statis("event_D291", "");
                            JumpUtil.openAuthorPage(getEvnetListener().getFromActivity(), authorId + "", null);
                        } else {
                            openUri = "uniteqqgreader://nativepage/booklist/hisBookList" + "?uid=" + uid;
                            statis("event_D286", "1");
                            try {
                                URLCenter.excuteURL(getEvnetListener().getFromActivity(), openUri);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Reported after either navigation branch.
                        StatProxy.onClick(view);
                    }
                });
            } else {
                unifyCardTitle.setRightPartVisibility(View.GONE);
            }
        }
    }

    /**
     * An empty or null type is left out of the map, e.g. statis("event_D290", "") sends an empty
     * map, while statis("event_D285", "1") sends {type=1}.
     */
    private void statis(String eventIdIn, String type) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(type)) {
            map.put("type", type);
        }
        RDM.stat(eventIdIn, map, ReaderApplication.getApplicationImp());
    }

}
