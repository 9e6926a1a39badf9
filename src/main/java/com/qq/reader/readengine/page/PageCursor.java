/*
 * Holds one int position; PageCache keeps one per page slot.
 */
package com.qq.reader.readengine.page;

public class PageCursor {
    private int position;

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
