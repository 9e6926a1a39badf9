/*
 * An empty-state card. The page gives it a text and, if it wants, an image resource before the
 * view is attached, and attachView copies them into the layout.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.module.bookstore.qnative.card.BaseEmptyCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONObject;

/**
 * The one card of a page that has nothing to show: a picture and a line of text that the page
 * sets.
 */
public class MyFavorEmptyCard extends BaseEmptyCard {

    private String text;
    private int imageResId;

    public MyFavorEmptyCard(BaseNativePage bindPage, String type) {
        super(bindPage, type);
        // Marked ready when it is built because it has nothing to load; parseData accepts any JSON
        // and changes nothing.
        mDataState = DATA_STATE_READY;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImage(int imageResId) {
        this.imageResId = imageResId;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.my_favor_empty_card;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        return true;
    }

    @Override
    public void attachView() {
        ((TextView) getCardRootView().findViewById(R.id.my_favor_empty_text)).setText(text);
        // Zero means no image was set, so the layout's own image stays; a call to setImage(0) also
        // keeps it.
        if (imageResId != 0) {
            ((ImageView) getCardRootView().findViewById(R.id.my_favor_empty_image)).setImageResource(imageResId);
        }
    }
}
