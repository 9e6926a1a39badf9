package com.qq.reader.common.charge.voucher;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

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

    /**
     * text with its first part (part, where it occurs) in partColor and partSize, the rest in
     * restColor and restSize (sizes in pixels).
     */
    public static CharSequence buildColoredText(String part, String text, int partSize, int restSize, int partColor, int restColor) {
        SpannableString result = new SpannableString(text);
        result.setSpan(new ForegroundColorSpan(restColor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(new AbsoluteSizeSpan(restSize), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int start = text.indexOf(part);
        if (start >= 0) {
            result.setSpan(new ForegroundColorSpan(partColor), start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            result.setSpan(new AbsoluteSizeSpan(partSize), start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }
}
