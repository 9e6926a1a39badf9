package com.qq.reader.module.bookstore.qnative.item;

import android.os.Bundle;
import android.view.View;

import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCardCommon;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONObject;

/**
 * An item of a list card that binds its own row: bindView fills the row, a tap goes to the jump
 * its urlBuilder holds (the arguments of the screen it links to).
 */
public abstract class BaseBindableItem extends CardItem {

    protected NativeUrlBuilder urlBuilder;
    /** the item's stat_params as sent, "" when none */
    protected String mStatParamString = "";
    /** the algorithm tag of the item's stat_params */
    protected String mAlg = "";
    protected int mBookCoverType;

    public abstract void bindView(View view, int position, boolean isNightMode);

    public void setBookCoverType(int type) {
        mBookCoverType = type;
    }

    /**
     * Called once the item is parsed.
     */
    public void onParseDataFinish() {
    }

    /**
     * Keeps the item's stat_params and hands them on with its jump.
     */
    protected void setStatisic(JSONObject json, Bundle bundle) {
        JSONObject stat = json.optJSONObject("stat_params");
        if (stat != null) {
            mStatParamString = stat.toString();
            mAlg = stat.optString("alg");
            if (bundle != null) {
                bundle.putString("stat_params", mStatParamString);
            }
        }
    }

    /**
     * Binds the row and makes a tap on it the item's click.
     */
    public void attachView(final ListCardCommon card, View rootView, final int position, final EventListener listener) {
        bindCardView(card, rootView, position, false);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(card, v, position, listener);
                StatProxy.onClick(v);
            }
        });
    }

    public void bindCardView(ListCardCommon card, View rootView, int position, boolean isNightMode) {
        bindView(rootView, position, isNightMode);
    }

    public void onItemClick(ListCardCommon card, View view, int position, EventListener listener) {
        handleItemClick(card, view, position, listener);
    }

    public void handleItemClick(ListCardCommon card, View view, int position, EventListener listener) {
        onItemClick(listener);
    }

    /**
     * Opens what the item links to.
     */
    public void onItemClick(EventListener listener) {
        if (urlBuilder != null) {
            urlBuilder.doAction(listener);
        }
    }
}
