package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.module.bookstore.qnative.card.impl.DetailChapterCard;
import com.qq.reader.module.bookstore.qnative.card.model.MoreAction;

import org.json.JSONObject;

/**
 * A book's detail page (page name pn_bookdetailpage, which JumpUtil.goBookDetail and the store's
 * book rows open), asked from the native page server under its name with the book's id (bid). The
 * answer's "title" names the screen; its "chapter" block is the book's intro and its chapter row (DetailChapterCard), which
 * reads the book.
 */
public class StoreListPage extends NativePageBase {

    public StoreListPage(Bundle arguments) {
        super(arguments);
    }

    @Override
    public boolean isPagingEnabled() {
        return false;
    }

    @Override
    public void parseData(JSONObject json) {
        cards.clear();
        cardsById.clear();
        version = json.optLong("pagestamp");
        // the book's title names the screen when its opener gave none
        if (TextUtils.isEmpty(arguments.getString("LOCAL_STORE_IN_TITLE"))) {
            arguments.putString("LOCAL_STORE_IN_TITLE", json.optString("title"));
        }
        JSONObject chapter = json.optJSONObject("chapter");
        if (chapter != null) {
            DetailChapterCard card = new DetailChapterCard(this, "chapter");
            card.setEventListener(getListener());
            // the row's tap goes to the page's host as KEY_ACTION detail_2_chapter
            card.setMoreAction(new MoreAction(null, null));
            if (card.fillData(chapter)) {
                cards.add(card);
                cardsById.put(card.getCardId(), card);
            }
        }
    }
}
