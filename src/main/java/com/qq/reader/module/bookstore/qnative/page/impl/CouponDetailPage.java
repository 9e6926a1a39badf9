/*
 * Reads the "coupon" object of a server answer, keeps its "comment", and makes one
 * CouponDetailItemCard per entry of "couponVoList". Each setJsonData call also records a stat
 * event. copyFrom carries the comment over and appends an empty-state card when the copied page
 * has no cards. The page is not cached, isTimeout answers true, and the URL is fixed and ignores
 * the arguments.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.charge.voucher.NativePageVoucherDetailFragment;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.CouponDetailItemCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.sns.question.card.ConfigurableEmptyCard;
import com.qq.reader.view.EmptyView;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponDetailPage extends NativePageBase {
    private String comment;

    public CouponDetailPage(Bundle arguments) {
        super(arguments);
    }

    @Override
    public void setJsonData(JSONObject data) {
        super.setJsonData(data);
        // Any exception while parsing is caught and printed, so cards added before the failure
        // stay and the stat call below still runs.
        try {
            JSONObject coupon = data.optJSONObject("coupon");
            if(coupon != null) {
                this.comment = coupon.optString("comment");
                JSONArray couponList = coupon.optJSONArray("couponVoList");
                if(couponList != null) {
                    // The only exit is the break once i reaches the array length, so this works as
                    // an ordinary bounded loop.
                    for(int i = 0; true; ++i) {
                        if(i >= couponList.length()) {
                            break;
                        }

                        CouponDetailItemCard card = new CouponDetailItemCard(this, CouponDetailItemCard.class.getSimpleName());
                        // optJSONObject gives null for an entry that is not an object; the card is
                        // still made, filled and added.
                        JSONObject item = couponList.optJSONObject(i);
                        card.setEventListener(this.getListener());
                        card.fillData(item);
                        this.cards.add(card);
                        // Cards are keyed by their own card id here, whereas the empty-state card
                        // below is keyed by its type.
                        this.cardsById.put(card.getCardId(), card);
                    }
                }
            }
        }
        catch(Exception e) {
            ((Throwable)e).printStackTrace();
        }

        // The stat event fires on every call, even when "coupon" is missing or parsing failed.
        RDM.stat("event_Z690", null, ReaderApplication.getApplicationImp());
    }

    @Override
    public void copyFrom(BaseNativePage page) {
        super.copyFrom(page);
        // This cast assumes the source page is also a CouponDetailPage; any other type throws
        // ClassCastException.
        this.comment = ((CouponDetailPage)page).comment;
        // Show an empty-state card when there are no coupons.
        if(this.cards.size() == 0) {
            // The listener fills the empty view when it is attached: title and tip text from
            // application resources, an icon, list-fitting layout and empty type 1.
            Object card = new ConfigurableEmptyCard(this, new ConfigurableEmptyCard.OnAttachListener() {
            @Override
            public void onAttach(EmptyView emptyView) {
                emptyView.setTitleText(ReaderApplication.getApplicationImp().getResources().getString(R.string.empty_page_no_coupon_title)).setIconResource(R.drawable.empty04).setContentText(ReaderApplication.getApplicationImp().getResources().getString(R.string.empty_page_no_voucher_tips)).setAdjustToList(true).setEmptyType(1);
            }
        }, this.getListener());
        this.cardsById.put(((BaseCard)card).getType(), ((BaseCard)card));
        this.cards.add(((BaseCard)card));
        }
    }

    @Override
    public boolean isCacheEnabled() {
        return false;
    }

    @Override
    public boolean isTimeout() {
        // Returns true on every call, without checking any page state.
        return true;
    }

    @Override
    public String buildUrl(Bundle arguments) {
        // The same URL is used whatever the arguments hold.
        return AppConfig3.COUPON_DETAIL_URL;
    }

    @Override
    public Class getFragmentClass() {
        return NativePageVoucherDetailFragment.class;
    }
}
