/*
 * LinearLayout that notifies StatProxy as it is attached to and detached from a window;
 * HookViewFactory creates it for the LinearLayout tag.
 */
package com.qq.reader.statistics.hook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.qq.reader.statistics.StatProxy;

public class HookLinearLayout extends LinearLayout {
    public HookLinearLayout(Context context) {
        super(context);
    }

    public HookLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HookLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Relies on the four-argument superclass constructor, which is available only from API 21.
     */
    public HookLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        // The superclass attach completes before StatProxy is told.
        super.onAttachedToWindow();
        StatProxy.onViewAttached(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Reported after the superclass has detached the layout.
        super.onDetachedFromWindow();
        StatProxy.onViewDetached(this);
    }
}
