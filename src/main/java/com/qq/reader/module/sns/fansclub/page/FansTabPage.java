/*
 * Fans tab of the fans club, requesting tab=2 of the book comments. Each server card entry is
 * matched by type, ignoring case, against five known kinds; any other type adds nothing. The local
 * addCard keeps a card only when it accepts its data, stamps it with the parent book id and
 * registers it by type.
 */
package com.qq.reader.module.sns.fansclub.page;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.sns.fansclub.cards.CrowdfundingCard;
import com.qq.reader.module.sns.fansclub.cards.FansHonorInfoCard;
import com.qq.reader.module.sns.fansclub.cards.FansManagerCard;
import com.qq.reader.module.sns.fansclub.cards.FansRankCard;
import com.qq.reader.module.sns.fansclub.cards.FansRewardCard;
import com.qq.reader.module.sns.fansclub.fragments.NativeFragmentOfFansClubTabFans;

import org.json.JSONObject;

public class FansTabPage extends FansClubBasePage {
    /**
     * Read from the same CTYPE key as commentType, and refreshed whenever buildUrl runs.
     */
    private int fansType;

    public FansTabPage(Bundle args) {
        super(args);
        fansType = args.getInt("CTYPE");
    }

    @Override
    public String buildUrl(Bundle args) {
        fansType = args.getInt("CTYPE");
        String query;
        String query_params = "comment/bookcomments?tab=2";
        boolean isNeedHeader = args.getBoolean("fansclub_need_header", true);
        // Example: header flag missing and CTYPE 3 give
        // "comment/bookcomments?tab=2&book=1&ctype=3".
        if (isNeedHeader) {
            query_params += "&book=1";
        } else {
            query_params += "&book=0";
        }

        query_params += "&ctype=" + fansType;
        NativeUrlBuilder b = new NativeUrlBuilder(args);
        query = b.build(AppConfig3.SERVER_URL, query_params);
        return query;
    }

    @Override
    protected void addCardFromJson(JSONObject cardJson, JSONObject contentJson) {
        // optString gives "" for a missing type, which returns at once.
        String type = cardJson.optString("type");
        if (TextUtils.isEmpty(type))
            return;

        BaseCard card = null;

        if ("honorinfo".equalsIgnoreCase(type)) {
            card = new FansHonorInfoCard(this, "honorinfo",fansType);
        } else if ("crowdfunding".equalsIgnoreCase(type)) {
            card = new CrowdfundingCard(this, "crowdfunding");
            CrowdfundingCard crowdfundingCard = (CrowdfundingCard) card;
            crowdfundingCard.setDividerVisible(true);
        } else if ("fansrank".equalsIgnoreCase(type)) {
            card = new FansRankCard(this, "fansrank",fansType);
        } else if ("rewardList".equalsIgnoreCase(type)) {
            card = new FansRewardCard(this, "rewardList");
        } else if ("managerList".equalsIgnoreCase(type)) {
            card = new FansManagerCard(this, "managerList");
        }

        // The content is looked up with the type exactly as sent, so its case must match the
        // content key. A card is added only when both a known type and its content object exist.
        JSONObject carObj = contentJson.optJSONObject(type);
        if (card != null && carObj != null)
            addCard(card, carObj);
    }

    /**
     * Unlike the base addCard, the fromBid here is always the parent book id. Because the
     * parameter types differ, calls with a BaseCard and a JSONObject pick this method.
     */
    protected void addCard(BaseCard card, JSONObject json) {
        if (card != null)
        {
            boolean dataOK = card.fillData(json);
            if(dataOK)
            {
                card.mFromBid = parentBookId;
                card.setEventListener(getEventListener());
                cards.add(card);
                // Keyed by card type, so a repeated type replaces the earlier map entry while both
                // cards stay in the list.
                cardMap.put(card.getType(), card);
            }
        }
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfFansClubTabFans.class;
    }

}
