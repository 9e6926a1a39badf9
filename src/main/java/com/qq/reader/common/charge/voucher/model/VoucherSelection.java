/*
 * Tracks the voucher amounts picked for one charge, split into base, coupon and gift counts, plus
 * a VoucherDetail it can share with another selection; reset empties it, and copyFrom takes over
 * another selection's state.
 */
package com.qq.reader.common.charge.voucher.model;

import com.qq.reader.common.charge.voucher.VoucherHelper;

public final class VoucherSelection {
    public int baseCount;
    public int couponCount;
    public VoucherDetail detail;
    public int giftCount;
    public int rewardCount;
    public boolean selected = false;
    public String remark = "";

    /**
     * rewardCount is left out of the total: base 10, coupon 5, gift 3 and reward 2 give 18.
     */
    public int getTotal() {
        return this.couponCount + this.giftCount + this.baseCount;
    }

    public String describe() {
        return VoucherHelper.formatDescription(this.baseCount, this.couponCount, this.giftCount);
    }

    public void reset() {
        this.couponCount = 0;
        this.giftCount = 0;
        this.baseCount = 0;
        if (this.detail != null && this.detail.selectedItems != null) {
            this.detail.selectedItems.clear();
        }
        this.selected = false;
    }

    /**
     * The detail reference is shared, not duplicated. The remainingAmount written here (total
     * minus used, so 100 - 30 = 70) is therefore visible through the source too, and a later reset
     * on either selection clears the same selectedItems list. A null source changes nothing,
     * including selected.
     */
    public void copyFrom(VoucherSelection voucherSelection) {
        if (voucherSelection != null) {
            this.baseCount = voucherSelection.baseCount;
            this.giftCount = voucherSelection.giftCount;
            this.couponCount = voucherSelection.couponCount;
            this.remark = voucherSelection.remark;
            this.rewardCount = voucherSelection.rewardCount;
            this.detail = voucherSelection.detail;
            if (voucherSelection.detail != null) {
                this.detail.remainingAmount = voucherSelection.detail.totalAmount - voucherSelection.detail.usedAmount;
            }
            this.selected = true;
        }
    }
}
