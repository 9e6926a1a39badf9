/*
 * Reads the whole archive into memory on first use. It then finds the end-of-central-directory
 * record and builds a map from name to header in directory order, and later calls reuse those
 * bytes. Each entry stream gets its own ZipSource over the shared array, so several streams keep
 * separate positions.
 */
package format.epub.zip;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A zip archive read whole from its stream source; its entries come from the central directory.
 */
public class ZipArchive {
    /** Opens the archive's bytes anew each time it is called. */
    public interface StreamSource {
        InputStream open() throws IOException;
    }

    private final StreamSource streamSource;
    private byte[] data;
    /**
     * Insertion order keeps getEntries in central-directory order.
     */
    private final Map<String, ZipEntryHeader> entries = new LinkedHashMap<String, ZipEntryHeader>();

    public ZipArchive(StreamSource streamSource) {
        this.streamSource = streamSource;
    }

    private synchronized void load() throws IOException {
        // synchronized with this check, so parsing runs once even when several threads ask first.
        if (data != null) {
            return;
        }
        InputStream stream = streamSource.open();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            // Copying stops at the first read that returns 0 or -1.
            for (int n; (n = stream.read(buffer, 0, buffer.length)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            stream.close();
        }
        byte[] bytes = out.toByteArray();
        // The end of central directory record: signature 0x06054b50, at most 64 KB of comment after.
        int end = -1;
        // Scans backwards from the last place a 22-byte record fits, no further than a 65535-byte
        // comment allows, e.g. a 1000-byte file is checked at 978 first.
        for (int i = bytes.length - 22; i >= 0 && i >= bytes.length - 22 - 65535; i--) {
            if (readInt(bytes, i) == 0x06054b50) {
                end = i;
                break;
            }
        }
        if (end < 0) {
            throw new ZipException("No central directory");
        }
        // Takes the total entry count from offset 10 of the record and the directory's start from
        // offset 16.
        int count = readShort(bytes, end + 10);
        int pos = readInt(bytes, end + 16);
        for (int i = 0; i < count; i++) {
            // Each central header is at least 46 bytes and must carry its signature, or parsing
            // stops with an error.
            if (pos + 46 > bytes.length || readInt(bytes, pos) != 0x02014b50) {
                throw new ZipException("Broken central directory");
            }
            ZipEntryHeader header = new ZipEntryHeader();
            header.method = readShort(bytes, pos + 10);
            header.compressedSize = readInt(bytes, pos + 20);
            header.uncompressedSize = readInt(bytes, pos + 24);
            int nameLength = readShort(bytes, pos + 28);
            int extraLength = readShort(bytes, pos + 30);
            int commentLength = readShort(bytes, pos + 32);
            int local = readInt(bytes, pos + 42);
            header.fileName = new String(bytes, pos + 46, nameLength, "UTF-8");
            // The data starts after the 30-byte local header plus that header's own name and extra
            // lengths, which may differ from the central ones, e.g. local 100, name 9, extra 0
            // gives 139.
            header.dataOffset = local + 30 + readShort(bytes, local + 26) + readShort(bytes, local + 28);
            entries.put(header.fileName, header);
            pos += 46 + nameLength + extraLength + commentLength;
        }
        data = bytes;
    }

    private static int readShort(byte[] b, int i) {
        // Values are little-endian, low byte first.
        return (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8;
    }

    private static int readInt(byte[] b, int i) {
        return readShort(b, i) | readShort(b, i + 2) << 16;
    }

    public Collection<ZipEntryHeader> getEntries() throws IOException {
        load();
        return entries.values();
    }

    public long getEntrySize(String name) throws IOException {
        return header(name).uncompressedSize;
    }

    private ZipEntryHeader header(String name) throws IOException {
        load();
        ZipEntryHeader header = entries.get(name);
        if (header == null) {
            throw new ZipException("No entry " + name);
        }
        return header;
    }

    /** A stream of the entry's uncompressed bytes; closing it hands its reader back. */
    public InputStream getEntryStream(String name) throws IOException {
        ZipEntryHeader header = header(name);
        // A fresh ZipSource per stream gives it its own read position.
        final EntryReader reader = EntryReader.open(new ZipSource(data), header);
        return new InputStream() {
            @Override
            public int read() throws IOException {
                return reader.readByte();
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return reader.read(b, off, len);
            }

            @Override
            public void close() {
                EntryReader.recycle(reader);
            }
        };
    }
}
