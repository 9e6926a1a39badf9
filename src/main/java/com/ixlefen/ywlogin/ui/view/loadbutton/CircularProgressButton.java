package com.ixlefen.ywlogin.ui.view.loadbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The login button: while a login runs it shows the loading text and takes no taps; once done it
 * shows its own text again.
 */
public class CircularProgressButton extends Button {

    private CharSequence mIdleText;

    public CircularProgressButton(Context context) {
        super(context);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startLoading(int loadingTextId) {
        mIdleText = getText();
        setText(loadingTextId);
        setEnabled(false);
    }

    public void setButtonSuccess() {
        if (mIdleText != null) {
            setText(mIdleText);
            mIdleText = null;
        }
        setEnabled(true);
    }
}
