package com.qq.reader.common.widget.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.qq.reader.common.widget.magicindicator.buildins.ColorUtils;

/**
 * A pager tab's title whose colour moves between the normal and the selected colour as the pager
 * leaves or enters its page: a(index, total) selects it, b(index, total) deselects it, and the
 * four-argument a and b follow the leaving and entering page by its percent.
 */
public class ColorTransitionPagerTitleView extends TextView {

    protected int selectedColor;
    protected int normalColor;

    public ColorTransitionPagerTitleView(Context context) {
        super(context, null);
        setGravity(Gravity.CENTER);
        setSingleLine();
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    /** selected */
    public void a(int index, int totalCount) {
        setTextColor(selectedColor);
    }

    /** deselected */
    public void b(int index, int totalCount) {
        setTextColor(normalColor);
    }

    /** the page is being left: from the selected colour to the normal one */
    public void a(int index, int totalCount, float leavePercent, boolean leftToRight) {
        setTextColor(ColorUtils.evaluateColor(leavePercent, selectedColor, normalColor));
    }

    /** the page is being entered: from the normal colour to the selected one */
    public void b(int index, int totalCount, float enterPercent, boolean leftToRight) {
        setTextColor(ColorUtils.evaluateColor(enterPercent, normalColor, selectedColor));
    }
}
