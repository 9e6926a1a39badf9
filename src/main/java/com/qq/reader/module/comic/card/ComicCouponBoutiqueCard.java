/*
 * Shows six discounted comic packages in two rows of three ComicDiscountView children. parseData
 * turns "packageList" into mDiscountBeanList with Gson and keeps "giftType", also used as the
 * column id. It reports success only with at least six packages. attachView binds entries 0–2 to
 * discount_group1 and 3–5 to discount_group2, passes giftType to each view, and records a
 * statistics event.
 */
package com.qq.reader.module.comic.card;

import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.comic.column.ComicDiscountBean;
import com.qq.reader.module.comic.views.ComicDiscountView;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComicCouponBoutiqueCard extends BaseCard {
    private int giftType;
    private Gson mGson = new Gson();
    /**
     * Cleared and refilled on each successful parse. Only the first six entries are ever shown.
     */
    private List<ComicDiscountBean> mDiscountBeanList = new CopyOnWriteArrayList<>();

    public ComicCouponBoutiqueCard(BaseNativePage baseNativePage, String str) {
        super(baseNativePage, str);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.comic_coupon_boutique_layout;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        if (jSONObject == null) {
            return false;
        }
        // A missing or empty "packageList" returns false and leaves the earlier list and giftType
        // untouched.
        JSONArray discountArray = jSONObject.optJSONArray("packageList");
        if (discountArray != null && discountArray.length() != 0) {
            giftType = jSONObject.optInt("giftType");
            mDiscountBeanList.clear();
            Type type = new TypeToken<List<ComicDiscountBean>>() {
            }.getType();
            List<ComicDiscountBean> tempList = mGson.fromJson(discountArray.toString(), type);
            mDiscountBeanList.addAll(tempList);
            setColumnId(String.valueOf(giftType));
            // Five packages parse and fill the list, but the card still reports false.
            return mDiscountBeanList.size() >= 6;
        }
        return false;
    }

    @Override
    public void attachView() {
        View view = getCardRootView();
        if (view != null) {
            LinearLayout discountGroup1 = ViewHolderUtils.findCachedView(view, R.id.discount_group1);
            LinearLayout discountGroup2 = ViewHolderUtils.findCachedView(view, R.id.discount_group2);
            // Same threshold as parseData, so the indexes i + 3, up to 5, stay inside the list.
            if (mDiscountBeanList.size() >= 6) {
                for (int i = 0; i < discountGroup1.getChildCount(); i++) {
                    // Every child of both groups must be a ComicDiscountView, or the cast throws.
                    ComicDiscountView view1 = (ComicDiscountView) discountGroup1.getChildAt(i);
                    ComicDiscountBean bean = null;
                    // Children past the third get a null bean. bindData receives null for them.
                    if (i < 3) {
                        bean = mDiscountBeanList.get(i);
                    }
                    view1.bindData(this, bean, giftType);
                }
                for (int i = 0; i < discountGroup2.getChildCount(); i++) {
                    ComicDiscountView view2 = (ComicDiscountView) discountGroup2.getChildAt(i);
                    ComicDiscountBean bean = null;
                    if (i < 3) {
                        bean = mDiscountBeanList.get(i + 3);
                    }
                    view2.bindData(this, bean, giftType);
                }
            }
            // Sent on every attach that has a root view, even when fewer than six packages kept
            // the slots unbound.
            RDM.stat("event_Z542", null, ReaderApplication.getApplicationImp());
        }
    }
}
