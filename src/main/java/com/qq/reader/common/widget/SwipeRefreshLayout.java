package com.qq.reader.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's pull-to-refresh container: pulling its list down past the top starts a refresh.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
