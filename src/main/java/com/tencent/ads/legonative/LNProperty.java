package com.tencent.ads.legonative;

import android.graphics.Color;

import org.json.JSONArray;

/** A property of a widget's description: its name and value, read as the widget needs it. */
public class LNProperty {
    private final String name;
    private final Object value;

    public LNProperty(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public String getValueString() {
        return value == null ? null : String.valueOf(value);
    }

    public int getValueInt() {
        return value instanceof Number ? ((Number) value).intValue() : (int) getValueFloat();
    }

    public float getValueFloat() {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        try {
            return Float.parseFloat(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean getValueBoolean() {
        return value instanceof Boolean ? (Boolean) value : "true".equals(String.valueOf(value));
    }

    /** A colour written "#RRGGBB" or "#AARRGGBB"; -1 (unset) for anything else. */
    public int getValueColor() {
        try {
            return Color.parseColor(String.valueOf(value));
        } catch (Exception e) {
            return -1;
        }
    }

    /** Padding as left, top, right, bottom: from an array of four, or one number for all. */
    public int[] getValuePadding() {
        int[] padding = new int[4];
        if (value instanceof JSONArray) {
            for (int i = 0; i < 4; i++) {
                padding[i] = ((JSONArray) value).optInt(i);
            }
        } else {
            java.util.Arrays.fill(padding, getValueInt());
        }
        return padding;
    }
}
