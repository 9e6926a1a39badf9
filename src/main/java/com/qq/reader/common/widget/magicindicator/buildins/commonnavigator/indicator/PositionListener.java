/*
 * Callbacks for a paging indicator: two report how far an index is leaving or entering, as a
 * percent with a direction flag, and two report pixel offsets.
 */
package com.qq.reader.common.widget.magicindicator.buildins.commonnavigator.indicator;

public interface PositionListener {

    void leavePercent(int index, int positionOffset, float enterPercent, boolean leftToRight);

    void leavePosition(int index, int positionOffsetPixels);

    void enterPercent(int index, int positionOffset, float enterPercent, boolean leftToRight);

    void enterPosition(int index, int positionOffsetPixels);
}
