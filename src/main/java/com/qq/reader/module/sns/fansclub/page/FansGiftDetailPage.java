/*
 * Detail page for one fans gift, fetched from fandom/giftDetail by gift id and book id.
 * addCardFromJson is empty, so the page's only card is the one parseData builds from
 * "fandomGiftVo". Along the way parseData writes display values into the page's argument bundle.
 * On append, applyPage copies the gift from the loaded page, and the title bar is hidden.
 */
package com.qq.reader.module.sns.fansclub.page;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.bookstore.qnative.item.GiftItem;
import com.qq.reader.module.bookstore.qnative.page.RebindNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.sns.fansclub.cards.FansGiftDetailInfoCard;
import com.qq.reader.module.sns.fansclub.fragments.NativeFragmentOfFansGiftDetail;

import org.json.JSONObject;

public class FansGiftDetailPage extends RebindNativePage {

    public GiftItem giftInfo;
    public int monthStatus;

    public FansGiftDetailPage(Bundle args) {
        super(args);
    }

    @Override
    public void applyPage(NativePageBase current, boolean isAppend) {
        if(isAppend){
            this.giftInfo = ((FansGiftDetailPage)current).giftInfo;
        }
    }

    @Override
    public String buildUrl(Bundle args) {
        String query = "";
        if(args != null){
            // Example: gift id "g1" and bid "b2" give "?giftId=g1&bid=b2". With null args the base
            // path is used without a query.
            query = "?giftId=" + args.getString("fans_gift_id") + "&bid=" + args.getString("bid");
        }
       return AppConfig3.SERVER_URL + "fandom/giftDetail" + query;

    }

    @Override
    public boolean isRefreshable() {
        return true;
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfFansGiftDetail.class;
    }

    @Override
    public boolean isTitleBarVisible() {
        return false;
    }

    @Override
    protected void addCardFromJson(JSONObject cardJson, JSONObject contentJson) {

    }



    @Override
    public void parseData(JSONObject json) {
        // Superclass parsing runs first, and the gift card is added after whatever it produced.
        super.parseData(json);
        if(json != null){
            // Defaults to 0 when the field is absent.
            monthStatus = json.optInt("monthStatus");
            JSONObject giftJson = json.optJSONObject("fandomGiftVo");
            if(giftJson != null){
                giftInfo = new GiftItem();
                giftInfo.parseData(giftJson);
                final String CARDTYPE = "FansGiftDetailInfoCard";
                // These values are written into the page's own argument bundle and travel with it.
                Bundle bundle = getArguments();
                bundle.putString("backgroundUrl", giftInfo.outPicUrl);
                // Only month types 1 and 2 set a description; other values leave any description
                // already in the bundle.
                if(giftInfo.monthType == 1){
                    bundle.putString("description","会员");
                }else if(giftInfo.monthType == 2){
                    bundle.putString("description","年费会员");
                }
                bundle.putInt("vipType",giftInfo.monthType);
                bundle.putInt("userVipType",monthStatus);

                // The card receives the user's month status, not the gift's month type. fillData's
                // result is not checked, so the card is always added.
                FansGiftDetailInfoCard card = new FansGiftDetailInfoCard(this,CARDTYPE,monthStatus);
                card.fillData(giftJson);
                card.setEventListener(getEventListener());
                cards.add(card);
                cardMap.put(CARDTYPE,card);
            }

        }
    }

}
