/*
 * AppCompatButton that notifies StatProxy each time it is attached to or detached from a window;
 * HookViewFactory creates it for the support AppCompatButton tag.
 */
package com.qq.reader.statistics.hook.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.qq.reader.statistics.StatProxy;

public class HookAppCompatButton extends AppCompatButton {
    public HookAppCompatButton(Context context) {
        super(context);
    }

    public HookAppCompatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HookAppCompatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        // The superclass attach runs first, so StatProxy is handed a view that has already
        // completed attachment.
        super.onAttachedToWindow();
        StatProxy.onViewAttached(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Reported only after the superclass detach has finished.
        super.onDetachedFromWindow();
        StatProxy.onViewDetached(this);
    }
}
