/*
 * Stands for an image held as a slice of a resource. open() opens the resource from its start and
 * skips forward to offset. length is only reported through getLength, and open doesn't limit the
 * stream to it.
 */
package format.epub.common.image;

import format.epub.common.b.Resource;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image kept in a file or archive entry, from offset for length bytes.
 */
public class FileImage extends ImageStream {
    private final Resource file;
    private final int offset;
    private final int length;

    public FileImage(String mimeType, Resource file, int offset, int length) {
        super(mimeType);
        this.file = file;
        this.offset = offset;
        this.length = length;
    }

    public FileImage(String mimeType, Resource file) {
        // Covers the whole resource, with its size narrowed to int.
        this(mimeType, file, 0, (int) file.getSize());
    }

    public Resource getFile() {
        return file;
    }

    public int getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }

    public FileImage getStream() {
        return this;
    }

    @Override
    public InputStream open() throws IOException {
        InputStream stream = file.openStream();
        long skip = offset;
        // skip may pass fewer bytes than asked, so the loop repeats until offset is reached. A
        // result of 0 or less ends it, and the stream is returned wherever it stopped.
        while (skip > 0) {
            long n = stream.skip(skip);
            if (n <= 0) {
                break;
            }
            skip -= n;
        }
        return stream;
    }
}
