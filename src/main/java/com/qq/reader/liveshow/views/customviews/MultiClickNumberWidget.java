package com.qq.reader.liveshow.views.customviews;

import android.content.Context;
import android.util.AttributeSet;

import com.qq.reader.statistics.hook.view.HookTextView;

/**
 * The "x N" count of a gift sent several times over.
 */
public class MultiClickNumberWidget extends HookTextView {
    public MultiClickNumberWidget(Context context) {
        super(context);
    }

    public MultiClickNumberWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        setText("x" + count);
    }
}
