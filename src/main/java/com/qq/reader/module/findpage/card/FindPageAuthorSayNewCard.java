/*
 * Adapts the author-say card for the find page and reports its own click and exposure stat events.
 * After the parent binds its view, it always hides the bottom divider. It shows the top divider
 * only when the previous card is neither the refresh card nor the title card. The database id
 * passed in is returned through CardDbIdProvider.
 */
package com.qq.reader.module.findpage.card;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.findpage.card.base.CardDbIdProvider;
import com.qq.reader.module.findpage.storage.FindPageCardNames;
import com.qq.reader.module.sns.question.card.AuthorSayNewCard;

public class FindPageAuthorSayNewCard extends AuthorSayNewCard implements CardDbIdProvider {
    /**
     * Holds "-1" only until the constructor replaces it with the caller's id.
     */
    protected String mCardDbId = "-1";
    public FindPageAuthorSayNewCard(BaseNativePage bnp, String str, int pageType, String cardDbId) {
        super(bnp, str, pageType);
        mCardDbId = cardDbId;
    }

    @Override
    public void attachView() {
        super.attachView();
        View divider = ViewHolderUtils.findCachedView(getCardRootView(), R.id.card_divider);
        View divider_line = ViewHolderUtils.findCachedView(getCardRootView(), R.id.bottom_divider);
        // The bottom divider is hidden for this card whatever card comes before it.
        divider_line.setVisibility(View.GONE);

        // Any exception, such as a null last card name, is swallowed and leaves the top divider as
        // the parent left it.
        try {
            if (getLastCardName().equals(FindPageCardNames.refreshCardName) || getLastCardName().equals(FindPageCardNames.titleCardName)) {
                if (divider != null) {
                    divider.setVisibility(View.GONE);
                }
            } else {
                if (divider != null) {
                    divider.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void doStatClick() {
        RDM.stat("event_C316", null, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void doStatExposure() {
        RDM.stat("event_C315", null, ReaderApplication.getApplicationImp());
    }

    @Override
    public String getCardDBId() {
        return mCardDbId;
    }

}
