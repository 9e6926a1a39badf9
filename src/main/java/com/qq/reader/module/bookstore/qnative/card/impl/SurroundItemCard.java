/*
 * Shows a title and an intro from JSON, and the whole card links through JumpUtil.jump to its
 * "qurl". The JSON's "id" becomes the card id.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONObject;

/**
 * One thing made around a book (a book list it is in, a reader's word on it): its title and text;
 * a tap opens what its qurl names.
 */
public class SurroundItemCard extends BaseCard {

    private String mTitle;
    private String mIntro;
    private String mQurl;

    public SurroundItemCard(BaseNativePage bindPage, String type) {
        super(bindPage, type);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.surround_item_card;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        mTitle = json.optString("title");
        mIntro = json.optString("intro");
        mQurl = json.optString("qurl");
        // A missing id gives an empty string as the card id.
        setCardId(json.optString("id"));
        // Only the title decides whether the card is valid. A card with no title is rejected even
        // if it has an intro and a qurl, while an empty intro or qurl is allowed.
        return !TextUtils.isEmpty(mTitle);
    }

    @Override
    public void attachView() {
        ((TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.surround_title)).setText(mTitle);
        ((TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.surround_intro)).setText(mIntro);
        // With no qurl the listener is set to null, so a tap does nothing and a reused view drops
        // the link it had for an earlier item.
        getCardRootView().setOnClickListener(TextUtils.isEmpty(mQurl) ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtil.jump(getEvnetListener().getFromActivity(), mQurl, null);
                StatProxy.onClick(v);
            }
        });
    }
}
