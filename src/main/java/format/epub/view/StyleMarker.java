package format.epub.view;

/**
 * Starts or ends an inline style of a kind (b, i, a, h1 ...) inside a paragraph.
 */
public class StyleMarker extends ParagraphElement {
    public final byte kind;
    public final boolean isStart;

    public StyleMarker(byte kind, boolean isStart) {
        this.kind = kind;
        this.isStart = isStart;
    }
}
