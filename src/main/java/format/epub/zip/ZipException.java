package format.epub.zip;

import java.io.IOException;

/**
 * A zip archive that can't be read: a broken directory or an unsupported compression method.
 */
public class ZipException extends IOException {
    public ZipException(String message) {
        super(message);
    }
}
