package com.qq.reader.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.qq.reader.statistics.hook.view.HookTextView;

/** A user's growth rank: "LV" and the level, with a star. */
public class RankLevelViewWithStar extends HookTextView {
    public RankLevelViewWithStar(Context context) {
        super(context);
    }

    public RankLevelViewWithStar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLevel(int level) {
        setText("\u2605LV" + level);
    }
}
