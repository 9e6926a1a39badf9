package format.epub.common.image;

/**
 * Something images come from: a named source or the image cache.
 */
public interface ImageSource {
}
