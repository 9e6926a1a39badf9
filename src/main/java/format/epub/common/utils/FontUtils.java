/*
 * Scans the system font folder on the first call, or when rescan is asked, and caches the family
 * map. Later calls return that cached map. Slot index bit 1 means bold and bit 2 means italic.
 * resolveFamilyName normalizes CSS names to the same lower-case keys, and createTypeface loads a
 * chosen file.
 */
package format.epub.common.utils;

import android.graphics.Typeface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The font files on the device by family: each family has four slots (regular, bold, italic,
 * bold italic), named as in "Family-BoldItalic.ttf".
 */
public class FontUtils {
    private static final String[] FONT_DIRS = {"/system/fonts"};
    /**
     * Null until the first scan.
     */
    private static Map<String, File[]> fontFiles;

    public static synchronized Map<String, File[]> getFontFiles(boolean rescan) {
        if (fontFiles == null || rescan) {
            Map<String, File[]> map = new HashMap<String, File[]>();
            for (String dir : FONT_DIRS) {
                // listFiles gives null for a missing or unreadable folder; such a folder is
                // skipped.
                File[] files = new File(dir).listFiles();
                if (files == null) {
                    continue;
                }
                for (File file : files) {
                    String name = file.getName().toLowerCase();
                    if (!name.endsWith(".ttf") && !name.endsWith(".otf")) {
                        continue;
                    }
                    name = name.substring(0, name.length() - 4);
                    int dash = name.indexOf('-');
                    // 'Roboto-BoldItalic.ttf' gives family 'roboto' and style 'bolditalic', so
                    // slot 3. A name without a dash is regular.
                    String family = dash > 0 ? name.substring(0, dash) : name;
                    String style = dash > 0 ? name.substring(dash + 1) : "regular";
                    int slot = (style.contains("bold") ? 1 : 0) | (style.contains("italic") ? 2 : 0);
                    // Styles such as 'medium' or 'light' name no bold or italic, and are skipped
                    // so they can't take the regular slot.
                    if (slot == 0 && !style.equals("regular")) {
                        continue;
                    }
                    File[] slots = map.get(family);
                    if (slots == null) {
                        slots = new File[4];
                        map.put(family, slots);
                    }
                    // A later file for the same family and slot replaces the earlier one.
                    slots[slot] = file;
                }
            }
            fontFiles = map;
        }
        return fontFiles;
    }

    public static Typeface createTypeface(File file) {
        return Typeface.createFromFile(file);
    }

    /** The family name as the font map keys it: trimmed, unquoted, lower case. */
    public static String resolveFamilyName(String name) {
        // ' "Times New Roman" ' gives 'times new roman'.
        return name.trim().replace("\"", "").replace("'", "").toLowerCase();
    }
}
