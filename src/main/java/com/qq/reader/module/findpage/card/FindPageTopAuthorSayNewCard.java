/*
 * Pins an author-say card to the top of the find page, reusing the parent author-say card's
 * parsing and layout. Parsing is first gated by an optional adinfo.closeTime expiry. Binding hides
 * both divider views. Exposure and click stats are sent with an origin code derived from
 * cardType(), whose value 13 is also the type the top-card factory maps to this class.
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

public class FindPageTopAuthorSayNewCard extends FindPageAuthorSayNewCard implements TopCard {

    public FindPageTopAuthorSayNewCard(BaseNativePage mOwnerPage, String cardId, int fetchMediaType) {
        super(mOwnerPage, cardId, 0, "");
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // A null object returns false without reaching the parent parser, and so does an expired
        // ad.
        if (jsonObject != null) {
            JSONObject adJson = jsonObject.optJSONObject("adinfo");
            if (adJson != null) {
                // closeTime is given in seconds; the card is dropped once it has passed
                long closeTime = adJson.optLong("closeTime") * 1000 ;
                if(System.currentTimeMillis() > closeTime){
                    return false;
                }
            }
            return super.parseData(jsonObject);
        }
        return false;
    }

    @Override
    protected boolean isSHowTopTag() {
        return true;
    }

    @Override
    public void attachView() {
        super.attachView();
        View dividerTop = ViewHolderUtils.findCachedView(getCardRootView(), R.id.card_divider);
        View dividerBottom = ViewHolderUtils.findCachedView(getCardRootView(), R.id.bottom_divider);
        // Each divider is found by id and may be absent from the parent's layout, so it is
        // null-checked before it is hidden.
        if(dividerTop != null){
            dividerTop.setVisibility(View.GONE);
        }
        if(dividerBottom!=null){
            dividerBottom.setVisibility(View.GONE);
        }
    }

    public int cardType() {
        return 13;
    }

    @Override
    protected void doStatExposure() {
        Map<String,String> mStatHashMap = new HashMap<String,String>();
        // The exposure event here and the click event below carry the same origin code, so the two
        // can be matched per card type.
        mStatHashMap.put("origin", FindPageCodes.toCode(cardType()));
        RDM.stat("event_C302",mStatHashMap, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void doStatClick() {
        Map<String,String> mStatHashMap = new HashMap<String,String>();
        mStatHashMap.put("origin", FindPageCodes.toCode(cardType()));
        RDM.stat("event_C303", mStatHashMap, ReaderApplication.getApplicationImp());
    }
}
