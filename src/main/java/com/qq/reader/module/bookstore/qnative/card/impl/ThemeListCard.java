/*
 * A static card: it supplies the theme_list_ui layout and leaves the view untouched in attachView.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import com.qq.reader.R;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONObject;

public class ThemeListCard extends BaseCard {
    public ThemeListCard(BaseNativePage bnpage, String dl) {
        super(bnpage, dl);
    }

    @Override
    public void attachView() {
    }

    @Override
    protected boolean parseData(JSONObject object) throws Exception {
        // Reports success for any input, including an empty object, without reading it.
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.theme_list_ui;
    }
}
