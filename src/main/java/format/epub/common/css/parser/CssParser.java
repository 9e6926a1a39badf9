/*
 * Splits a style sheet into selector blocks and files each block's declarations under the last
 * simple selector of every selector in its list. parse strips comments, then walks the text one
 * block at a time, taking each block from a '{' to the first '}' after it. @-statements and
 * @-blocks are skipped, and the found rules build up in the rules map. parseDeclarations turns a
 * declaration list into a TextStyle; parse calls it, and style attributes can use it too.
 * parseLength reads a number and its unit suffix on its own.
 */
package format.epub.common.css.parser;

import format.epub.common.css.style.TextStyle;
import format.epub.common.text.model.LengthConverter;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads a CSS style sheet into declarations by selector (element, .class, element.class, #id;
 * comma-separated lists; the last simple selector of a descendant chain), and CSS lengths.
 */
public class CssParser {
    /** A text-shadow: blur radius, offsets and colour. */
    public static class TextShadow {
        public float radius;
        public float dx;
        public float dy;
        public int color;
    }

    private final Map<String, TextStyle> rules = new HashMap<String, TextStyle>();

    public Map<String, TextStyle> getRules() {
        return rules;
    }

    public void parse(String css) {
        // Comments go first, so braces or semicolons inside them can't split a block; (?s) lets
        // one comment span lines, and the lazy match stops at the first closing mark.
        css = css.replaceAll("(?s)/\\*.*?\\*/", "");
        int pos = 0;
        while (pos < css.length()) {
            int open = css.indexOf('{', pos);
            if (open < 0) {
                break;
            }
            int close = css.indexOf('}', open);
            if (close < 0) {
                break;
            }
            String selectors = css.substring(pos, open).trim();
            int semicolon = css.indexOf(';', pos);
            // In '@charset "x"; p {…}' the text before the brace starts with @ and holds a
            // semicolon, so only the statement is skipped; the next pass reads 'p'.
            if (selectors.startsWith("@") && semicolon >= 0 && semicolon < open) {
                // @charset, @import ...: a statement ending at its semicolon.
                pos = semicolon + 1;
                continue;
            }
            if (selectors.startsWith("@")) {
                // @media, @font-face ...: skip the whole block, nested braces included.
                int depth = 0;
                int i = open;
                for (; i < css.length(); i++) {
                    char c = css.charAt(i);
                    if (c == '{') depth++;
                    if (c == '}' && --depth == 0) break;
                }
                pos = i + 1;
                continue;
            }
            // Parsed once and merged into every selector of the comma list.
            TextStyle declarations = parseDeclarations(css.substring(open + 1, close));
            for (String selector : selectors.split(",")) {
                selector = selector.trim();
                // Keeps the text after the last space or '>': 'div > p.note' gives 'p.note', and
                // 'ul li' gives 'li'.
                int space = Math.max(selector.lastIndexOf(' '), selector.lastIndexOf('>'));
                selector = selector.substring(space + 1).trim().toLowerCase();
                // Skips empty selectors, such as the one after a trailing comma.
                if (selector.length() == 0) {
                    continue;
                }
                TextStyle style = rules.get(selector);
                if (style == null) {
                    style = new TextStyle();
                    rules.put(selector, style);
                }
                // A selector seen again merges over its earlier declarations, so later values win
                // for each property.
                style.merge(declarations);
            }
            pos = close + 1;
        }
    }

    /** "a: b; c: d" as declarations (also used for style attributes). */
    public static TextStyle parseDeclarations(String text) {
        TextStyle style = new TextStyle();
        for (String declaration : text.split(";")) {
            int colon = declaration.indexOf(':');
            // A declaration needs a name before its colon. Only the first colon splits it, so
            // 'url(a:b)' stays whole in the value.
            if (colon > 0) {
                String value = declaration.substring(colon + 1).replace("!important", "").trim();
                style.put(declaration.substring(0, colon).trim().toLowerCase(), value);
            }
        }
        return style;
    }

    /**
     * A CSS length into size[0] and unit[0] (em and ex in hundredths); false when it is no length.
     */
    public static boolean parseLength(String text, short[] size, byte[] unit) {
        text = text.trim().toLowerCase();
        int end = 0;
        // Takes the leading run of digits, '.', '-' and '+'. A text with no such run, such as
        // 'auto', throws instead.
        while (end < text.length() && ("0123456789.-+".indexOf(text.charAt(end)) >= 0)) {
            end++;
        }
        if (end == 0) {
            throw new NumberFormatException(text);
        }
        float value = Float.parseFloat(text.substring(0, end));
        String suffix = text.substring(end).trim();
        if (suffix.equals("em")) {
            // '1.5em' gives 150 with UNIT_EM_100; % and pt drop the fraction, so '12.7pt' gives
            // 12.
            size[0] = (short) (value * 100);
            unit[0] = LengthConverter.UNIT_EM_100;
        } else if (suffix.equals("ex")) {
            size[0] = (short) (value * 100);
            unit[0] = LengthConverter.UNIT_EX_100;
        } else if (suffix.equals("%")) {
            size[0] = (short) value;
            unit[0] = LengthConverter.UNIT_PERCENT;
        } else if (suffix.equals("pt")) {
            size[0] = (short) value;
            unit[0] = LengthConverter.UNIT_POINT;
        } else {
            // 'px', no suffix and any unknown suffix are all taken as pixels.
            size[0] = (short) value;
            unit[0] = LengthConverter.UNIT_PIXEL;
        }
        return true;
    }
}
