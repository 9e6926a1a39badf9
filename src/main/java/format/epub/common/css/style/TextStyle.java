package format.epub.common.css.style;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The CSS declarations that apply to an element: property name to value, later ones winning.
 */
public class TextStyle {
    private final Map<String, String> properties = new LinkedHashMap<String, String>();

    public void put(String property, String value) {
        properties.put(property, value);
    }

    public String get(String property) {
        return properties.get(property);
    }

    /** Adds the other style's declarations over these. */
    public void merge(TextStyle other) {
        if (other != null) {
            properties.putAll(other.properties);
        }
    }

    public boolean isEmpty() {
        return properties.isEmpty();
    }

    public void setFontFamily(String family) {
        put("font-family", family);
    }
}
