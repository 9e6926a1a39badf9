package format.epub.common.css.style;

/**
 * The CSS declarations of an image: its size (width, height) besides the text ones.
 */
public class ImageStyle extends TextStyle {
    public String getWidth() {
        return get("width");
    }

    public String getHeight() {
        return get("height");
    }
}
