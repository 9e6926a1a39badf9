/*
 * Holds the anchor a badge attaches to and its offset from that point, and exposes both only
 * through getters.
 */
package com.qq.reader.common.widget.magicindicator.buildins.commonnavigator.titles.badge;

/**
 * 角标配置
 */
public class BadgeConfig {

    /**
     * 角标挂载在哪里
     */
    private BadgeAnchor anchor;

    /**
     * 角标挂载点距离的偏移
     */
    private int offset;

    /**
     * 角标的挂载点
     */
    public BadgeAnchor getAnchor() {
        return anchor;
    }

    /**
     * 角标挂载点距离的偏移
     */
    public int getOffset() {
        return offset;
    }
}
