package format.epub.common.text.model;

/**
 * An element written into a paragraph besides text: an image (IMAGE, by its id in the image
 * map, with the size its CSS asks for), a forced line break (LINE_BREAK) or a block style (a
 * TextStyleElement).
 */
public class TextElement extends AttributeBase {
    public static final short IMAGE = 1;
    public static final short BLOCK_STYLE = 2;
    public static final short LINE_BREAK = 3;

    public final String id;
    public String width;
    public String height;

    public TextElement(short code, String id) {
        super(code);
        this.id = id;
    }
}
