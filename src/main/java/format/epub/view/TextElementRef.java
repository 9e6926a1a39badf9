package format.epub.view;

import format.epub.common.text.model.TextStyleElement;

/**
 * Opens a block style (its CSS) in a paragraph; STYLE_CLOSE ends it.
 */
public class TextElementRef extends ParagraphElement {
    public final TextStyleElement model;

    public TextElementRef(TextStyleElement model) {
        this.model = model;
    }
}
