/*
 * Card for a book-list collection. ListCardCommon drives parsing and binding, and this subclass
 * only makes each entry a BookListItem drawn with the collect-list item layout.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import com.qq.reader.R;
import com.qq.reader.module.bookstore.qnative.item.BookListItem;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

/**
 * 书单
 */

public class ListCard4BookCollectList extends ListCardCommon
{


    public ListCard4BookCollectList(BaseNativePage mBindPage, String mCardStatKey)
    {
        super(mBindPage, mCardStatKey);
    }


    @Override
    public CardItem createListItem()
    {
        return new BookListItem();
    }


    @Override
    public int getCardItemLayoutId()
    {
        return R.layout.nativestore_bookcollectlist_item;
    }


}
