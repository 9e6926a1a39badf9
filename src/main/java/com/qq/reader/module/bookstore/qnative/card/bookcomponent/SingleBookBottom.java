/*
 * Bottom row for a book card with a left text and a right text, filled from a RichTextItem. It
 * accepts a fixed set of style ids. applyStyle restyles only when the id changes and records it in
 * currentStyle. setData hides either text when its source string is empty.
 */
package com.qq.reader.module.bookstore.qnative.card.bookcomponent;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.model.BookCardModel;
import com.qq.reader.module.bookstore.qnative.card.model.RichTextItem;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class SingleBookBottom extends HookRelativeLayout implements BookBottomComponent {
    private List<Integer> styles = new ArrayList<>();
    /**
     * Last style applied. -1 means none yet, so the first call with a supported id always
     * restyles.
     */
    private int currentStyle = -1;

    public SingleBookBottom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.qr_layout_left_cover_book_bottom, this, true);
        // style ids this view can render
        styles.add(1);
        styles.add(2);
        styles.add(4);
        styles.add(5);
    }

    public SingleBookBottom(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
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

    /**
     * Only the right text color changes. Style 1 is accepted but does nothing here, so switching
     * from 2 to 1 keeps the color that style 2 set.
     */
    private void setDifStyle(int style) {
        TextView rightText = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_right);
        if (style == 2) {
            rightText.setTextColor(getResources().getColor(R.color.text_color_c201));
        } else if (style == 5) {
            rightText.setTextColor(getResources().getColor(R.color.text_color_c701));
        } else if (style == 4) {
            rightText.setTextColor(getResources().getColor(R.color.text_color_c401));
        }
    }

    @Override
    public void setData(BookCardModel data) {
        if (data instanceof RichTextItem) {
            RichTextItem txtItem = (RichTextItem) data;

            TextView left = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_left);
            TextView right = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_right);
            if (TextUtils.isEmpty(txtItem.subtitle)) {
                left.setVisibility(View.GONE);
            } else {
                left.setVisibility(View.VISIBLE);
                left.setText(txtItem.subtitle);
            }

            if (TextUtils.isEmpty(txtItem.title)) {
                right.setVisibility(View.GONE);
            } else {
                right.setVisibility(View.VISIBLE);
                right.setText(txtItem.title);
            }
        }
    }
}
