/*
 * Shows a two-image ad card. It rejects a "list" array with fewer than two entries and lets the
 * base card parse the items. It then binds the first two parsed models to the left and right image
 * views, wiring their clicks and reporting exposure. attachView relies on parseData having filled
 * itemModels first.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.secondpage.view.ADvCardImgView;
import com.qq.reader.statistics.StatProxy;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ADv2CCard extends ADvBaseCard {

    /**
     * Slot order matters: position 0 is the left image and 1 the right. This length also caps how
     * many models are bound and reported.
     */
    private int imgIds[] = {R.id.img_left, R.id.img_right};

    public ADv2CCard(BaseNativePage nativePage, String type) {
        super(nativePage, type);
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        JSONArray jSONArray = jSONObject.optJSONArray("list");
        // A missing list is not rejected here; the base parse then sees zero entries and returns
        // false as well. A one-element list returns false before any item is added.
        if (jSONArray != null && jSONArray.length() < 2) {
            return false;
        }

        return super.parseData(jSONObject);

    }

    @Override
    public int getResLayoutId() {
        return R.layout.vertical_2_img_adv_layout;
    }

    @Override
    public void attachView() {
        mDis = System.currentTimeMillis();
        // Bounded by both counts, so with three models only two are shown, and with one model the
        // right image is left untouched.
        for (int i = 0; i < itemModels.size() && i < imgIds.length; i++) {
            ADvCardImgView adImg = (ADvCardImgView) ViewHolderUtils.findCachedView(getCardRootView(), imgIds[i]);
            final AdItemModel item = itemModels.get(i);
            adImg.setViewData(item);
            // Copied to a final local so each listener reports the slot position it was created
            // for.
            final int index = i;
            adImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String url = item.getUrl();
                        // A URL the router recognizes is counted and opened directly. Anything
                        // else falls back to the model's own builder, which does nothing when none
                        // was set.
                        if (URLCenter.isMatchQURL(url)) {
                            statItemClick("aid", String.valueOf(item.getAdId()), index);
                            try {
                                URLCenter.excuteURL(getEvnetListener().getFromActivity(), url);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            item.handleClick(getEvnetListener());
                        }
                    } catch (Exception e) {
                        Logger.e("Error", e.getMessage());
                    }
                    // Runs after the try block, so the click is recorded even when handling
                    // failed.
                    StatProxy.onClick(v);
                }
            });
        }
        // 设置是否曝光
        setExposure(itemModels);
    }

    private void setExposure(List<AdItemModel> adItemModels) {
        statColumnExposure();
        // Column exposure is sent once, then one item exposure per shown slot, with the slot index
        // as its position.
        for (int i = 0; adItemModels != null && i < adItemModels.size() && i < imgIds.length; i++) {
            AdItemModel adItemModel = adItemModels.get(i);
            StatAdvExposure(adItemModel.getAdId(), i);
        }
    }

}
