/*
 * Inflates a raw deflate stream, since the Inflater is built with nowrap true and expects no zlib
 * header. It feeds the stream from the archive bytes at most 4096 at a time and never past the
 * entry's compressed size. reset rebinds the same object to another entry and clears the
 * inflater's state.
 */
package format.epub.zip;

import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads an entry compressed with deflate (method 8) through the JDK's Inflater.
 */
class Deflator extends EntryReader {
    private final Inflater inflater = new Inflater(true);
    private final byte[] input = new byte[4096];
    private final byte[] single = new byte[1];
    private ZipSource source;
    /**
     * Counts compressed bytes not yet fed; -1 means the padding byte has already been given.
     */
    private int left;

    Deflator(ZipSource source, ZipEntryHeader header) {
        reset(source, header);
    }

    void reset(ZipSource source, ZipEntryHeader header) {
        this.source = source;
        source.seek(header.dataOffset);
        this.left = header.compressedSize;
        inflater.reset();
    }

    @Override
    public int readByte() throws IOException {
        // Masking keeps a byte in 0 to 255 so it can't be mistaken for the end value -1.
        return read(single, 0, 1) == 1 ? single[0] & 0xFF : -1;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        try {
            while (true) {
                int count = inflater.inflate(buffer, offset, length);
                // A zero-length request returns 0 at once instead of trying to feed input.
                if (count > 0 || length == 0) {
                    return count;
                }
                // A stream that wants a preset dictionary is treated as ended, because none is
                // ever supplied.
                if (inflater.finished() || inflater.needsDictionary()) {
                    return -1;
                }
                // The inflater wants more input; an extra zero byte ends a stream cut short.
                int n = left > 0 ? source.read(input, 0, Math.min(input.length, left)) : -1;
                if (n <= 0) {
                    // The padding byte is sent once; if the inflater still wants input after that,
                    // reading ends instead of looping forever.
                    if (left < 0) {
                        return -1;
                    }
                    input[0] = 0;
                    n = 1;
                    left = -1;
                } else {
                    left -= n;
                }
                inflater.setInput(input, 0, n);
            }
        } catch (DataFormatException e) {
            // Corrupt data surfaces as a ZipException, which callers can catch as an IOException.
            throw new ZipException(e.getMessage());
        }
    }
}
