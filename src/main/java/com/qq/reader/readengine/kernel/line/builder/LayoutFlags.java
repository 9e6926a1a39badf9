/*
 * Records, over one provider pass, whether to realign and from which line.
 */
package com.qq.reader.readengine.kernel.line.builder;

public class LayoutFlags {
    private boolean refreshed;
    private int minIndex = -1;

    public boolean isRefreshed() {
        return refreshed;
    }

    public void setRefreshed(boolean refreshed) {
        this.refreshed = refreshed;
    }

    public int getMinIndex() {
        return minIndex;
    }

    public void updateMinIndex(int index) {
        // The first call sets the index; later calls only lower it. For example, 5, then 3, then 7
        // leaves 3.
        if (minIndex < 0 || index < minIndex) {
            minIndex = index;
        }
    }
}
