package com.qq.reader.module.bookstore.search.card;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.search.SearchHighlighter;
import com.qq.reader.module.bookstore.search.SearchIdUtil;
import com.qq.reader.module.bookstore.search.card2.SearchTerm;
import com.qq.reader.module.bookstore.search.stat.SearchStatParam;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * A card of the search results: it knows the searched word, its kind (SearchCardFactory), the
 * result page it came with, its qurl and the log fields of its stats. A tap on it opens its qurl
 * (doClickedCard); it reports its exposure once (expose).
 */
public abstract class SearchBaseCard extends BaseCard {

    /**
     * Told whether a card brought in to take another's place (PARA_TYPE_ADD_CARD) could come in.
     */
    public interface ExchangeController {
        void onExchangeSuccess();

        void onExchangeFail();
    }

    protected HashMap<String, String> mLogMap = new HashMap<String, String>();
    protected String mQURL;
    protected String mSearchKey;
    protected SearchStatParam mSearchStatData;
    private int mSearchCardType;
    private int mPageNo;
    private boolean mNeedShowDivider = true;
    private boolean mExposed;
    private ExchangeController mExchangeController;

    public SearchBaseCard(BaseNativePage page, String cardId) {
        super(page, cardId);
    }

    /**
     * Reads what every search card carries: its qurl and its stat fields.
     */
    @Override
    protected boolean parseData(JSONObject data) throws Exception {
        mQURL = data.optString("qurl");
        mSearchStatData = new SearchStatParam(data.optJSONObject("remotelog_7_0_2"));
        return true;
    }

    @Override
    public void attachView() {
        mLogMap.put("key", mSearchKey == null ? "" : mSearchKey);
        mLogMap.put("pageNo", String.valueOf(mPageNo));
        if (!mExposed) {
            mExposed = true;
            expose();
        }
        View root = getCardRootView();
        if (root != null) {
            View divider = root.findViewById(R.id.qr_card_common_divider);
            if (divider != null && !mNeedShowDivider) {
                divider.setVisibility(View.GONE);
            }
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doClickedCard();
                    StatProxy.onClick(v);
                }
            });
        }
    }

    protected void expose() {
    }

    public void doClickedCard() {
        if (!TextUtils.isEmpty(mQURL) && getEvnetListener() != null) {
            try {
                URLCenter.excuteURL(getEvnetListener().getFromActivity(), mQURL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A card whose qurl names one of the ids that search leaves out does not join the results.
     */
    public static boolean isJoinFilter(SearchBaseCard card) {
        return card != null && !SearchIdUtil.isExcludedId(card.mQURL);
    }

    /**
     * Whether a card of this kind with this id is on the page already.
     */
    public boolean isExistsInPage(BaseNativePage page) {
        for (BaseCard card : page.getCards()) {
            if (card != this && card.getClass() == getClass() && TextUtils.equals(card.getCardId(), getCardId())) {
                return true;
            }
        }
        return false;
    }

    protected SpannableStringBuilder createSearchHitsString(String text, List<SearchTerm> terms) {
        return SearchHighlighter.highlight(text, terms);
    }

    public ExchangeController getExchangeContoller() {
        return mExchangeController;
    }

    public String getSearchKey() {
        return mSearchKey;
    }

    public void setSearchKey(String key) {
        mSearchKey = key;
    }

    public int getSearchCardType() {
        return mSearchCardType;
    }

    public void setSearchCardType(int type) {
        mSearchCardType = type;
    }

    public int getPageNo() {
        return mPageNo;
    }

    public void setPageNo(int pageNo) {
        mPageNo = pageNo;
    }

    public void setNeedShowDivider(boolean show) {
        mNeedShowDivider = show;
    }
}
