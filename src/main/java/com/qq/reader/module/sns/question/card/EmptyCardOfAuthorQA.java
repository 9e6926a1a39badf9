/*
 * Shows a fixed empty-state card for the author Q&A area. The message text and icon are given to
 * the constructor rather than read from JSON. attachView pushes them into the EmptyView found in
 * the card's layout.
 */
package com.qq.reader.module.sns.question.card;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseEmptyCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.view.EmptyView;

import org.json.JSONObject;

public class EmptyCardOfAuthorQA extends BaseEmptyCard {

    private final String title;
    private final int icon;

    public EmptyCardOfAuthorQA(BaseNativePage page, String evnetCode, String title, int icon) {
        super(page, evnetCode);
        this.title = title;
        this.icon = icon;
        // The data state is set here in the constructor, so the card carries it before any parse
        // happens.
        this.mDataState = 1001;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.audio_answer_clubempyt_card_layout;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        return true;
    }

    @Override
    public void attachView() {
        EmptyView emptyView = (EmptyView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.empty_questions);
        emptyView.setContentText(title);
        emptyView.setIconResource(icon);
        // The empty type is forced to 0 each time the view is attached.
        emptyView.setEmptyType(0);
    }
}
