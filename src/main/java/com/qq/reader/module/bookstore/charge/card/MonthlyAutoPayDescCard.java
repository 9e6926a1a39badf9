/*
 * Shows a fixed description layout for monthly automatic payment. It reads nothing from the JSON
 * and binds no views, so everything shown comes from the layout resource.
 */
package com.qq.reader.module.bookstore.charge.card;

import com.qq.reader.R;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONObject;

public class MonthlyAutoPayDescCard extends ChargeBaseCard {
    public MonthlyAutoPayDescCard(BaseNativePage baseNativePage, String str) {
        super(baseNativePage, str);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.monthly_vip_autopay_desc_layout;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        return true;
    }

    @Override
    public void attachView() {

    }
}
