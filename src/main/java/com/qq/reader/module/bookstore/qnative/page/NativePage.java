package com.qq.reader.module.bookstore.qnative.page;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;

import org.json.JSONObject;

import java.util.List;

/**
 * A page whose cards are set up beforehand (each under its key in cardMap) and whose answer only
 * fills them: the request asks for the data of the cards it holds (buildUrl), and fillCards hands
 * the answer to them.
 */
public abstract class NativePage extends com.qq.reader.module.bookstore.qnative.page.impl.NativePage {

    /** the page's key, under which its cards are set up */
    protected String key;

    public NativePage() {
        super(new Bundle());
    }

    public abstract void fillCards(JSONObject jsonObject);

    public abstract String buildUrl(List<BaseCard> currentCards);

    @Override
    public String buildUrl(Bundle bundle) {
        return buildUrl(cards);
    }

    /**
     * The cards stay; the answer fills them.
     */
    @Override
    public void setJsonData(JSONObject jsonObject) {
        jsonText = jsonObject.toString();
        json = jsonObject;
        fillCards(jsonObject);
    }

    public String getKey() {
        return key;
    }
}
