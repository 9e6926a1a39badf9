package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.R;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.item.BaseBindableItem;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A card that shows a list of items, one row each: createListItem makes an item of the list,
 * getCardItemLayoutId is the row's layout. A tap on a row goes to the item.
 */
public abstract class ListCardCommon extends BaseCard {

    protected int mBookCoverType;

    public ListCardCommon(BaseNativePage bindPage, String type) {
        super(bindPage, type);
    }

    public abstract CardItem createListItem();

    public abstract int getCardItemLayoutId();

    public int getBookCoverType() {
        return mBookCoverType;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_list_common;
    }

    /**
     * The items of the card are the objects of the array; returns whether there is one.
     */
    public boolean fillData(JSONArray array) {
        getItemList().clear();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    CardItem item = createListItem();
                    item.parseData(json);
                    if (item instanceof BaseBindableItem) {
                        ((BaseBindableItem) item).onParseDataFinish();
                    }
                    addItem(item);
                }
            }
        }
        boolean ok = getItemList().size() > 0;
        mDataState = ok ? DATA_STATE_READY : DATA_STATE_NONE;
        return ok;
    }

    /**
     * The items come from the card's "list" array.
     */
    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        return fillData(jsonObject.optJSONArray("list"));
    }

    @Override
    public void attachView() {
        ViewGroup container = (ViewGroup) getCardRootView().findViewById(R.id.list_card_container);
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        for (int i = 0; i < getItemList().size(); i++) {
            final CardItem item = getItemList().get(i);
            View row = inflater.inflate(getCardItemLayoutId(), container, false);
            container.addView(row);
            final int position = i;
            if (item instanceof BaseBindableItem) {
                ((BaseBindableItem) item).attachView(this, row, position, getEvnetListener());
            } else {
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(v, item, position);
                        StatProxy.onClick(v);
                    }
                });
            }
        }
    }

    /**
     * A tap on the row of an item that binds no view of its own.
     */
    protected void onItemClick(View view, CardItem item, int position) {
    }
}
