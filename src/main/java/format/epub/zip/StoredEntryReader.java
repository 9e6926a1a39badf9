/*
 * Copies a stored entry's bytes straight out of the archive, bounded by its compressed size, which
 * for a stored entry is its length.
 */
package format.epub.zip;

import java.io.IOException;

/**
 * Reads an entry stored without compression (method 0).
 */
class StoredEntryReader extends EntryReader {
    private final ZipSource source;
    private int left;

    StoredEntryReader(ZipSource source, ZipEntryHeader header) {
        this.source = source;
        source.seek(header.dataOffset);
        this.left = header.compressedSize;
    }

    @Override
    public int readByte() throws IOException {
        // Once the count reaches zero, -1 is returned even though archive bytes follow.
        if (left <= 0) {
            return -1;
        }
        left--;
        return source.read();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (left <= 0) {
            return -1;
        }
        // The request is clamped to what is left so a read never runs into the next entry's
        // header.
        int count = source.read(buffer, offset, Math.min(length, left));
        if (count > 0) {
            left -= count;
        }
        return count;
    }

    @Override
    public int available() throws IOException {
        // Reports the exact number of entry bytes still unread.
        return left;
    }
}
