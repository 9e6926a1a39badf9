/*
 * Lays out children in a scrolling column or row, chosen by the "orientation" property, which
 * defaults to vertical. The outer LinearLayout holds one scroll view (NestedScrollView for
 * vertical, HorizontalScrollView otherwise), and that scroll view holds an inner LinearLayout with
 * the same orientation. Children added through addView(View) are redirected into that inner
 * layout. They are dropped with a warning if they arrive before applyProperties has built it.
 */
package com.tencent.ads.legonative.widget;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.tencent.ads.legonative.LNProperty;
import com.tencent.ads.legonative.LNRenderer;
import com.tencent.ads.legonative.LNWidget;
import com.tencent.ads.legonative.event.EventMessage;
import com.tencent.ads.legonative.utils.Log;
import com.tencent.ads.legonative.utils.Utils;

import java.util.Iterator;
import java.util.List;

/**
 * 滚动图 scrollview
 */
public class LNScrollLayout extends HookLinearLayout implements LNWidget {

    private static final String TAG = LNScrollLayout.class.getSimpleName();

    private LinearLayout contentLayout;
    private String widgetId;
    private int width;
    private int height;

    public LNScrollLayout(Context context) {
        super(context);

        widgetId = Utils.makeWidgetId(this);
    }

    @Override
    public void addView(View child) {
        // Only the one-argument addView is redirected; children passed here before applyProperties
        // are not kept.
        if (contentLayout != null) {
            contentLayout.addView(child);
        } else {
            Log.w(TAG, "addView failed because contentLayout is null");
        }
    }

    @Override
    public void applyProperties(List<LNProperty> properties) {
        boolean isVertical = true;
        LNProperty property;
        for (Iterator<LNProperty> iterator = properties.iterator(); iterator.hasNext(); ) {
            property = iterator.next();
            if ("orientation".equals(property.getName())) {
                // Any value other than exactly "vertical" gives a horizontal layout.
                isVertical = "vertical".equals(property.getValueString());
            }
        }
        initScrollView(isVertical);
    }

    @Override
    public void applyRenderer(LNRenderer renderer) {
    }

    @Override
    public boolean interceptProperty(String propertyName) {
        return false;
    }

    @Override
    public boolean onEvent(EventMessage eventMessage) {
        return false;
    }

    private void initScrollView(boolean isVertical) {
        ViewGroup scrollView = createScrollView(isVertical);
        contentLayout = new HookLinearLayout(getContext());
        contentLayout.setOrientation(isVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        scrollView.addView(contentLayout);
        // Goes through super.addView because this class's own addView would route the scroll view
        // into contentLayout.
        super.addView(scrollView);
    }

    private ViewGroup createScrollView(boolean isVertical) {
        return isVertical ? new NestedScrollView(getContext()) : new HorizontalScrollView(getContext());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Logs every touch event and then leaves handling to the default behaviour.
        Log.d(TAG, event.toString());
        return super.onTouchEvent(event);
    }

    @Override
    public int getWidgetWidth() {
        return width == 0 ? Utils.deviceWidth() : width;
    }

    @Override
    public int getWidgetHeight() {
        return height == 0 ? Utils.deviceHeight() : height;
    }

    @Override
    public void setWidgetWidth(int width) {
        this.width = width;
    }

    @Override
    public void setWidgetHeight(int height) {
        this.height = height;
    }

    @Override
    public String getWidgetId() {
        return widgetId;
    }
}
