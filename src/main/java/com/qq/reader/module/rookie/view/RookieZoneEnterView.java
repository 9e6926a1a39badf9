/*
 * A frame layout that has only the constructor used for XML inflation and adds no behavior beyond
 * its parent.
 */
package com.qq.reader.module.rookie.view;

import android.content.Context;
import android.util.AttributeSet;

import com.qq.reader.statistics.hook.view.HookFrameLayout;

public class RookieZoneEnterView extends HookFrameLayout {
    
    public RookieZoneEnterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
