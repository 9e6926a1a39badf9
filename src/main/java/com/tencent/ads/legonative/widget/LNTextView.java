/*
 * Displays text configured by properties: text, gravity, colour and pixel size. An empty text, a
 * colour string that fails to parse, or a size of zero or less leaves the current value. Attaching
 * to a window posts event 31000 with the view itself. For a page widget inside LNPageView, that
 * attach is what marks the page as loaded.
 */
package com.tencent.ads.legonative.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;

import com.qq.reader.statistics.hook.view.HookTextView;
import com.tencent.ads.legonative.LNProperty;
import com.tencent.ads.legonative.LNRenderer;
import com.tencent.ads.legonative.LNWidget;
import com.tencent.ads.legonative.event.EventController;
import com.tencent.ads.legonative.event.EventMessage;
import com.tencent.ads.legonative.utils.Utils;

import java.util.Iterator;
import java.util.List;

/**
 * 文本 TextView
 */
public class LNTextView extends HookTextView implements LNWidget {

    private String widgetId;
    private int width;
    private int height;

    public LNTextView(Context context) {
        super(context);

        widgetId = Utils.makeWidgetId(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        //post event
        EventController.find(this).postEvent(EventMessage.makeEvent(31000, this));
    }

    @Override
    public void applyProperties(List<LNProperty> properties) {
        LNProperty property;
        for (Iterator<LNProperty> iterator = properties.iterator(); iterator.hasNext(); ) {
            property = iterator.next();
            if ("text".equals(property.getName())) {
                String text = property.getValueString();
                // Null or empty text leaves any existing text unchanged.
                if (!TextUtils.isEmpty(text)) {
                    setText(text);
                }
            } else if ("align".equals(property.getName())) {
                // The integer is passed straight through as Android Gravity flags.
                setGravity(property.getValueInt());
            } else if ("textColor".equals(property.getName())) {
                // A value that reads as no colour leaves the current one. Opaque white (0xFFFFFFFF,
                // which is -1 as an int, the same as getValueColor's unset) is applied like any other.
                try {
                    // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB", and throws
                    // on anything else; the empty catch keeps the current colour.
                    setTextColor(Color.parseColor(property.getValueString()));
                } catch (Exception e) {
                }
            } else if ("textSize".equals(property.getName())) {
                int textSize = property.getValueInt();
                if (textSize > 0) {
                    // The size is taken as raw pixels, not scaled by the user's font setting.
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
            }
        }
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
