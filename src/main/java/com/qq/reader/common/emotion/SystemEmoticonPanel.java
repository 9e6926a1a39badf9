/*
 * Emoticon picker panel that inflates its layout into itself and shows emoticon pages in a
 * ViewPager paired with a radio group indicator. Only the constructor taking a listener builds
 * this view tree, handing the listener to the grid page. The other two constructors leave every
 * child field null, which the null checks in setNightMode tolerate.
 */
package com.qq.reader.common.emotion;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class SystemEmoticonPanel extends HookRelativeLayout
{
    private final String tag = SystemEmoticonPanel.class.getSimpleName();

    private View panelView;
    
    private ViewPager viewPager;
    
    private EmoticonPagerAdapter pageAdapter;
    
    private EmoticonRadioGroup radioGroup;
    
    private EmoticonGridPage emoticonPageView;
    
    public SystemEmoticonPanel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SystemEmoticonPanel(Context context)
    {
        super(context);
    }
    
    /**
     * 表情候选栏容器
     * 
     * @param context
     */
    public SystemEmoticonPanel(Context context, EmoticonPanelListener listener)
    {
        super(context);
        initView(context, listener);
    }
    
    private void initView(Context context, EmoticonPanelListener listener)
    {
        // Inflating with this panel as the root attaches the layout to it, so the returned view is
        // the panel itself.
        panelView = LayoutInflater.from(context).inflate(R.layout.emotion_ui, this);
        if (panelView != null)
        {
            radioGroup = (EmoticonRadioGroup) panelView.findViewById(R.id.emotion_radiogroup);
            viewPager = (ViewPager) panelView.findViewById(R.id.emotion_viewpager);
            // The radio group is bound to the pager before the pager gets its adapter.
            radioGroup.setViewPager(viewPager);
            pageAdapter = new EmoticonPagerAdapter();
            // Exactly one page, at index 0, so initButtons receives a count of 1.
            List<EmoticonPage> pages = new ArrayList<EmoticonPage>(1);
            emoticonPageView = new EmoticonGridPage(context, listener, 0);
            pages.add(emoticonPageView);
            pageAdapter.setPages(pages);
            viewPager.setAdapter(pageAdapter);
            radioGroup.initButtons(pageAdapter.getCount(), false);
        }
    }
    
    /**
     * Switches the root background to the night colour and lets the grid page restyle itself. Does
     * nothing if initView never ran.
     */
    public void setNightMode() {
        if (panelView != null) {
            panelView.findViewById(R.id.root).setBackgroundColor(getResources().getColor(R.color.emoticon_panel_bk_night));
        }
        if (emoticonPageView != null) {
            emoticonPageView.setNightMode();
        }
    }
}
