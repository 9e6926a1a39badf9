package com.tencent.ads.legonative;

import com.tencent.ads.legonative.event.EventMessage;

import java.util.List;

/**
 * A widget of a LegoNative canvas: a view that LNRenderer builds from a description and fills with
 * its properties; it hears the canvas's events (EventController).
 */
public interface LNWidget {
    void applyProperties(List<LNProperty> properties);

    void applyRenderer(LNRenderer renderer);

    /** True for a property the widget builds itself from the description (subviews). */
    boolean interceptProperty(String property);

    int getWidgetWidth();

    int getWidgetHeight();

    void setWidgetWidth(int width);

    void setWidgetHeight(int height);

    String getWidgetId();

    boolean onEvent(EventMessage event);
}
