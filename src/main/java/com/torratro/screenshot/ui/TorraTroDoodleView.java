package com.torratro.screenshot.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The screenshot of a comic page that the user doodles on; its doodle elements keep this view.
 */
public class TorraTroDoodleView extends ImageView {

    public TorraTroDoodleView(Context context) {
        super(context);
    }

    public TorraTroDoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
