package format.epub.common.image;

/**
 * An image of the book as the text model keeps it: decoded (a CachedBitmap) or still a stream.
 */
public interface ImageData {
}
