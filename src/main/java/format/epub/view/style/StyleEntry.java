package format.epub.view.style;

import format.epub.common.css.style.TextStyle;

/**
 * The declarations of an inline style kind.
 */
public class StyleEntry {
    /** Feature 11: the style raises its text (superscript). */
    public static final int VERTICAL_ALIGN = 11;

    public final TextStyle textStyle;

    public StyleEntry(TextStyle textStyle) {
        this.textStyle = textStyle;
    }

    public boolean hasValue(int feature) {
        return feature == VERTICAL_ALIGN && textStyle.get("vertical-align") != null;
    }
}
