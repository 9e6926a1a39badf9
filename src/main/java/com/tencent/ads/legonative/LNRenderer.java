package com.tencent.ads.legonative;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.ads.legonative.event.EventController;
import com.tencent.ads.legonative.utils.Log;
import com.tencent.ads.legonative.utils.Utils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builds the widgets of a canvas from its description: {"type": "FrameLayout", "props": {...}}, the
 * type naming the widget class LN&lt;type&gt; of com.tencent.ads.legonative.widget. Each widget is
 * bound to the canvas's EventController, given the renderer (for its subviews), its size (the "width" and
 * "height" properties in dp, unless the widget takes them itself) and its properties.
 * An unknown type renders nothing.
 */
public class LNRenderer {
    private final Context context;
    private final EventController controller;
    private final boolean vertical;

    public LNRenderer(Context context, EventController controller, boolean vertical) {
        this.context = context;
        this.controller = controller;
        this.vertical = vertical;
    }

    public boolean isVertical() {
        return vertical;
    }

    public LNWidget renderWidget(JSONObject description, LNWidget parent) {
        if (description == null) {
            return null;
        }
        String type = description.optString("type");
        LNWidget widget;
        try {
            widget = (LNWidget) Class.forName("com.tencent.ads.legonative.widget.LN" + type)
                    .getConstructor(Context.class).newInstance(context);
        } catch (Throwable e) {
            Log.w("LNRenderer", "no widget for type " + type + ": " + e);
            return null;
        }
        controller.bind((View) widget);
        widget.applyRenderer(this);
        List<LNProperty> properties = new ArrayList<LNProperty>();
        JSONObject props = description.optJSONObject("props");
        if (props != null) {
            for (Iterator<String> keys = props.keys(); keys.hasNext(); ) {
                String key = keys.next();
                properties.add(new LNProperty(key, props.opt(key)));
            }
        }
        applySize(widget, properties);
        widget.applyProperties(properties);
        return widget;
    }

    /** A "width" or "height" (dp) that the widget leaves to the renderer sizes its view. */
    private static void applySize(LNWidget widget, List<LNProperty> properties) {
        int width = 0;
        int height = 0;
        for (LNProperty property : properties) {
            if (!widget.interceptProperty(property.getName())) {
                if ("width".equals(property.getName())) {
                    width = (int) Utils.dpToPx(property.getValueFloat());
                } else if ("height".equals(property.getName())) {
                    height = (int) Utils.dpToPx(property.getValueFloat());
                }
            }
        }
        if (width > 0 || height > 0) {
            widget.setWidgetWidth(width);
            widget.setWidgetHeight(height);
            ((View) widget).setLayoutParams(new ViewGroup.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT,
                    height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
