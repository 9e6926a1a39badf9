/*
 * Reads a titled list of books from the "recmd" object of the page data and draws one inflated row
 * per book, showing its name and author, under the title. A tap on a row opens that book's detail
 * page. parseData fills the card's item list, and attachView rebuilds every row from that list
 * each time it runs.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The books a channel (or one of its ranks) recommends, from the answer's "recmd": { title, books }.
 * A book's row opens its detail.
 */
public class StackTabRecommendCard extends BaseCard {

    public StackTabRecommendCard(BaseNativePage bindPage, String type) {
        super(bindPage, type);
        // The card's id is its type string itself.
        setCardId(type);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.stack_tab_recommend_card;
    }

    @Override
    protected boolean parseData(JSONObject dataSet) throws Exception {
        JSONObject recmd = dataSet.optJSONObject("recmd");
        if (recmd == null) {
            return false;
        }
        mServerTitle = recmd.optString("title");
        // Clearing first keeps a repeated parse from adding the books twice.
        getItemList().clear();
        JSONArray books = recmd.optJSONArray("books");
        // A missing "books" array leaves the list empty, and the card then reports no data.
        // getJSONObject throws on an entry that is not an object, and parseData passes that
        // exception on.
        for (int i = 0; books != null && i < books.length(); i++) {
            BookItem book = new BookItem();
            book.parseData(books.getJSONObject(i));
            addItem(book);
        }
        // True only when there is at least one book, so a "recmd" with a title but no books gives
        // false.
        return getItemList().size() > 0;
    }

    @Override
    public void attachView() {
        TextView title = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.stack_recommend_title);
        title.setText(mShowTitle);
        LinearLayout list = (LinearLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.stack_recommend_books);
        // Old rows are removed before new ones are added, since attachView may run again on the
        // same root view.
        list.removeAllViews();
        for (CardItem item : getItemList()) {
            // The cast holds because parseData adds only BookItem objects.
            final BookItem book = (BookItem) item;
            View row = LayoutInflater.from(list.getContext()).inflate(R.layout.stack_tab_recommend_book, list, false);
            ((TextView) row.findViewById(R.id.stack_recommend_book_name)).setText(book.getBookName());
            ((TextView) row.findViewById(R.id.stack_recommend_book_author)).setText(book.getAuthor());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The book id is passed as a string; the three trailing nulls are passed as
                    // they stand.
                    JumpUtil.goBookDetail(getEvnetListener().getFromActivity(), String.valueOf(book.getBookId()), null, null, null);
                    StatProxy.onClick(v);
                }
            });
            list.addView(row);
        }
    }
}
