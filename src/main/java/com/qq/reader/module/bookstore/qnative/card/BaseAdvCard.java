/*
 * Builds an ad card from the JSON "adList" array. Each entry becomes a BannerItem that is added to
 * the card's items, its ad model is kept in itemModels, and one ad report is sent per entry.
 */
package com.qq.reader.module.bookstore.qnative.card;

import com.qq.reader.common.utils.StatUtils;
import com.qq.reader.module.bookstore.qnative.item.BannerItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.secondpage.card.ADvBaseCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseAdvCard extends BaseCard {

    /**
     * One model is added per parsed banner, in step with addItem; parseData never clears the list,
     * so parsing twice appends.
     */
    protected List<ADvBaseCard.AdItemModel> itemModels = new ArrayList();

    public BaseAdvCard(BaseNativePage page, String str) {
        super(page, str);
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        JSONArray optJSONArray = jSONObject.optJSONArray("adList");
        if (optJSONArray != null) {
            int length = optJSONArray.length();
            // An empty array fails the same way a missing key does; for example, "adList": []
            // returns false with nothing added.
            if (length <= 0) {
                return false;
            }
            for (int i = 0; i < length; i++) {
                BannerItem bannerItem = new BannerItem();
                // getJSONObject throws if an entry is not an object, which ends parsing after the
                // earlier entries were already added.
                bannerItem.parseData(optJSONArray.getJSONObject(i));
                addItem(bannerItem);
                this.itemModels.add(bannerItem.getItemModel());
                StatUtils.reportAdItem(getClass().getSimpleName(), getBindPage().getCacheKey(), mFromBid, bannerItem.getAdId(),
                        bannerItem.getAdPosition());
            }
            return true;
        }
        return false;
    }
}
