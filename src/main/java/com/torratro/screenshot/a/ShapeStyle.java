/*
 * Holds a shape's drawing attributes (label, font name, tag, stroke and fill colors, and the fill
 * flag) and compares two styles by those values.
 */
package com.torratro.screenshot.a;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

public class ShapeStyle {
	public String label = "";

    private static Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

    public String fontName = "";

    public String tag = "";

    /**
     * The color string is parsed as #AARRGGBB, so the default stroke is opaque black and the
     * default fill below is opaque white.
     */
    public int strokeColor = Color.parseColor("#ff000000");

    public boolean filled = false;

    public int fillColor = Color.parseColor("#ffffffff");

    public ShapeStyle() {

    }

    /**
     * Not so deep equals method, for a simple check on the style object
     *
     * @param otherObject The object to compare.
     *
     * @return true if equals
     */
    @Override
    public boolean equals(Object otherObject) {
        if (this == otherObject) {
            return true;
        } else if (otherObject == null || !(otherObject instanceof ShapeStyle)) {
            return false;
        } else {
            ShapeStyle ss = (ShapeStyle) otherObject;

            // Font name and tag are compared null-safely, with two nulls counting as equal, while
            // label is compared by calling its own equals; because the type check uses instanceof,
            // a subclass with the same values also counts as equal.
            if (
                    label.equals(ss.label) &&
                    ((fontName == null && ss.fontName == null) || fontName != null && fontName.equals(ss.fontName)) &&
                    ((tag == null && ss.tag == null) || tag != null && tag.equals(ss.tag)) &&
                    strokeColor == ss.strokeColor &&
                    filled == ss.filled &&
                    fillColor == ss.fillColor
                    ) {
                return true;
            }

            return false;
        }
    }
}
