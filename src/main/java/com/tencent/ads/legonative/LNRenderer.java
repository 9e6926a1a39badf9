package com.tencent.ads.legonative;

import android.content.Context;
import android.view.View;

import com.tencent.ads.legonative.event.EventController;
import com.tencent.ads.legonative.utils.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builds the widgets of a canvas from its description: {"type": "FrameLayout", "props": {...}}, the
 * type naming the widget class LN&lt;type&gt; of com.tencent.ads.legonative.widget. Each widget is
 * bound to the canvas's EventController, given the renderer (for its subviews) and its properties.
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
        widget.applyProperties(properties);
        return widget;
    }
}
