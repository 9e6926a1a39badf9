/*
 * Parses one jump entry (title, finish count and link) from the card JSON and hands it to an
 * EntranceOneCardView, reporting column and item exposure each time the view is attached.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import com.qq.reader.R;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.secondpage.view.EntranceOneCardView;

import org.json.JSONObject;

public class EntranceOneCard extends SecondPageBaseCard {

    public static final String ENTRANCE_TITLE = "title";

    private EntranceOneCardView.EntranceItem model;

    public EntranceOneCard(BaseNativePage page, String cardId) {
        super(page, cardId);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.finish_book_classify_entrance_layout_model_view;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        super.parseData(json);
        // Fields use defaults when absent, 0 for the count and "" for title and link, and
        // parseData returns true, so this card is kept even with an empty entry.
        model = new EntranceOneCardView.EntranceItem(null, "jump");
        model.setCount(json.optInt("finishCount", 0));
        model.setTitle(json.optString("title", ""));
        model.setUrl(json.optString("qurl", ""));
        return true;
    }


    @Override
    public void attachView() {
        mDis = System.currentTimeMillis();
        // The root view must be an EntranceOneCardView for this cast; the event listener is set
        // before the data so clicks can be handled.
        EntranceOneCardView view = (EntranceOneCardView) getCardRootView();
        view.setEventListener(getEvnetListener());
        view.setViewData(model);
        exposureStatics();
    }

    private void exposureStatics(){
        statColumnExposure();
        // Position -1 reports the whole entry as one jump item.
        statItemExposure("jump",null,-1);
    }


}
