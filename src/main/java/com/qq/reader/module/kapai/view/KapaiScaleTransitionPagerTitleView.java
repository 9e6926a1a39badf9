/*
 * Pager title view that keeps the color transition behavior it inherits: every override only
 * forwards to the superclass unchanged. It adds a scale value with a getter and setter, which no
 * shown method reads.
 */
package com.qq.reader.module.kapai.view;

import android.content.Context;

import com.qq.reader.common.widget.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class KapaiScaleTransitionPagerTitleView extends ColorTransitionPagerTitleView {

    /**
     * Starts at 0.75; setMinScale replaces it without any range check.
     */
    private float minScale = 0.75f;

    public KapaiScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void b(int index, int totalCount, float percent, boolean leftToRight) {
        super.b(index, totalCount, percent, leftToRight);
    }

    @Override
    public void a(int index, int totalCount, float percent, boolean leftToRight) {
        super.a(index, totalCount, percent, leftToRight);
    }

    public float getMinScale() {
        return minScale;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    @Override
    public void a(int index, int totalCount) {
        super.a(index, totalCount);
    }

    @Override
    public void b(int index, int totalCount) {
        super.b(index, totalCount);
    }
}
