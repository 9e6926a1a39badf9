/*
 * Turns the "adList" array of a benefit-tab JSON section into banner items for the inherited
 * ADvCard. Each entry is parsed into a BenefitAdvModel, and its id, image and jump URL are copied
 * into a BannerItem that is added to the card's item list and its item models. The constructor
 * sets the banner picture height from a fixed aspect ratio.
 */
package com.qq.reader.module.benefit.card;

import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.benefit.model.BenefitAdvModel;
import com.qq.reader.module.bookstore.qnative.item.BannerItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.secondpage.card.ADvCard;

import org.json.JSONArray;
import org.json.JSONObject;

public class BenefitAdvCard extends ADvCard {

    public BenefitAdvCard(BaseNativePage baseNativePage, String str) {
        super(baseNativePage, str);
        // The height is (AppConfig.failCount - 32dp) * 88 / 372 with integer truncation; if
        // failCount is 1080 and 32dp is 96px, then 984 * 88 / 372 = 232.
        showPicHeight = (AppConfig.failCount - DisplayUtils.dip2px(32f)) * 88 / 372;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {

        JSONArray array = jsonObject.optJSONArray("adList");
        boolean valid = false;
        if (array != null) {
            int size = array.length();
            if (size > 0) {
                for (int i = 0 ; i < size ; i ++) {
                    // getJSONObject throws on a non-object entry, and the exception leaves
                    // parseData, which declares throws Exception. The boolean returned by
                    // adModel.parse is not checked here.
                    JSONObject adJson = array.getJSONObject(i);
                    BenefitAdvModel adModel = new BenefitAdvModel();
                    adModel.parse(adJson);
                    BannerItem bannerItem = new BannerItem();
                    bannerItem.setAdId(adModel.getAdId());
                    bannerItem.setImageUrl(adModel.getImageUrl());
                    bannerItem.setQurl(adModel.getJumpUrl());
                    addItem(bannerItem);
                    itemModels.add(bannerItem.getItemModel());
                }
                // The card is valid only if at least one banner ended up in the item list; a
                // missing or empty "adList" returns false.
                if (getItemList().size() > 0)
                    valid = true;
            }
        }
        return valid;
    }
}
