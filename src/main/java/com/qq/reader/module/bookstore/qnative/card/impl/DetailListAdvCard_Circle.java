/*
 * Shows a banner ad card in a detail list. It reuses the circle ad card, with a 97dp picture
 * height, its own layouts, and stats keyed by each ad's id. handleCardColumn reads the adList
 * array to build card-level stat info. showImageAdvStatics reports a column exposure after the
 * parent's image stats. newStatExposureByPos maps a list position to a banner item before
 * reporting.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import com.qq.reader.R;
import com.qq.reader.common.stat.newstat.card.ClassStatInfo;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.bookstore.qnative.item.BannerItem;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailListAdvCard_Circle extends AdvCard_Circle {
    public DetailListAdvCard_Circle(BaseNativePage basePage, String str) {
        super(basePage, str);
        // Both constructors set this after super, so it replaces any height the parent set; dp2px
        // scales it to the screen density.
        this.showPicHeight = DisplayUtils.dp2px(97.0f);
    }

    public DetailListAdvCard_Circle(BaseNativePage basePage, String str, boolean z) {
        super(basePage, str, z);
        this.showPicHeight = DisplayUtils.dp2px(97.0f);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_detail_adv_banner;
    }

    @Override
    public int getMultiImageAdapterLayout() {
        return R.layout.item_match_screen_adv;
    }

    @Override
    protected void showImageAdvStatics() {
        super.showImageAdvStatics();
        try {
            // Failures here are caught and printed, so the parent's image stats, already sent, are
            // unaffected.
            statColumnExposure();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void newStatExposure(BannerItem bannerItem, int i) {
        if (bannerItem != null) {
            // Each ad is reported under the "jump" type with its ad id as "aid" and its list
            // position.
            statItemExposure("jump", "aid", String.valueOf(bannerItem.getAdId()), i);
        }
    }

    @Override
    public void newStatClick(BannerItem bannerItem, int i) {
        if (bannerItem != null) {
            statItemClick("jump", "aid", String.valueOf(bannerItem.getAdId()), i);
        }
    }

    @Override
    public void handleCardColumn(JSONObject jSONObject) {
        JSONArray optJSONArray = jSONObject.optJSONArray("adList");
        if (optJSONArray != null) {
            int length = optJSONArray.length();
            // A missing or empty adList leaves mCardStatInfo unchanged.
            if (length > 0) {
                // The stat info uses the positionId of the last non-null ad entry
                String str = "";
                for (int i = 0; i < length; i++) {
                    JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                    if (optJSONObject != null) {
                        str = optJSONObject.optString("positionId");
                    }
                }
                // For example, entries [A, null, B] give B's positionId.
                this.mCardStatInfo = new ClassStatInfo(str);
            }
        }
    }

    @Override
    public void newStatExposureByPos(int position) {
        // Positions at or past the list size are ignored, and items that are not BannerItems are
        // skipped.
        if (this.getItemList() != null && this.getItemList().size() > 0 && this.getItemList().size() > position) {
            CardItem item = (CardItem) this.getItemList().get(position);
            if (item instanceof BannerItem) {
                this.newStatExposure((BannerItem) item, position);
            }
        }
    }
}
