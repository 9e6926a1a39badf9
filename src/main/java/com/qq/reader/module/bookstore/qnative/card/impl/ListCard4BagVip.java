/*
 * Card for a VIP book-pack list. ListCardCommon drives parsing and binding, and this subclass only
 * makes each entry a BookPackItem drawn with the book-bag list item layout.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import com.qq.reader.R;
import com.qq.reader.module.bookstore.qnative.item.BookPackItem;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

/**
 * vip书单
 */

public class ListCard4BagVip extends ListCardCommon
{
    
    public ListCard4BagVip(BaseNativePage page, String mCardStatKey)
    {
        super(page, mCardStatKey);
    }
    
    @Override
    public CardItem createListItem()
    {
        return new BookPackItem();
    }
    
    @Override
    public int getCardItemLayoutId()
    {
        return R.layout.nativestore_bookbaglist_item;
    }
}
