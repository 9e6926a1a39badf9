/*
 * ProgressBar that reports window attach and detach to StatProxy; HookViewFactory creates it for
 * the ProgressBar tag.
 */
package com.qq.reader.statistics.hook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.qq.reader.statistics.StatProxy;

public class HookProgressBar extends ProgressBar {
    public HookProgressBar(Context context) {
        super(context);
    }

    public HookProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HookProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        // Superclass attach runs first, so StatProxy receives a view that is already attached.
        super.onAttachedToWindow();
        StatProxy.onViewAttached(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Notified only after the superclass detach has finished.
        super.onDetachedFromWindow();
        StatProxy.onViewDetached(this);
    }
}
