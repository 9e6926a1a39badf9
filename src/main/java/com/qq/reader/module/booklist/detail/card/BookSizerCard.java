/*
 * Builds the category filter row of a book list detail page. parseData turns "categoryCountInfo"
 * into BookListCategory items and puts a "全部" entry in front. attachView hands the list to a
 * HorizontalSizer and sends its selection events to the hosting BookListDetailActivity.
 */
package com.qq.reader.module.booklist.detail.card;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.booklist.detail.activity.BookListDetailActivity;
import com.qq.reader.module.booklist.detail.page.BookListDetailPage;
import com.qq.reader.module.booklist.detail.model.BookListCategory;
import com.qq.reader.module.booklist.detail.widget.HorizontalSizer;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookSizerCard extends BaseCard {
    private List<BookListCategory> data = new ArrayList<>();
    /**
     * 0 asks the next attachView to highlight the first entry; -1 leaves the selection to the
     * sizer.
     */
    private int mSelectPosition = -1;

    public BookSizerCard(BaseNativePage bindPage, String cardId) {
        super(bindPage, cardId);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_booklist_detail_header;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // Cleared first so a new parse replaces the list instead of adding to it; a missing or
        // empty array leaves it empty and returns false.
        data.clear();

        JSONArray jsonArray = json.optJSONArray("categoryCountInfo");
        if (jsonArray == null || jsonArray.length() == 0) {
            return false;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject basicJson = jsonArray.optJSONObject(i);
            BookListCategory bookListCategory = new BookListCategory();
            bookListCategory.parseData(basicJson);
            data.add(bookListCategory);
        }

        //构造一个"全部"的分类项
        BookListCategory remember = new BookListCategory();
        remember.setCategoryName("全部");

        // The "全部" count is the page's total book count; on any other page type it keeps
        // BookListCategory's default. Example: three categories give four entries, with "全部" at
        // index 0 and category id 0.
        BaseNativePage bindPage = getBindPage();
        if (bindPage != null && bindPage instanceof BookListDetailPage) {
            remember.setCount(((BookListDetailPage) bindPage).getBookCount());
        }

        remember.setCategoryId(0);
        //放到data的集合里面
        data.add(0, remember);

        //默认第0个点亮
        mSelectPosition = 0;
        return true;
    }

    @Override
    public void attachView() {
        ViewHolderUtils.findCachedView(getCardRootView(), R.id.divider).setVisibility(View.GONE);

        HorizontalSizer horizontalSizer = (HorizontalSizer) ViewHolderUtils.findCachedView(getCardRootView(), R.id.horizontal_scroll_view);
        horizontalSizer.setData(data);
        // Entry 0 is selected once after each parse, then the flag resets to -1, so later
        // attachView calls do not force the selection back to 0.
        if (mSelectPosition == 0) {
            //默认第0个点亮
            horizontalSizer.setSelectPosition(mSelectPosition);
            mSelectPosition = -1;
        }

        if(getEvnetListener().getFromActivity()!=null &&
                getEvnetListener().getFromActivity() instanceof BookListDetailActivity){
            horizontalSizer.setOnItemSelectedListener((BookListDetailActivity)getEvnetListener().getFromActivity());
        }
    }

    /**
     * Returns the live list, so callers see whatever the next parse puts in it.
     */
    public List<BookListCategory> getData() {
        return data;
    }

    /**
     * Looks up the same cached view that attachView fills; the card's root view must already
     * exist.
     */
    public HorizontalSizer getHorizontalSizer() {
        HorizontalSizer horizontalSizer = (HorizontalSizer) ViewHolderUtils.findCachedView(getCardRootView(), R.id.horizontal_scroll_view);
        return horizontalSizer;
    }
}
