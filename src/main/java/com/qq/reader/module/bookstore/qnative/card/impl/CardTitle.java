/*
 * Lays out a horizontal row of three text views (a dark title, a grey subtitle and a grey
 * right-aligned text). setCardTitle fills all three at once and hides each one whose text is null
 * or empty, so the others close up.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The title row of a card: its title, a line beside it (a push name, a tag) and a text at its
 * right end; a part with no text is hidden.
 */
public class CardTitle extends LinearLayout {

    private final TextView titleView;
    private final TextView subTitleView;
    private final TextView rightView;

    public CardTitle(Context context) {
        this(context, null);
    }

    public CardTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setTextColor(0xff222222);
        subTitleView = new TextView(context);
        subTitleView.setTextColor(0xff777777);
        rightView = new TextView(context);
        rightView.setTextColor(0xff777777);
        rightView.setGravity(Gravity.END);
        // The title and subtitle take only the width their text needs. The right view has width 0
        // and weight 1, so it gets all the width left over, and its END gravity puts its text at
        // the row's right edge.
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(subTitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(rightView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setCardTitle(int style, String title, String subTitle, String rightText) {
        show(titleView, title);
        show(subTitleView, subTitle);
        show(rightView, rightText);
    }

    private static void show(TextView view, String text) {
        view.setText(text);
        // GONE, unlike INVISIBLE, takes an empty view out of the layout. A later call with text
        // makes the view VISIBLE again, so one CardTitle can be filled again and again.
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }
}
