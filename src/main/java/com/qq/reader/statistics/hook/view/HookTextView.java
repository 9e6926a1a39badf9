/*
 * TextView that notifies StatProxy whenever it enters or leaves a window; HookViewFactory creates
 * it for the short TextView tag only.
 */
package com.qq.reader.statistics.hook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.qq.reader.statistics.StatProxy;

public class HookTextView extends TextView {
    public HookTextView(Context context) {
        super(context);
    }

    public HookTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HookTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Uses the four-argument superclass constructor, which is available only from API 21.
     */
    public HookTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        // The superclass attach finishes before StatProxy is called.
        super.onAttachedToWindow();
        StatProxy.onViewAttached(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detach is reported after the superclass detach.
        super.onDetachedFromWindow();
        StatProxy.onViewDetached(this);
    }
}
