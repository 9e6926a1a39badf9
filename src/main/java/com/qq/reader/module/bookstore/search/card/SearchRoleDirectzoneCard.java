/*
 * Shows one search result in the single-book layout, with a BookSearchCard view model supplying
 * book info, card title, jump URL and stat parameters. parseData must run first: it fills the view
 * model and stores its stat parameters in mSearchStatData, which attachView then uses to report
 * item exposure and, from the click handlers, item clicks. Tapping the book opens the view model's
 * jump URL, while the title's right icon opens a search for mSearchKey.
 */
package com.qq.reader.module.bookstore.search.card;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleBookItemView;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.search.card2.BookSearchCard;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONObject;

public class SearchRoleDirectzoneCard extends SearchBaseCard {

    private BookSearchCard mCardViewModel;


    public SearchRoleDirectzoneCard(BaseNativePage baseNativePage, String cardId) {
        super(baseNativePage, cardId);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_single_book;
    }

    @Override
    protected boolean parseData(JSONObject jsonData) throws Exception {
        if (mCardViewModel == null) {
            mCardViewModel = new BookSearchCard();
        }
        mCardViewModel.parse(jsonData);

        // Unlike the comic card, this one leaves mQURL alone and keeps stat parameters instead; a
        // null value turns off the item exposure and click stats below.
        mSearchStatData = mCardViewModel.getStatParam();
        return true;
    }

    private void hideCardDivider() {
        View cardDivider = ViewHolderUtils.findCachedView(this.getCardRootView(), R.id.qr_card_common_divider);
        cardDivider.setVisibility(View.GONE);

        View divider = ViewHolderUtils.findCachedView(this.getCardRootView(), R.id.stub_8_dp_divider);
        // The 8dp spacer shows for every card except the one at page index 0.
        divider.setVisibility(mShowIndexOnPage == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void attachView() {
        super.attachView();

        hideCardDivider();

        SingleBookItemView view = (SingleBookItemView) ViewHolderUtils.findCachedView(this.getCardRootView(), R.id.single_book_content);
        view.setViewData(mCardViewModel.getBookInfo());

        UnifyCardTitle title = (UnifyCardTitle) ViewHolderUtils.findCachedView(this.getCardRootView(), R.id.card_title);
        // The title is always shown here, with no check for missing card info.
        title.setTitleInfo(mCardViewModel.getCardInfo());
        title.setVisibility(View.VISIBLE);


        if (mSearchStatData != null) {
            // Item exposure is reported at position 0 each time the card view is bound.
            statItemExposure(mSearchStatData.getDataType(), mSearchStatData.getDeviceId(), 0);
        }


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stats and the jump share one try block: an exception in any step skips the rest,
                // is printed, and StatProxy.onClick still runs.
                try {
                    if (mSearchStatData != null) {
                        statItemClick(mSearchStatData.getDataType(), mSearchStatData.getDeviceId(), 0);
                    }

                    RDM.stat("event_z393", mLogMap, getEvnetListener().getFromActivity());
                    StatisticsManager.getInstance().reportEvent("event_z393", mLogMap);

                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), mCardViewModel.getJumpUrl());
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
                StatProxy.onClick(v);
            }
        });

        title.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RDM.stat("event_z394", mLogMap, getEvnetListener().getFromActivity());
                StatisticsManager.getInstance().reportEvent("event_z394", mLogMap);

                // The right icon opens a search for mSearchKey and records an item click labelled
                // 全部 with null ids at position 0.
                JumpUtil.openSearch(getEvnetListener().getFromActivity(), mSearchKey);
                statItemClick("全部", null, null, 0);
                StatProxy.onClick(v);
            }
        });
    }

    @Override
    protected void expose() {
        super.expose();
        // Events here are reported with the listener's activity as context, where the other cards
        // pass the application.
        RDM.stat("event_z392", mLogMap, getEvnetListener().getFromActivity());
        StatisticsManager.getInstance().reportEvent("event_z392", mLogMap);
    }
}
