/*
 * Loads a comic column list card from the JSON "data" array: each element becomes a
 * ComicColumnItem that parses its own object and is drawn with the comic_column_item layout.
 */
package com.qq.reader.module.comic.card;

import com.qq.reader.R;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCardCommon;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.comic.column.ComicColumnItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComicColumnListCard extends ListCardCommon {

    public ComicColumnListCard(BaseNativePage baseNativePage, String str) {
        super(baseNativePage, str);
    }

    @Override
    public CardItem createListItem() {
        return new ComicColumnItem();
    }

    @Override
    public int getCardItemLayoutId() {
        return R.layout.comic_column_item;
    }

    @Override
    protected boolean parseData(JSONObject obj) throws Exception {
        boolean intResult = false;
        JSONArray jsonArr = obj.optJSONArray("data");
        int len;
        if (jsonArr != null) {
            len = jsonArr.length();
            getItemList().clear();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject item = jsonArr.getJSONObject(i);
                    CardItem cardItem = createListItem();
                    cardItem.parseData(item);
                    addItem(cardItem);
                }
                intResult = true;
            }
        }
        return intResult;
    }
}
