/*
 * Popup menu row with a text label and an icon that marks the selected row.
 */
package com.qq.reader.view.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.statistics.hook.view.HookLinearLayout;

public class WebPagePopupMenuItemView extends HookLinearLayout {

    private TextView label;
    private ImageView icon;

    public WebPagePopupMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        label.setText(text);
    }

    public void setIsSel(boolean isSel) {
        // GONE rather than INVISIBLE, so an unselected row leaves no empty space where the icon
        // would be.
        icon.setVisibility(isSel ? View.VISIBLE : View.GONE);
    }
}
