package format.epub.view;

/**
 * One element of a laid-out paragraph: a word (TextWord), an image, a style change, or one of
 * the shared marks below.
 */
public class ParagraphElement {
    /** A run of white space between words. */
    public static final ParagraphElement SPACE = new ParagraphElement();
    /** A forced line break (br). */
    public static final ParagraphElement LINE_BREAK = new ParagraphElement();
    /** The end of the innermost open block style. */
    public static final ParagraphElement STYLE_CLOSE = new ParagraphElement();

    @Override
    public String toString() {
        return this == SPACE ? " " : this == LINE_BREAK ? "\n" : "";
    }
}
