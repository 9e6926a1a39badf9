/*
 * Native page that fills no cards from JSON and builds no request URL; all it supplies is the
 * stack fragment class that displays it.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativeBookStoreStackFragment;
import com.qq.reader.module.bookstore.qnative.page.NativePage;

import java.util.List;

import org.json.JSONObject;

public class BookStoreStackPage extends NativePage {

    @Override
    public void fillCards(JSONObject jsonObject) {
    }

    @Override
    public String buildUrl(List<BaseCard> currentCards) {
        return null;
    }

    @Override
    public Class getFragmentClass() {
        return NativeBookStoreStackFragment.class;
    }
}
