package com.qq.reader.common.charge.voucher;

/**
 * Texts for a user's balance of coins and vouchers.
 */
public class VoucherHelper {

    /**
     * "余额：12书币" with the coupons and gift vouchers added when there are any.
     */
    public static String formatDescription(int baseCount, int couponCount, int giftCount) {
        StringBuilder text = new StringBuilder("余额：").append(baseCount).append("书币");
        if (couponCount > 0) {
            text.append(" + ").append(couponCount).append("书券");
        }
        if (giftCount > 0) {
            text.append(" + ").append(giftCount).append("赠券");
        }
        return text.toString();
    }
}
