package com.qq.reader.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A user's grow level, as "Lv" and its number followed by a star.
 */
public class RankLevelViewWithStar extends TextView {

    public RankLevelViewWithStar(Context context) {
        super(context);
    }

    public RankLevelViewWithStar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLevel(int level) {
        setText("Lv" + level + " \u2605");
    }
}
