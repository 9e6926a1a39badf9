/*
 * Bottom row with a buy button, a discount line, an original price, a progress bar and two
 * descriptions, all bound from one ButtonItem. setData reuses the item's generic fields: richTitle
 * is the discount, desc the original price, position the progress, extra the left description, key
 * the progress description and count the button background. Each helper hides its view when the
 * value is empty or negative, so one instance can be rebound. applyStyle accepts only styles 6 and
 * 7, and both apply the same strike-through.
 */
package com.qq.reader.module.bookstore.qnative.card.bookcomponent;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.model.BookCardModel;
import com.qq.reader.module.bookstore.qnative.card.model.ButtonItem;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

public class SingleBookBottomWithButton extends HookLinearLayout implements BookBottomComponent {

    /**
     * Stays -1 until a supported style is applied. Repeat calls with the same id skip the repaint.
     */
    private int currentStyle = -1;

    public SingleBookBottomWithButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.qr_layout_single_book_bottom_with_button, this, true);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM);
    }

    @Override
    public boolean applyStyle(int style) {
        boolean res = true;
        if (currentStyle != style) {
            if (style == 6 || style == 7) {
                applyStrikeThrough();
                currentStyle = style;
            } else {
                res = false;
            }
        }
        return res;
    }

    /**
     * Replaces the paint flags with only the strike-through flag, which drops any flags the paint
     * held before. Anti-aliasing is then switched back on.
     */
    private void applyStrikeThrough() {
        TextView origin = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_origin_price);
        origin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        origin.getPaint().setAntiAlias(true);
    }

    @Override
    public void setData(BookCardModel data) {
        if (data instanceof ButtonItem) {
            ButtonItem item = (ButtonItem) data;

            TextView right = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_buy);
            if (TextUtils.isEmpty(item.tag)){
                right.setVisibility(View.GONE);
            } else {
                right.setVisibility(View.VISIBLE);
                right.setText(item.tag);
                right.setEnabled(item.selected);
            }
            setDiscountDesc(item.richTitle);
            setOriginPrice(item.desc);//原价
            setProgress(item.position);//progress
            setBtnLeftDesc(item.extra);
            setProgressDesc(item.key);
            if (item.clickListener != null) {
                setOnRightButtonClickListener(item.clickListener);
            }
            setBtnStyle(item.count);
        }
    }

    private void setProgressDesc(String desc) {
        TextView buyDesc = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_buy_state_desc);
        if (TextUtils.isEmpty(desc)) {
            buyDesc.setVisibility(View.GONE);
        } else {
            buyDesc.setVisibility(View.VISIBLE);
            buyDesc.setText(desc);
        }
    }

    /**
     * Codes 10 to 13 each pick a background drawable. Any other value leaves the current
     * background in place.
     */
    private void setBtnStyle(int style) {
        TextView right = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_buy);
        switch (style) {
            case 10:
                right.setBackgroundResource(R.drawable.limit_time_discount_buy_item_buy_btn_bg);
                break;
            case 11:
                right.setBackgroundResource(R.drawable.limit_time_discount_buy_item_remind_btn_bg);
                break;
            case 12:
                right.setBackgroundResource(R.drawable.limit_time_discount_buy_item_remind_checked_btn_bg);
                break;
            case 13:
                right.setBackgroundResource(R.drawable.charge_open_vip_btn_bg);
                break;
        }
    }

    /**
     * Callers can use this to attach a listener outside setData. A null listener is ignored rather
     * than clearing the old one.
     */
    public void setOnRightButtonClickListener(OnClickListener listener) {
        if (listener != null) {
            ViewHolderUtils.findCachedView(this, R.id.tv_buy).setOnClickListener(listener);
        }
    }

    /**
     * A negative value such as -1 hides the bar; 0 or more shows it with that value.
     */
    private void setProgress(int progress) {
        ProgressBar progressBar = (ProgressBar) ViewHolderUtils.findCachedView(this, R.id.pb_buy_progress);
        if (progress >= 0) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void setDiscountDesc(SpannableString richTitle) {
        TextView discountDesc = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_discount_desc);
        if (!TextUtils.isEmpty(richTitle)) {
            discountDesc.setText(richTitle);
            discountDesc.setVisibility(View.VISIBLE);
        } else {
            discountDesc.setVisibility(GONE);
        }
    }

    private void setOriginPrice(String desc) {
        TextView origin = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_origin_price);
        if (!TextUtils.isEmpty(desc)) {
            origin.setText(desc);
            origin.setVisibility(View.VISIBLE);
        } else {
            origin.setVisibility(GONE);
        }
    }

    /**
     * The text view is looked up from the root view, not from this row, so it can sit anywhere in
     * the window's view tree.
     */
    private void setBtnLeftDesc(String desc) {
        TextView btnLeftDesc = (TextView) ViewHolderUtils.findCachedView(getRootView(), R.id.tv_btn_left_desc);//拿根view
        if (TextUtils.isEmpty(desc)) {
            btnLeftDesc.setVisibility(View.GONE);
        } else {
            btnLeftDesc.setText(desc);
            btnLeftDesc.setVisibility(View.VISIBLE);
        }
    }
}
