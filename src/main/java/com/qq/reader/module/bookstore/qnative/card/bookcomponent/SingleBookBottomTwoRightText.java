/*
 * Bottom row with one left text and two right texts, filled from a ThreeTextItem. It supports only
 * style 3, which strikes through the first right text and recolors both right texts. applyStyle
 * records the current id and skips repeat calls.
 */
package com.qq.reader.module.bookstore.qnative.card.bookcomponent;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.model.BookCardModel;
import com.qq.reader.module.bookstore.qnative.card.model.ThreeTextItem;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class SingleBookBottomTwoRightText extends HookRelativeLayout implements BookBottomComponent {
    private List<Integer> styles = new ArrayList<>();
    private int currentStyle = -1;

    public SingleBookBottomTwoRightText(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.qr_single_book_bottom_two_right_text, this, true);
        styles.add(3);
    }

    @Override
    public boolean applyStyle(int style) {
        boolean res = true;
        if (currentStyle != style) {
            if (styles.contains(style)) {
                setDifStyle(style);
                currentStyle = style;
            } else {
                res = false;
            }
        }
        return res;
    }

    private void setDifStyle(int style) {
        // The strike flag is OR-ed into the existing paint flags, so any other flags already on
        // that text stay set.
        if (style == 3) {
            TextView tvRight1 = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_right1);
            tvRight1.getPaint().setFlags(tvRight1.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//中划线效果

            TextView tvRight2 = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_right2);
            tvRight1.setTextColor(getResources().getColor(R.color.text_color_c103));
            tvRight2.setTextColor(getResources().getColor(R.color.book_store_card_price_color));
        }
    }

    @Override
    public void setData(BookCardModel data) {
        if (data instanceof ThreeTextItem) {
            ThreeTextItem txtItem = (ThreeTextItem) data;

            TextView tvRight1 = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_right1);
            TextView tvRight2 = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_right2);
            TextView tvLeft = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_left);

            tvRight1.setText(txtItem.getRightText1());
            tvRight2.setText(txtItem.getRightText2());
            tvLeft.setText(txtItem.getLeftText());

        }
    }
}
