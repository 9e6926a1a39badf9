/*
 * A TextView that shows either a background image resource with its text cleared, or the given
 * text in white on a blue rounded background. Each of the two setters replaces the background that
 * the other one set.
 */
package com.qq.reader.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 书封上的角标：一张角标图，或者圆角底上的一段字
 */
public class RoundTagView extends TextView {

    private static final int TAG_COLOR = 0xFF3D8BF2;

    public RoundTagView(Context context) {
        super(context);
    }

    public RoundTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageResId(int resId) {
        setText(null);
        setBackgroundResource(resId);
    }

    public void setTextString(String text) {
        GradientDrawable background = new GradientDrawable();
        // The corner radius is 2 dp in pixels, e.g. 6 px at density 3.
        background.setCornerRadius(getResources().getDisplayMetrics().density * 2);
        background.setColor(TAG_COLOR);
        setBackground(background);
        setTextColor(0xFFFFFFFF);
        setText(text);
    }
}
