package com.qq.reader.module.bookstore.charge;

import android.os.Bundle;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.bookstore.charge.card.ChargeBaseCard;
import com.qq.reader.module.bookstore.charge.card.MonthlyAutoPayDescCard;
import com.qq.reader.module.bookstore.charge.card.MonthlyChargeAdvCard;
import com.qq.reader.module.bookstore.charge.card.MonthlyChargeFeedBackCard;
import com.qq.reader.module.bookstore.charge.card.MonthlyChargeUnionVipCard;
import com.qq.reader.module.bookstore.charge.card.MonthlyChargeVIPPrivilegeCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The monthly charge page's data, the month list (monthVipListUrl, as QueryMonthVipListTask asks it):
 * its cards are made from the keys of the answer, in this order, each when its key is there and its
 * fillData takes it: the privileges ("vipPrivilege"), the ad ("imgAd" or "ad"), the union VIP offers
 * ("unionVipAds"), the auto-pay note (a month of "monthList" that renews itself) and the feedback row
 * ("feedbackUrl", "closeMonthUrl").
 */
public class MonthlyChargePage extends NativePage {

    public MonthlyChargePage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        return AppConfig3.monthVipListUrl + "channel=" + DisplayUtils.getChannel(ReaderApplication.getApplicationImp());
    }

    @Override
    public void parseCards(JSONObject json) {
        JSONArray privileges = json.optJSONArray("vipPrivilege");
        if (privileges != null && privileges.length() > 0) {
            addCard(new MonthlyChargeVIPPrivilegeCard(this, "MonthlyChargeVIPPrivilegeCard"), json);
        }
        addCard(new MonthlyChargeAdvCard(this, "MonthlyChargeAdvCard"), json);
        addCard(new MonthlyChargeUnionVipCard(this, "MonthlyChargeUnionVipCard"), json);
        JSONArray months = json.optJSONArray("monthList");
        for (int i = 0; months != null && i < months.length(); i++) {
            if (months.optJSONObject(i).optBoolean("autoPay")) {
                addCard(new MonthlyAutoPayDescCard(this, "MonthlyAutoPayDescCard"), json);
                break;
            }
        }
        if (json.has("feedbackUrl") || json.has("closeMonthUrl")) {
            addCard(new MonthlyChargeFeedBackCard(this, "MonthlyChargeFeedBackCard"), json);
        }
    }

    private void addCard(ChargeBaseCard card, JSONObject json) {
        if (card.fillData(json, isFromCache())) {
            card.setEventListener(getListener());
            cards.add(card);
        }
    }
}
