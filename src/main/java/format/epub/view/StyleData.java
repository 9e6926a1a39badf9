package format.epub.view;

/**
 * Data a style carries: the hyperlink of an a element.
 */
public class StyleData {
    public final HyperlinkInfo hyperlink;

    public StyleData(HyperlinkInfo hyperlink) {
        this.hyperlink = hyperlink;
    }
}
