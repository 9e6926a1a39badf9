package format.epub.common.text.model.elements;

import format.epub.common.css.style.TextStyle;
import format.epub.common.text.model.TextStyleElement;

/**
 * The block style that opens a paragraph (as against a style inside it).
 */
public class ParagraphStyleElement extends TextStyleElement {
    public ParagraphStyleElement(TextStyle style, int level, boolean continued) {
        super(style, level, continued);
    }
}
