/*
 * Mutable record of a titled, levelled entry with start and end times; each new instance starts
 * unselected and enabled, and the constructor sets its visibility.
 */
package com.qq.reader.module.product;

public class ProductInfo {
    public String title;

    public long startTime;

    public long endTime;

    public int level;

    public boolean selected = false;

    public boolean enabled = true;

    public boolean visible;

    public ProductInfo(String title, long startTime, long endTime, int level,
                       boolean visible) {
        this.title = title;
        this.startTime = startTime;
        this.endTime = endTime;
        this.level = level;
        this.visible = visible;
    }

}
