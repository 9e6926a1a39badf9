package format.epub.view;

/**
 * A style start that carries data: the hyperlink it opens.
 */
public class LinkedStyleMarker extends StyleMarker {
    public final StyleData data;

    public LinkedStyleMarker(byte kind, StyleData data) {
        super(kind, true);
        this.data = data;
    }
}
