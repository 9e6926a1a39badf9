/*
 * Container widget that renders its "subviews" JSON array into child widgets through the injected
 * LNRenderer, and reports readiness upward only once every child has. Each child id is tracked in
 * widgetStatMap: a child's 31000 event marks it prepared and a child's 31001 event marks it
 * failed. When all tracked children are prepared, the frame posts its own 31000, and any child
 * failure is forwarded at once as the frame's own 31001. applyRenderer must run before a subviews
 * property is applied.
 */
package com.tencent.ads.legonative.widget;

import android.content.Context;
import android.view.View;

import com.qq.reader.statistics.hook.view.HookFrameLayout;
import com.tencent.ads.legonative.LNProperty;
import com.tencent.ads.legonative.LNRenderer;
import com.tencent.ads.legonative.LNWidget;
import com.tencent.ads.legonative.event.EventController;
import com.tencent.ads.legonative.event.EventMessage;
import com.tencent.ads.legonative.utils.Utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class LNFrameLayout extends HookFrameLayout implements LNWidget {
	private String widgetId;
    private LNRenderer renderer;
    // Sub-widget state: 0 = loading, 1 = prepared, -1 = failed
    private Map<String, Integer> widgetStatMap = new HashMap<String, Integer>();
    /**
     * Stays false until the whole subviews array has been rendered, so child events arriving
     * earlier cannot make the frame ready while children are still being added.
     */
    private boolean isSubWidgetsReady;
    private int height;
    private int width;
	
	public LNFrameLayout(Context context) {
		super(context);
		widgetId = Utils.makeWidgetId(this);
	}

    public void applyProperties(List<LNProperty> props) {
        for (LNProperty prop : props) {
            if ("padding".equals(prop.getName())) {
                int[] padding = prop.getValuePadding();
                // The order follows setPadding: left, top, right, bottom.
                setPadding(padding[0], padding[1], padding[2], padding[3]);
            } else if ("background".equals(prop.getName())) {
            	setBackgroundColor(prop.getValueColor());
            } else if ("subviews".equals(prop.getName())) {
                Object value = prop.getValue();
                if (value instanceof JSONArray) {
                    JSONArray array = (JSONArray) value;
                    for (int i = 0; i < array.length(); i++) {
                        // Null entries, or entries the renderer returns null for, are skipped, so
                        // they are never waited for.
                        LNWidget widget = renderer.renderWidget(array.optJSONObject(i), this);
                        if (widget != null) {
                            super.addView((View) widget);
                            widgetStatMap.put(widget.getWidgetId(), 0);
                        }
                    }
                    // If no child was tracked, the map is empty and the check below returns 1, so
                    // the frame reports ready immediately.
                    isSubWidgetsReady = true;
                    // Checked here as well as in onEvent, because child events that arrived while
                    // the array was still being rendered could not complete readiness on their
                    // own.
                    if (checkAllSubWidgetStat() == 1) {
                        EventController.find(this).postEvent(EventMessage.makeEvent(31000, this));
                    }
                }
            }
        }
    }

    public void applyRenderer(LNRenderer renderer) {
        this.renderer = renderer;
    }

    public boolean interceptProperty(String property) {
        return property.equals("subviews");
    }

    public int getWidgetWidth() {
		return width == 0 ? Utils.deviceWidth() : width;
	}

    public int getWidgetHeight() {
		return height == 0 ? Utils.deviceHeight() : height;
	}

	public void setWidgetWidth(int width) {
		this.width = width;
	}

	public void setWidgetHeight(int height) {
		this.height = height;
	}

    public String getWidgetId() {
		return widgetId;
	}

    @Override
    public boolean onEvent(EventMessage event) {
        if (event.getId() == 31000) {
            Object message = event.getMessage();
            if (message instanceof LNWidget) {
                LNWidget widget = (LNWidget) message;
                if (widgetStatMap.containsKey(widget.getWidgetId())) {
                    // Only ids recorded from this frame's own subviews are updated; events from
                    // other widgets are ignored.
                    widgetStatMap.put(widget.getWidgetId(), 1);
                    if (checkAllSubWidgetStat() == 1) {
                        EventController controller = EventController.find(this);
                        controller.postEvent(EventMessage.makeEvent(31000, this));
                    }
                }
            }
        } else if (event.getId() == 31001) {
            Object message = event.getMessage();
            if (message instanceof LNWidget) {
                LNWidget widget = (LNWidget) message;
                if (widgetStatMap.containsKey(widget.getWidgetId())) {
                    widgetStatMap.put(widget.getWidgetId(), -1);
                    // A failure is forwarded for each failing child, without waiting for the
                    // others.
                    EventController.find(this).postEvent(EventMessage.makeEvent(31001, this));
                }
            }
        }
        return false;
    }

    /**
     * Returns 0 while subviews are still pending, 0 or -1 at the first loading or failed entry it
     * meets, and 1 when all entries are prepared. HashMap iteration order is unspecified, so with
     * one child at 0 and another at -1, either value can come back.
     */
    private int checkAllSubWidgetStat() {
        if (isSubWidgetsReady) {
            Collection<Integer> values = widgetStatMap.values();
            for (Integer value : values) {
                if (value == 0) {
                    return 0;
                } else if (value == -1) {
                    return -1;
                }
            }
            return 1;
        }
        return 0;
    }

}
