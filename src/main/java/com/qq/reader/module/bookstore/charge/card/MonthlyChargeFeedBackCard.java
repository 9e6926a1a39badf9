/*
 * Binds the feedback area of the monthly VIP page. parseData stores two URLs from the JSON.
 * attachView then gives the customer-service and FAQ views debounced click listeners, and each
 * opens its URL in a web page.
 */
package com.qq.reader.module.bookstore.charge.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONObject;

public class MonthlyChargeFeedBackCard extends ChargeBaseCard {
    private String feedbackUrl;
    private String helpCenterUrl;
    public MonthlyChargeFeedBackCard(BaseNativePage baseNativePage, String str) {
        super(baseNativePage, str);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.monthly_vip_feedback_layout;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        // The "closeMonthUrl" value is stored as helpCenterUrl and is opened by the FAQ view.
        // optString yields an empty string when the key is missing.
        helpCenterUrl = jSONObject.optString("closeMonthUrl");
        feedbackUrl = jSONObject.optString("feedbackUrl");
        // Returns true even when both URLs are missing. The views are still bound, but their
        // clicks do nothing.
        return true;
    }

    @Override
    public void attachView() {
        TextView  customerservice = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_customer_service);
        TextView faq = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_faq);
        // Opens feedbackUrl. An empty URL makes the click do nothing.
        customerservice.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if(!TextUtils.isEmpty(feedbackUrl)) {
                    JumpUtil.openWebPage(getEvnetListener().getFromActivity(), feedbackUrl, null);
                }
            }
        });

        // Opens helpCenterUrl, which was read from "closeMonthUrl". An empty URL makes the click
        // do nothing.
        faq.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if(!TextUtils.isEmpty(helpCenterUrl)) {
                    JumpUtil.openWebPage(getEvnetListener().getFromActivity(), helpCenterUrl, null);
                }
            }
        });
    }

}
