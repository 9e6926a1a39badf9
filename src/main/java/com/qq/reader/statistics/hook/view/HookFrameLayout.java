/*
 * FrameLayout that notifies StatProxy when it is attached to or detached from a window;
 * HookViewFactory returns it for the FrameLayout tag.
 */
package com.qq.reader.statistics.hook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.qq.reader.statistics.StatProxy;

public class HookFrameLayout extends FrameLayout {
    public HookFrameLayout(Context context) {
        super(context);
    }

    public HookFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HookFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument superclass constructor exists only from API 21, so this overload can be
     * used only on those releases.
     */
    public HookFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        // Superclass attach runs first so StatProxy sees a fully attached layout.
        super.onAttachedToWindow();
        StatProxy.onViewAttached(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Reported after the superclass detach completes.
        super.onDetachedFromWindow();
        StatProxy.onViewDetached(this);
    }
}
