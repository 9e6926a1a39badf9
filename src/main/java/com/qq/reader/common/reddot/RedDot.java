package com.qq.reader.common.reddot;

/**
 * A red dot that the server or the app puts on an entrance (a feed tab, a find-page entrance, the
 * first feed visit): it shows from startTime until endTime (0: no end) until the user clicks it.
 * extra is a free mark that the owner keeps with the dot ("noticed" for a reported feed tab dot).
 */
public class RedDot {
    private final String id;
    private final long startTime;
    private final long endTime;
    private boolean clicked;
    private int type;
    private String extra;

    public RedDot(String id, long startTime, long endTime, int clicked, int type, String extra) {
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.clicked = clicked != 0;
        this.type = type;
        this.extra = extra;
    }

    public String getId() {
        return id;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public int getType() {
        return type;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /** Shown now: not clicked, and now within its time. */
    public boolean isVisible() {
        long now = System.currentTimeMillis();
        return !clicked && now >= startTime && (endTime <= 0 || now < endTime);
    }

    @Override
    public String toString() {
        return "RedDot[" + id + ", " + startTime + "-" + endTime + ", clicked=" + clicked + ", " + extra + "]";
    }
}
