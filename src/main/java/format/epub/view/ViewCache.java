package format.epub.view;

import java.util.HashMap;
import java.util.Map;

/**
 * Measured word widths by font and text, so a word is measured once per font.
 */
public class ViewCache {
    private static final Map<String, Float> widths = new HashMap<String, Float>();

    public static synchronized Float get(String key) {
        return widths.get(key);
    }

    public static synchronized void put(String key, float width) {
        if (widths.size() > 20000) {
            widths.clear();
        }
        widths.put(key, width);
    }

    public static synchronized void clear() {
        widths.clear();
    }
}
