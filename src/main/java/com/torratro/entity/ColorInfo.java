package com.torratro.entity;

/**
 * A barrage colour ("#RRGGBB") and whether only VIP readers may send in it.
 */
public class ColorInfo {
    public String color;
    public boolean vip;

    public ColorInfo(String color) {
        this.color = color;
    }

    public ColorInfo(String color, boolean vip) {
        this.color = color;
        this.vip = vip;
    }

    public void copyFrom(ColorInfo other) {
        this.color = other.color;
        this.vip = other.vip;
    }
}
