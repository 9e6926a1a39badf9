/*
 * ConstraintLayout that tells StatProxy when it is attached to or detached from a window;
 * HookViewFactory builds it for the fully qualified support ConstraintLayout tag.
 */
package com.qq.reader.statistics.hook.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

import com.qq.reader.statistics.StatProxy;

public class HookConstraintLayout extends ConstraintLayout {
    public HookConstraintLayout(Context context) {
        super(context);
    }

    public HookConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HookConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        // StatProxy is informed only after the superclass attach has run.
        super.onAttachedToWindow();
        StatProxy.onViewAttached(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Reported once the superclass has finished detaching the layout.
        super.onDetachedFromWindow();
        StatProxy.onViewDetached(this);
    }
}
