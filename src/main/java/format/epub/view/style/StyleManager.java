package format.epub.view.style;

import format.epub.common.css.parser.CssParser;
import format.epub.common.css.style.TextStyle;
import format.epub.options.StringOption;

import java.util.HashMap;
import java.util.Map;

/**
 * The styles that hold without a style sheet: the base style and the inline style kinds by the
 * control byte the XHTML reader writes for each tag.
 */
public class StyleManager {
    public static final byte BOLD = 1;
    public static final byte ITALIC = 2;
    /** Hyperlinks, by the control byte of their kind: '#' inside the book, '%' outside it. */
    public static final byte INTERNAL_HYPERLINK = '#';
    public static final byte EXTERNAL_HYPERLINK = '%';
    public static final byte SUP = 4;
    public static final byte SUB = 5;
    public static final byte UNDERLINE = 6;
    public static final byte CODE = 7;

    private static StyleManager instance;
    private final Map<Byte, StyleEntry> entries = new HashMap<Byte, StyleEntry>();
    private final BaseStyle baseStyle = new BaseStyle();

    /** The base style: the font family the book's text starts in. */
    public static class BaseStyle {
        public final StringOption fontFamily = new StringOption("Style", "Base:fontFamily", "sans-serif");
    }

    public static synchronized StyleManager getInstance() {
        if (instance == null) {
            instance = new StyleManager();
        }
        return instance;
    }

    private StyleManager() {
        put(BOLD, "font-weight: bold");
        put(ITALIC, "font-style: italic");
        put(INTERNAL_HYPERLINK, "color: #2a5db0; text-decoration: underline");
        put(EXTERNAL_HYPERLINK, "color: #2a5db0; text-decoration: underline");
        put(SUP, "font-size: 0.7em; vertical-align: super");
        put(SUB, "font-size: 0.7em; vertical-align: sub");
        put(UNDERLINE, "text-decoration: underline");
        put(CODE, "font-family: monospace");
    }

    private void put(byte kind, String declarations) {
        entries.put(kind, new StyleEntry(CssParser.parseDeclarations(declarations)));
    }

    /** The entry of a kind, or null for a kind with no style. */
    public StyleEntry getEntry(byte kind) {
        return entries.get(kind);
    }

    public BaseStyle getBaseStyle() {
        return baseStyle;
    }

    public static synchronized void release() {
        instance = null;
    }
}
