/*
 * Single variant of the book list card: shows the first book list in one slot and opens its detail
 * page when tapped. Because its type is single, parseData accepts any data with at least one book
 * list.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.card.view.BookListSingleView;
import com.qq.reader.statistics.StatProxy;

import java.util.List;

public class FeedBookListSingleCard extends FeedBookListBaseCard implements View.OnClickListener{

    public FeedBookListSingleCard(BaseNativePage bindPage,String str) {
        super(bindPage, str);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.concept_booklist_single_stream_card;
    }

    @Override
    public String getType() {
        return BOOKLIST_SIGNLE_TYPE;
    }

    @Override
    public void setContentInfo(List<BookList> bookLists){
        // A null list or a layout without the slot leaves the card unchanged; an empty list hides
        // the slot.
        if (bookLists != null){
            BookListSingleView singleBookListView1 = (BookListSingleView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.single_book_info1);
            if(singleBookListView1 != null){
                if(bookLists.size() > 0){
                    singleBookListView1.setVisibility(View.VISIBLE);
                    singleBookListView1.setBookListInfo(bookLists.get(0));
                    singleBookListView1.setOnClickListener(this);
                }else{
                    singleBookListView1.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.single_book_info1:
                JumpUtil.goBookListDetail(getEvnetListener().getFromActivity(), mBookLists.get(0).getBookListId(), null);
                break;
            default:
                break;
        }

        StatProxy.onClick(view);
    }

}
