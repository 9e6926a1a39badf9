package com.tencent.ads.legonative.event;

import android.view.View;
import android.view.ViewParent;

import com.tencent.ads.legonative.LNWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * The events of one canvas: each posted event goes to every widget of the canvas, then to the
 * canvas's listener. A widget finds its canvas's controller through itself or its parents.
 */
public class EventController {
    /** The canvas that hears the events its widgets don't keep for themselves. */
    public interface Listener {
        void onEvent(EventMessage event);
    }

    private static final int TAG_KEY = com.qq.reader.R.id.ln_event_controller;
    private static final EventController NONE = new EventController(null);

    private final List<LNWidget> widgets = new ArrayList<LNWidget>();
    private final Listener listener;

    public EventController(Listener listener) {
        this.listener = listener;
    }

    /** Makes view one of this canvas's widgets. */
    public void bind(View view) {
        view.setTag(TAG_KEY, this);
        if (view instanceof LNWidget) {
            widgets.add((LNWidget) view);
        }
    }

    /** The controller of view's canvas; one that drops its events when view is on none. */
    public static EventController find(View view) {
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            Object tag = ((View) v).getTag(TAG_KEY);
            if (tag instanceof EventController) {
                return (EventController) tag;
            }
            ViewParent parent = ((View) v).getParent();
            if (parent == null) {
                break;
            }
        }
        return NONE;
    }

    public void postEvent(EventMessage event) {
        boolean kept = false;
        for (LNWidget widget : new ArrayList<LNWidget>(widgets)) {
            kept |= widget.onEvent(event);
        }
        if (!kept && listener != null) {
            listener.onEvent(event);
        }
    }
}
