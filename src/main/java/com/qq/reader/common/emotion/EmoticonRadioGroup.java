/*
 * Shows one radio dot per emoticon page and keeps the checked dot in step with a ViewPager. When
 * setViewPager comes before initButtons, the first check follows the pager's current page;
 * otherwise the first dot is checked.
 */
package com.qq.reader.common.emotion;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * The dots under the emoticon pager: one a page, the shown page's checked.
 */
public class EmoticonRadioGroup extends RadioGroup {

    private ViewPager viewPager;

    public EmoticonRadioGroup(Context context) {
        super(context);
    }

    public EmoticonRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Skips pages that have no dot, as when the pager has more pages than the dots
                // made.
                if (position < getChildCount()) {
                    check(getChildAt(position).getId());
                }
            }
        });
    }

    /**
     * count dots; with one page they show only when showSingle.
     */
    public void initButtons(int count, boolean showSingle) {
        // Drops the old dots so that a second call does not add to them.
        removeAllViews();
        setOrientation(HORIZONTAL);
        for (int i = 0; i < count; i++) {
            RadioButton dot = new RadioButton(getContext());
            // Each dot needs its own id because check selects by id.
            dot.setId(generateViewId());
            // Not clickable, so only a page change moves the checked dot.
            dot.setClickable(false);
            addView(dot);
        }
        setVisibility(count > 1 || showSingle ? VISIBLE : GONE);
        if (count > 0) {
            check(getChildAt(viewPager == null ? 0 : viewPager.getCurrentItem()).getId());
        }
    }
}
