/*
 * AppCompatTextView that notifies StatProxy whenever it is attached to or detached from a window;
 * HookViewFactory returns it for the support AppCompatTextView tag.
 */
package com.qq.reader.statistics.hook.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.qq.reader.statistics.StatProxy;

public class HookAppCompatTextView extends AppCompatTextView {
    public HookAppCompatTextView(Context context) {
        super(context);
    }

    public HookAppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HookAppCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        // Superclass attach runs before the report, so StatProxy sees a fully attached view.
        super.onAttachedToWindow();
        StatProxy.onViewAttached(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The detach report follows the superclass detach.
        super.onDetachedFromWindow();
        StatProxy.onViewDetached(this);
    }
}
