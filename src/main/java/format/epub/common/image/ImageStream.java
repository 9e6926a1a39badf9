package format.epub.common.image;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image data that is read from a stream each time it is decoded.
 */
public abstract class ImageStream implements ImageData {
    private final String mimeType;

    protected ImageStream(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public abstract InputStream open() throws IOException;

    /** The stream, or null when it can't be opened. */
    public InputStream getInputStream() {
        try {
            return open();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
