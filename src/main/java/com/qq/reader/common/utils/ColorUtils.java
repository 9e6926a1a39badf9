/*
 * Static color helpers: every alpha method forwards to withAlpha, and two small builders make a
 * rounded rectangle filled with a single color.
 */
package com.qq.reader.common.utils;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/**
 * 颜色：改透明度，画圆角纯色背景
 */
public class ColorUtils {

    /**
     * 把颜色的透明度换成 alpha（0 到 1）
     */
    public static int withAlpha(int color, float alpha) {
        // alpha is clamped to 0..1, then scaled and rounded: 0.5 gives round(127.5) = 128, -1
        // gives 0 and 2 gives 255. The color's own alpha is dropped.
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int applyAlpha(int color, float alpha) {
        return withAlpha(color, alpha);
    }

    public static int getAlphaColor(int color, float alpha) {
        return withAlpha(color, alpha);
    }

    public static int adjustAlpha(int color, float alpha) {
        return withAlpha(color, alpha);
    }

    /**
     * 圆角纯色背景
     */
    public static class GradientBuilder {

        /**
         * An unset radius is 0, which gives square corners.
         */
        private float cornerRadius;

        /**
         * An unset color is 0, which is fully transparent in ARGB.
         */
        private int color;

        public GradientBuilder setCornerRadius(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public GradientBuilder setColor(int color) {
            this.color = color;
            return this;
        }

        /**
         * Each build returns a new drawable, so views never share one.
         */
        public GradientDrawable build() {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(cornerRadius);
            drawable.setColor(color);
            return drawable;
        }
    }

    /**
     * Overrides only to return its own type, so chained calls keep the subtype.
     */
    public static class DrawableBuilder extends GradientBuilder {

        @Override
        public DrawableBuilder setCornerRadius(float cornerRadius) {
            super.setCornerRadius(cornerRadius);
            return this;
        }

        @Override
        public DrawableBuilder setColor(int color) {
            super.setColor(color);
            return this;
        }
    }
}
