/*
 * Position listener that also exposes the left, top, right and bottom bounds of its content.
 */
package com.qq.reader.common.widget.magicindicator.buildins.commonnavigator.indicator;

public interface PositionData extends PositionListener {

    int getContentLeft();

    int getContentTop();

    int getContentRight();

    int getContentBottom();
}
