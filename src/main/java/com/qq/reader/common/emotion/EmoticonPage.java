package com.qq.reader.common.emotion;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * One page of the emoticon panel's pager.
 */
public abstract class EmoticonPage extends FrameLayout {

    public EmoticonPage(Context context) {
        super(context);
    }

    public abstract void setNightMode();
}
