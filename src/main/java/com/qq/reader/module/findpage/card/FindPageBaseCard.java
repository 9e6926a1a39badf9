/*
 * Common base for find-page cards. It supplies a divider rule based on the previous card, an empty
 * activity-result hook, no disk caching, and a database id that defaults to "-1".
 */
package com.qq.reader.module.findpage.card;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.findpage.card.base.CardDbIdProvider;
import com.qq.reader.module.findpage.storage.FindPageCardNames;

public abstract class FindPageBaseCard extends BaseCard implements CardDbIdProvider {
    protected int mQueueIndex;
    protected String mjsonStr;
    /**
     * Stays "-1" unless a subclass assigns a real id; getCardDBId returns it unchanged.
     */
    protected String mCardDbId = "-1";
    protected String mCardType;

    public FindPageBaseCard(BaseNativePage nativePage, String cardName_) {
        super(nativePage, cardName_);
    }

    /**
     * Hides the given divider when the preceding card is the refresh, title or ad card, and shows
     * it otherwise. A null divider is ignored, and exceptions from the name check are swallowed.
     */
    public void handlerDivider(View divider_line) {
        try {
            if (getLastCardName().equals(FindPageCardNames.refreshCardName) || getLastCardName().equals(FindPageCardNames.titleCardName) || getLastCardName().equals(FindPageCardNames.adCardName)) {
                if (divider_line != null) {
                    divider_line.setVisibility(View.GONE);
                }
            } else {
                if (divider_line != null) {
                    divider_line.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Empty by default, so only subclasses that handle a result need to override it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Handler handler) {

    }

    @Override
    public boolean isNeedCacheOnDisk() {
        return false;
    }

    @Override
    public String getCardDBId() {
        return mCardDbId;
    }
}
