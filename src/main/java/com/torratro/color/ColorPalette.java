package com.torratro.color;

import com.torratro.entity.ColorInfo;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The colours a barrage may be sent in, in the order they are offered; the last two are for VIP
 * readers.
 */
public class ColorPalette {
    private static final Map<String, ColorInfo> COLORS = new LinkedHashMap<String, ColorInfo>();

    static {
        String[] plain = {"#FFFFFF", "#FF4C4C", "#FFB42D", "#4CD964"};
        String[] vip = {"#35B3FF", "#B469FF"};
        for (String c : plain) {
            COLORS.put(c, new ColorInfo(c, false));
        }
        for (String c : vip) {
            COLORS.put(c, new ColorInfo(c, true));
        }
    }

    public static Collection<String> getColors() {
        return COLORS.keySet();
    }

    /**
     * The colour's entry; a colour not offered is a plain one.
     */
    public static ColorInfo getColorInfo(String color) {
        ColorInfo info = COLORS.get(color);
        return info != null ? info : new ColorInfo(color, false);
    }
}
