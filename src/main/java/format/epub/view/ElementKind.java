package format.epub.view;

/**
 * One element of a laid-out paragraph: a word (TextWord), an image, a style change, or one of
 * the shared marks below.
 */
public class ElementKind {
    /** A run of white space between words. */
    public static final ElementKind SPACE = new ElementKind();
    /** A forced line break (br). */
    public static final ElementKind LINE_BREAK = new ElementKind();
    /** The end of the innermost open block style. */
    public static final ElementKind STYLE_CLOSE = new ElementKind();

    @Override
    public String toString() {
        return this == SPACE ? " " : this == LINE_BREAK ? "\n" : "";
    }
}
