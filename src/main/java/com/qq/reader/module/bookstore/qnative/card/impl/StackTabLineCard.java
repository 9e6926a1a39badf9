/*
 * A card that shows a single line of text: parseData keeps the title field from the card JSON, and
 * attachView writes it into the layout's text view.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONObject;

public class StackTabLineCard extends BaseCard {
    private String mContent = null;

    public StackTabLineCard(BaseNativePage bindPage, String card_s) {
        super(bindPage, card_s);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.localbookstore_stackline_item;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        // optString yields an empty string rather than null when the title is missing, so parsing
        // never fails on it.
        mContent = jSONObject.optString("title");
        return true;
    }

    @Override
    public void attachView() {
        View rootView = getCardRootView();
        TextView view = (TextView) ViewHolderUtils
                .findCachedView(rootView, R.id.linecontent);
        view.setText(mContent);
    }


}
