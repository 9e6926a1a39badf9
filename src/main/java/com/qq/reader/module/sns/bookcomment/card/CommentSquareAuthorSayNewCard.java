/*
 * Reuses AuthorSayNewCard unchanged and only replaces its two stat hooks, so clicks and exposures
 * on this page are reported under their own event ids. Each report carries getOriginParams() under
 * the key "origin", in a new map built per event.
 */
package com.qq.reader.module.sns.bookcomment.card;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.sns.question.card.AuthorSayNewCard;

import java.util.HashMap;

/**
 * 深度书评 作者说Card
 */
public class CommentSquareAuthorSayNewCard extends AuthorSayNewCard {
    public CommentSquareAuthorSayNewCard(BaseNativePage bindPage, String cardId, int pos) {
        super(bindPage, cardId, pos);
    }

    @Override
    protected void doStatClick() {
        HashMap<String, String> map = new HashMap<>();
        map.put("origin", getOriginParams());
        RDM.stat("event_Z455", map, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void doStatExposure() {
        HashMap<String, String> map = new HashMap<>();
        map.put("origin", getOriginParams());
        RDM.stat("event_Z454", map, ReaderApplication.getApplicationImp());
    }
}
