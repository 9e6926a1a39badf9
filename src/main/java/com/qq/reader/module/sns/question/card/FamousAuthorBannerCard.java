/*
 * Turns a JSON array of image and link pairs into banner items for a circular ad banner. It
 * reports exposure and click statistics tagged with the card id. parseData must fill the item list
 * before startBanner and stopBanner can do anything. Those two methods only change auto-scrolling
 * when there is more than one item.
 */
package com.qq.reader.module.sns.question.card;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.module.bookstore.qnative.card.impl.AdvCard_Circle;
import com.qq.reader.module.bookstore.qnative.item.BannerItem;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.view.HeadViewPager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamousAuthorBannerCard extends AdvCard_Circle{

    /**
     * JSON key of the array that parseData walks to build the banner items.
     */
    public static final String DATA_KEY = "data";

    public FamousAuthorBannerCard(BaseNativePage nativePage, String cardId) {
        super(nativePage, cardId);
    }

    @Override
    protected void showImageAdvStatics() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("origin", getCardId());
        RDM.stat("event_z468", map, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void showTextAdvStatics() {

    }

    @Override
    protected void imageAdvClickStatics() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("origin", getCardId());
        RDM.stat("event_z469", map, ReaderApplication.getApplicationImp());
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_adv_banner_with_bottom_divider;
    }

    @Override
    protected boolean parseData(JSONObject jsonData) throws Exception {
        JSONArray dataArray = jsonData.optJSONArray(DATA_KEY);
        int length = dataArray.length();
        for(int i = 0; i< length;i++){
            JSONObject item = dataArray.optJSONObject(i);
            String url = item.optString("imageUrl");
            String qurl = item.optString("qurl");
            BannerItem bannerItem = new BannerItem(url);
            bannerItem.setQurl(qurl);
            addItem(bannerItem);
        }
        return true;
    }

    /**
     * Auto-scrolling starts only with two or more items. With zero or one item the banner stays
     * still, and nothing happens if the view pager has not been created yet.
     */
    public void startBanner() {
        List<CardItem> mItemList = getItemList();
        if(mItemList != null && mItemList.size()>1) {
            HeadViewPager advViewPager = getViewPager();
            if (advViewPager != null) {
                advViewPager.startAutoScroll();
            }
        }
    }

    /**
     * Uses the same two-item threshold as startBanner, so stop is only called on banners that
     * could have been started.
     */
    public void stopBanner() {
        List<CardItem> mItemList = getItemList();
        if(mItemList != null && mItemList.size()>1) {
            HeadViewPager advViewPager = getViewPager();
            if (advViewPager != null) {
                advViewPager.stopAutoScroll();
            }
        }
    }
}
