/*
 * Group variant of the book list card: shows up to three book lists in three fixed slots and opens
 * a list's detail page when its slot is tapped. Because getType returns the group type, parseData
 * accepts only data with at least three book lists.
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

public class FeedBookListGroupCard extends FeedBookListBaseCard implements View.OnClickListener {

    public FeedBookListGroupCard(BaseNativePage bindPage,String str) {
        super(bindPage, str);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.concept_booklist_group_stream_card;
    }

    @Override
    public String getType() {
        return BOOKLIST_GROUP_TYPE;
    }

    @Override
    public void setContentInfo(List<BookList> bookLists){
        // A null or empty list leaves every slot as it was.
        if (bookLists != null && bookLists.size() > 0){
            BookListSingleView singleBookListView1 = (BookListSingleView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.single_book_info1);
            BookListSingleView singleBookListView2 = (BookListSingleView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.single_book_info2);
            BookListSingleView singleBookListView3 = (BookListSingleView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.single_book_info3);
            if(bookLists.size() >= 1){
                singleBookListView1.setVisibility(View.VISIBLE);
                singleBookListView1.setBookListInfo(bookLists.get(0));
                singleBookListView1.setOnClickListener(this);
            }else{
                singleBookListView1.setVisibility(View.GONE);
            }
            // With fewer than two lists, slot 2 and the divider above it are hidden; the same
            // holds for slot 3 with fewer than three.
            if(bookLists.size() >= 2){
                singleBookListView2.setVisibility(View.VISIBLE);
                singleBookListView2.setBookListInfo(bookLists.get(1));
                singleBookListView2.setOnClickListener(this);
            }else{
                ViewHolderUtils.findCachedView(getCardRootView(), R.id.divider_line_1).setVisibility(View.GONE);
                singleBookListView2.setVisibility(View.GONE);
            }
            if(bookLists.size() >= 3){
                singleBookListView3.setVisibility(View.VISIBLE);
                singleBookListView3.setBookListInfo(bookLists.get(2));
                singleBookListView3.setOnClickListener(this);
            }else{
                ViewHolderUtils.findCachedView(getCardRootView(), R.id.divider_line_2).setVisibility(View.GONE);
                singleBookListView3.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.single_book_info1:
                JumpUtil.goBookListDetail(getEvnetListener().getFromActivity(), mBookLists.get(0).getBookListId(), null);
                break;
            case R.id.single_book_info2:
                JumpUtil.goBookListDetail(getEvnetListener().getFromActivity(), mBookLists.get(1).getBookListId(), null);
                break;
            case R.id.single_book_info3:
                JumpUtil.goBookListDetail(getEvnetListener().getFromActivity(), mBookLists.get(2).getBookListId(), null);
                break;
            default:
                break;

        }

        StatProxy.onClick(view);
    }

}
