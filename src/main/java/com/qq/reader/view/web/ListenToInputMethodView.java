/*
 * Relative layout that lets one listener decide how key events are handled before the input method
 * sees them. With no listener set, it behaves like its parent.
 */
package com.qq.reader.view.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.qq.reader.statistics.hook.view.HookRelativeLayout;

/**
 * Class Description: layout that hands key events seen before the input method to a listener
 */

public class ListenToInputMethodView extends HookRelativeLayout {

    private KeyImeListener keyImeListener = null;
    private boolean enabled = true;

    private int inputMode = 0;

    public ListenToInputMethodView(Context context) {
        super(context);
    }

    public ListenToInputMethodView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenToInputMethodView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setKeyImeListener(KeyImeListener listener) {
        keyImeListener = listener;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {

        // super runs first so that children still receive the event. The listener's answer then
        // replaces super's result, and returning true consumes the event before the input method
        // gets it.
        boolean intercept = super.dispatchKeyEventPreIme(event);
        return keyImeListener != null ? keyImeListener.onKeyPreIme(event) : intercept;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    public interface KeyImeListener {
        boolean onKeyPreIme(KeyEvent event);
    }
}
