package com.qq.reader.common.charge.voucher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.charge.voucher.model.VoucherDetail;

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

    /**
     * A tap on the balance (after onClick) shows what the gift vouchers hold, what is used and what
     * is left; onDismiss hears the detail close.
     */
    public static void bindVoucherDetail(final Activity activity, TextView balance, final View.OnClickListener onClick,
            final DialogInterface.OnDismissListener onDismiss, final VoucherDetail detail) {
        balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.onClick(v);
                if (detail == null || activity.isFinishing()) {
                    return;
                }
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setMessage("赠券：" + detail.totalAmount + "，已用" + detail.usedAmount + "，剩余" + detail.remainingAmount)
                        .create();
                dialog.setOnDismissListener(onDismiss);
                dialog.show();
            }
        });
    }
}
