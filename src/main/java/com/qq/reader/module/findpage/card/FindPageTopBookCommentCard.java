/*
 * Pins a book-comment card to the top of the find page, built on the regular book-comment card.
 * parseData drops the card once adinfo.closeTime has passed and otherwise defers to the parent.
 * attachView hides the top divider, the origin-book block and the reply block, then logs an
 * exposure. onClickState adds a click event after the parent's handling. Both events carry the
 * origin code of cardType() 14, the type the top-card factory switches on.
 */
package com.qq.reader.module.findpage.card;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.findpage.storage.FindPageCodes;
import com.qq.reader.module.findpage.card.base.TopCard;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FindPageTopBookCommentCard extends FindPageBookCommentCard implements TopCard{

    public FindPageTopBookCommentCard(BaseNativePage baseNativePage, String css, int segmentIndex, int segmentCardPos, int fetchMediaType, int rankType){
        // Arguments reach the parent by position, with empty strings in its fifth and seventh
        // slots. The top-card factory passes 1004 as segmentIndex, rankType as segmentCardPos,
        // then cardIndex and segmentIndex.
        super(baseNativePage, css, segmentIndex, segmentCardPos, "", fetchMediaType, "", rankType);
    }

    @Override
    protected boolean parseData(JSONObject json) {
        if (json != null) {
            JSONObject adJson = json.optJSONObject("adinfo");
            if (adJson != null) {
                // closeTime is given in seconds; the card is dropped once it has passed
                long closeTime = adJson.optLong("closeTime") * 1000 ;
                if(System.currentTimeMillis() > closeTime){
                    // With adinfo present but no closeTime, optLong gives 0, so the card is always
                    // rejected.
                    return false;
                }
            }
            boolean result = super.parseData(json);
            return result;
        }
        return false;
    }

    @Override
    public boolean isShowTopTag() {
        return true;
    }

    @Override
    protected String getStatCommentType() {
        return "2";
    }

    @Override
    protected String getStatRecommendId() {
        return "";
    }

    @Override
    public void attachView() {
        super.attachView();
        View dividerTop = ViewHolderUtils.findCachedView(getCardRootView(), R.id.card_divider);
        if(dividerTop != null){
            dividerTop.setVisibility(View.GONE);
        }
        View ll_origin_book = ViewHolderUtils.findCachedView(getCardRootView(), R.id.ll_origin_book_info);
        View rl_reply = ViewHolderUtils.findCachedView(getCardRootView(), R.id.out_reply_rl);
        rl_reply.setVisibility(View.GONE);
        ll_origin_book.setVisibility(View.GONE);
        // This runs on every bind, so each attach of the card sends one more exposure event.
        doStatExposure();
    }

    @Override
    protected void onClickState() {
        super.onClickState();
        Map<String, String> mParam = new HashMap<String, String>();
        mParam.put("origin", FindPageCodes.toCode(cardType()));
        RDM.stat("event_C303",mParam, ReaderApplication.getApplicationImp());
    }

    public int cardType() {
        return 14;
    }

    private void doStatExposure(){
        Map<String, String> mParam = new HashMap<String, String>();
        mParam.put("origin", FindPageCodes.toCode(cardType()));
        RDM.stat("event_C302", mParam, ReaderApplication.getApplicationImp());
    }
}
