/*
 * EditText that reports window attach and detach to StatProxy; HookViewFactory creates it for the
 * EditText tag.
 */
package com.qq.reader.statistics.hook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.qq.reader.statistics.StatProxy;

public class HookEditText extends EditText {
    public HookEditText(Context context) {
        super(context);
    }

    public HookEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HookEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        // The superclass attach completes before StatProxy is notified.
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
