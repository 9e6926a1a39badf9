package format.epub.view;

/**
 * A link: type 1 leads inside the book, 2 outside it; target is its href.
 */
public class HyperlinkInfo {
    public final int type;
    public final String target;

    public HyperlinkInfo(int type, String target) {
        this.type = type;
        this.target = target;
    }
}
