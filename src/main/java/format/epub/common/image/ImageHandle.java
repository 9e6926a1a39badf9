package format.epub.common.image;

/**
 * An image ready to be drawn.
 */
public interface ImageHandle extends ImageData {
}
