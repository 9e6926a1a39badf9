/*
 * Shows a banner of up to three ad images at the top of the book list square. parseData collects
 * every ad into mAdItemList. attachView maps the first three ads to iv1, iv2 and iv3, loads their
 * images, and sets clicks that pass the ad's link to the event listener inside a bundle. The two
 * dividers follow whether iv2 and iv3 are visible. cardExposure, called at the end of attachView,
 * reports exposure for every parsed ad, including any beyond the third.
 */
package com.qq.reader.module.booklist.square.card;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.stat.newstat.card.ClassStatInfo;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 书单广场顶部广告banner
 */
public class BookListSquareHeadCard extends BaseCard {
    /**
     * parseData appends to this list without clearing it first, and both attachView and
     * cardExposure walk the whole list.
     */
    private List<AdItem> mAdItemList = new ArrayList<>();

    public BookListSquareHeadCard(BaseNativePage bindPage, String type) {
        super(bindPage, type);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.book_list_square_head;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // Returns false only for a null object. A missing "ads" array still returns true, with no
        // items added.
        boolean result = false;
        if (jsonObject != null) {
            JSONArray ads = jsonObject.optJSONArray("ads");
            if (ads != null) {
                for (int i = 0; i < ads.length(); i++) {
                    JSONObject adObject = ads.optJSONObject(i);
                    AdItem adItem = new AdItem();
                    // The id defaults to 0 when absent.
                    adItem.adId = adObject.optLong("id");
                    adItem.imageUrl = adObject.optString("image_url");
                    adItem.linkUrl = adObject.optString("link_url");
                    JSONObject extInfo = adObject.optJSONObject("extInfo");
                    if (extInfo != null) {
                        // position stays null when there is no "extInfo". It becomes the class
                        // name of the stat info before each click or exposure report.
                        adItem.position = extInfo.optString("position");
                    }
                    mAdItemList.add(adItem);
                }
            }
            result = true;
        }
        return result;
    }

    @Override
    public void attachView() {
        // 广告位图片
        ImageView iv1 = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.iv_1);
        // iv2 and iv3 start hidden on every attach, and only ads that exist make them visible
        // again. iv1 is not reset this way.
        ImageView iv2 = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.iv_2);
        iv2.setVisibility(View.GONE);
        ImageView iv3 = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.iv_3);
        iv3.setVisibility(View.GONE);
        View divider1 = ViewHolderUtils.findCachedView(getCardRootView(), R.id.iv_1_divider);
        View divider2 = ViewHolderUtils.findCachedView(getCardRootView(), R.id.iv_2_divider);

        for(int i=0;i<mAdItemList.size();i++) {
            final AdItem item = mAdItemList.get(i);
            ImageView view = null;
            switch(i){
                case 0:
                    view = iv1;
                    break;
                case 1:
                    view = iv2;
                    break;
                case 2:
                    view = iv3;
                    break;
                // Ads after the third have no image view and are skipped.
                default:continue;
            }
            view.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(getCardRootView().getContext()).displayImage(item.imageUrl, view,
                    ImageOptionsProvider.getInstance().getImageLoadingOptions());
            // The loop index is copied into a final local so the click listener reports the ad's
            // slot number.
            final int index = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("key_qurl", item.linkUrl);
                    // The link is handed over under the "key_qurl" key, and the event listener
                    // decides how to open it.
                    getEvnetListener().doFunction(bundle);
                    clickStatic(item.adId + "");
                    if (mCardStatInfo != null) {
                        // The class name is set before statItemClick so the report carries this
                        // ad's position.
                        mCardStatInfo.setClassName(item.position);
                    }
                    statItemClick("jump", "aid", String.valueOf(item.adId), index);
                    StatProxy.onClick(v);
                }
            });
        }

        // Divider visibility copies the image after it. For example, with two ads iv2 is shown, so
        // divider1 is shown and divider2 is hidden.
        if (iv2.getVisibility() == View.VISIBLE) {
            divider1.setVisibility(View.VISIBLE);
        } else {
            divider1.setVisibility(View.GONE);
        }

        if (iv3.getVisibility() == View.VISIBLE) {
            divider2.setVisibility(View.VISIBLE);
        } else {
            divider2.setVisibility(View.GONE);
        }
        this.cardExposure();
    }
    /**
     * Every item sends the D250 exposure, then two item exposures at its index: one with empty
     * fields and one carrying the ad id.
     */
    @Override
    public void cardExposure() {
        super.cardExposure();
        for (int i=0;i<mAdItemList.size(); i++) {
            AdItem item =mAdItemList.get(i);
            if(item!=null){
                showStatic(item.adId+"");
                if (mCardStatInfo != null) {
                    mCardStatInfo.setClassName(item.position);
                }
                statItemExposure("", "", "", i);
                statItemExposure("jump", "aid", String.valueOf(item.adId), i);
            }
        }

    }

    /**
     * 添加广告曝光数统计
     */
    private void showStatic(String adId) {
        // Ad exposure event, keyed by ad id.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("adid", adId);
        RDM.stat("event_D250", map, ReaderApplication.getApplicationImp());
    }

    /**
     * 添加广告点击数统计
     */
    private void clickStatic(String adId) {
        // Ad click event, keyed by ad id.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("adid", adId);
        RDM.stat("event_D251", map, ReaderApplication.getApplicationImp());
    }

    /**
     * Holds one parsed ad. Fields keep their defaults when keys are missing, and position may be
     * null.
     */
    private class AdItem
    {
        long adId;
        String imageUrl;
        String linkUrl;
        String position;
    }

    /**
     * Replaces the card's stat info with a ClassStatInfo built from an empty string; clicks and
     * exposures then set its class name.
     */
    @Override
    protected void analysisStatData(JSONObject data) {
        super.analysisStatData(data);
        mCardStatInfo = new ClassStatInfo("");
    }


}
