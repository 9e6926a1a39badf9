package format.epub.common.text.model;

/**
 * What lengths are measured against: the reader's font size, the current font size and the
 * text area's size, in pixels.
 */
public class LayoutMetrics {
    public int defaultFontSize;
    public int fontSize;
    public int width;
    public int height;

    public LayoutMetrics(int defaultFontSize, int width, int height) {
        this.defaultFontSize = defaultFontSize;
        this.fontSize = defaultFontSize;
        this.width = width;
        this.height = height;
    }
}
