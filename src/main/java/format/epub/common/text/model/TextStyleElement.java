package format.epub.common.text.model;

import format.epub.common.css.style.TextStyle;

/**
 * A block of the book's XHTML (a p, div, h1 ... element) with the CSS declarations that apply to
 * it, opened at the start of each of its paragraphs. level is its depth among open blocks.
 */
public class TextStyleElement extends TextElement {
    public final TextStyle style;
    private final int level;
    private final boolean continued;
    private boolean ended;

    /**
     * continued: the block began in an earlier paragraph (its top margin is spent).
     */
    public TextStyleElement(TextStyle style, int level, boolean continued) {
        super(BLOCK_STYLE, null);
        this.style = style;
        this.level = level;
        this.continued = continued;
    }

    public boolean isContinued() {
        return continued;
    }

    /** The block ends in this paragraph (its bottom margin follows it). */
    public boolean isEnded() {
        return ended;
    }

    public void setEnded(boolean ended) {
        this.ended = ended;
    }

    public int getLevel() {
        return level;
    }

    /** 0 none, 1 left, 2 right (CSS float). */
    public byte getFloatType() {
        String value = style.get("float");
        return "left".equals(value) ? (byte) 1 : "right".equals(value) ? (byte) 2 : (byte) 0;
    }

    /** 0 none, 1 left, 2 right, 3 both (CSS clear). */
    public byte getClearType() {
        String value = style.get("clear");
        return "left".equals(value) ? (byte) 1 : "right".equals(value) ? (byte) 2 : "both".equals(value) ? (byte) 3 : (byte) 0;
    }

    /** 1 for an absolutely placed block. */
    public int getPositionType() {
        return "absolute".equals(style.get("position")) ? 1 : 0;
    }
}
