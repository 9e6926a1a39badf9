/*
 * Card for a listen topic list that reads its entries from the response's adList array instead of
 * the parent's parsing. Each array element becomes a ListenBooklistItem drawn with the
 * listen-topic item layout.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import com.qq.reader.R;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.item.ListenBooklistItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListCard4ListenTopicList extends ListCardCommon
{
    public ListCard4ListenTopicList(BaseNativePage mBindPage, String mCardStatKey)
    {
        super(mBindPage, mCardStatKey);
    }
    
    @Override
    public CardItem createListItem()
    {
        return new ListenBooklistItem();
    }
    
    @Override
    public int getCardItemLayoutId()
    {
        return R.layout.nativestore_listentopiclist_item;
    }
    
    @Override
    protected boolean parseData(JSONObject json) throws Exception
    {
        JSONArray jsonArray = json.optJSONArray("adList");
        if (jsonArray == null)
            return false;
        
        int length = jsonArray.length();
        // Items are cleared only once adList exists, so a missing array keeps the old items, while
        // an empty array leaves the card empty. Both cases return false.
        getItemList().clear();
        if (length <= 0)
            return false;
        
        for (int i = 0; i < length; i++)
        {
            // getJSONObject throws if an element is not an object, and that exception leaves
            // parseData.
            JSONObject jsonBook = jsonArray.getJSONObject(i);
            CardItem item = createListItem();
            item.parseData(jsonBook);
            addItem(item);
        }
        return true;
    }
}
