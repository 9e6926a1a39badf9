package com.tencent.ads.legonative.event;

/**
 * An event of a canvas: 31000 a widget is ready, 31001 it failed (the widget as message), 20010 a
 * click that opens a URL (the URL as message); 20001/20002 the canvas's screen pauses/resumes, 10005
 * the network's type; 30001..30006 the page scroll view's scrolling, page, end, page load and touch,
 * 30010..30014 a video's init, play, pause, end and position (its VideoInfo). Other values ride
 * along by name.
 */
public class EventMessage {
    private final int id;
    private final Object message;
    private final java.util.Map<String, Object> others = new java.util.HashMap<String, Object>();

    private EventMessage(int id, Object message) {
        this.id = id;
        this.message = message;
    }

    public static EventMessage makeEvent(int id) {
        return new EventMessage(id, null);
    }

    public static EventMessage makeEvent(int id, Object message) {
        return new EventMessage(id, message);
    }

    public int getId() {
        return id;
    }

    public Object getMessage() {
        return message;
    }

    public void setOtherMessage(String name, Object value) {
        others.put(name, value);
    }

    public Object getOtherMessage(String name) {
        return others.get(name);
    }
}
