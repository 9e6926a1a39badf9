/*
 * Shows one audio book as a card in search results. parseData builds and parses a CommonBookCard
 * model from the server JSON unless bindViewModel has already supplied one. attachView then passes
 * that model to an AudioHorizontalItemView. It shows the title bar only when the model carries
 * CardInfo, and it adjusts the dividers by the card's position on the page. Exposure and clicks
 * each report one event to both RDM and StatisticsManager.
 */
package com.qq.reader.module.bookstore.search.card;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.audio.view.AudioHorizontalItemView;
import com.qq.reader.module.bookstore.qnative.card.model.CardInfo;
import com.qq.reader.module.bookstore.qnative.card.base.CardViewModelBase;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.search.card2.CommonBookCard;

import org.json.JSONObject;

public class SearchAudioSingleBookCard extends SearchBaseCard {
    /**
     * Set by parseData or bindViewModel, and read by attachView, so one of them must run first.
     */
    private CommonBookCard mCardViewModel;

    public SearchAudioSingleBookCard(BaseNativePage nativePage, String id) {
        super(nativePage, id);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_single_audio_book;
    }

    @Override
    public void attachView() {
        super.attachView();
        mCardViewModel.getBookInfo();
        mCardViewModel.setPosition(mShowIndexOnPage);
        // The audio item view draws the whole book row from the model, including its position
        // index.
        AudioHorizontalItemView view = (AudioHorizontalItemView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.single_book_content);
        view.setAudioModel(mCardViewModel);
        UnifyCardTitle titleView = (UnifyCardTitle) ViewHolderUtils.findCachedView(getCardRootView(), R.id.card_title);
        CardInfo modelCardInfo = mCardViewModel.getModel();
        // A model without CardInfo has no title to show, so the title bar is hidden instead of
        // keeping stale text.
        if(modelCardInfo == null){
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setTitleInfo(modelCardInfo);
        }
        hideDivider();
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // Parses only when no model exists, so a model already given by bindViewModel is kept as
        // it is.
        if (mCardViewModel == null) {
            mCardViewModel = new CommonBookCard();
            mCardViewModel.parse(jsonObject);
        }
        // The jump URL is refreshed on every call, even when the model is reused; if the key is
        // absent it becomes an empty string.
        this.mQURL = jsonObject.optString("qurl");
        return true;
    }

    @Override
    protected void expose() {
        super.expose();
        RDM.stat("event_z416", this.mLogMap, ReaderApplication.getApplicationImp());
        StatisticsManager.getInstance().onEvent("event_z416", this.mLogMap);
    }

    @Override
    public void doClickedCard() {
        super.doClickedCard();
        RDM.stat("event_z417", this.mLogMap, ReaderApplication.getApplicationImp());
        StatisticsManager.getInstance().onEvent("event_z417", this.mLogMap);
    }

    @Override
    public void bindViewModel(CardViewModelBase cardViewModelBase) {
        super.bindViewModel(cardViewModelBase);
        mCardViewModel = (CommonBookCard) cardViewModelBase;
    }

    private void hideDivider() {
        ViewHolderUtils.findCachedView(getCardRootView(),R.id.qr_card_common_divider).setVisibility(View.GONE);
        // Only the first card on the page (index 0) drops the 8dp spacer, so there is no gap above
        // it; every later card keeps it to separate it from the card before.
        if (mShowIndexOnPage == 0) {
            ViewHolderUtils.findCachedView(getCardRootView(),R.id.stub_8_dp_divider).setVisibility(View.GONE);
        } else {
            ViewHolderUtils.findCachedView(getCardRootView(),R.id.stub_8_dp_divider).setVisibility(View.VISIBLE);
        }
    }
}
