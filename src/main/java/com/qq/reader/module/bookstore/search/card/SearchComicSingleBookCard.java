/*
 * Shows one comic or book search result in the shared single-book layout, with its data parsed by
 * a BookAudioCard view model that this card reuses across parses. parseData fills the view model
 * and copies its jump URL into mQURL; attachView then hides dividers, binds the book info and
 * shows the card title only when card info exists. Exposure and click each report one event to RDM
 * and StatisticsManager after the base class handling.
 */
package com.qq.reader.module.bookstore.search.card;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleBookItemView;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.search.card2.BookAudioCard;

import org.json.JSONObject;

/**
 * Description:搜索结果图书Card
 *
 */
public class SearchComicSingleBookCard extends SearchBaseCard {

    private BookAudioCard mCardViewModel;

    public SearchComicSingleBookCard(BaseNativePage baseNativePage, String cardId) {
        super(baseNativePage, cardId);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_single_book;
    }

    @Override
    public boolean parseData(JSONObject jsonData) throws Exception {


        // The view model is created once and parsed again on each call, and parseData returns true
        // whenever parse does not throw.
        if (mCardViewModel == null) {
            mCardViewModel = new BookAudioCard();
        }
        mCardViewModel.parse(jsonData);

        // mQURL takes the view model's jump URL; nothing else in this class opens a link.
        mQURL = mCardViewModel.getJumpUrl();

        return true;
    }

    @Override
    public void attachView() {
        super.attachView();
        hideDivider();

        // 1.设置图书信息
        SingleBookItemView view = (SingleBookItemView) ViewHolderUtils.findCachedView(this.getCardRootView(), R.id.single_book_content);
        view.setViewData(mCardViewModel.getBookInfo());

        // 2.设置卡片标题
        UnifyCardTitle title = (UnifyCardTitle) ViewHolderUtils.findCachedView(this.getCardRootView(), R.id.card_title);
        if (mCardViewModel.getCardInfo() != null) {
            title.setTitleInfo(mCardViewModel.getCardInfo());
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }
    }

    @Override
    protected void expose() {
        super.expose();
        RDM.stat("event_z406", mLogMap, ReaderApplication.getApplicationImp());
        StatisticsManager.getInstance().reportEvent("event_z406", mLogMap);
    }

    @Override
    public void doClickedCard() {
        // Base click handling runs before the click event is reported.
        super.doClickedCard();
        RDM.stat("event_z407", mLogMap, ReaderApplication.getApplicationImp());
        StatisticsManager.getInstance().reportEvent("event_z407", mLogMap);
    }

    /**
     * The common divider is always hidden; the 8dp spacer is hidden only for the card at page
     * index 0, e.g. index 0 gives GONE and index 3 gives VISIBLE.
     */
    private void hideDivider() {
        View cardDivider = ViewHolderUtils.findCachedView(this.getCardRootView(), R.id.qr_card_common_divider);
        cardDivider.setVisibility(View.GONE);

        if (mShowIndexOnPage == 0) {
            ViewHolderUtils.findCachedView(this.getCardRootView(), R.id.stub_8_dp_divider).setVisibility(View.GONE);
        } else {
            ViewHolderUtils.findCachedView(this.getCardRootView(), R.id.stub_8_dp_divider).setVisibility(View.VISIBLE);
        }
    }
}
