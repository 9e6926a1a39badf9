package format.epub.common.image;

import java.util.HashMap;

/**
 * The images of a book, by their path in the archive.
 */
public class ZLImageMap extends HashMap<String, ImageData> {
}
