/*
 * Opens a reader for a zip entry based on its compression method. Method 0 gets a new
 * StoredEntryReader. Method 8 reuses a pooled Deflator reset to the new entry, or creates one when
 * the pool is empty. Any other method throws ZipException. recycle puts Deflators back into the
 * shared queue and drops other readers. available returns -1 unless a subclass overrides it.
 */
package format.epub.zip;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

public abstract class EntryReader {
    private static Queue<Deflator> pool = new LinkedList<>();
    protected EntryReader() {}

    static void recycle(EntryReader reader) {
        if (reader instanceof Deflator) {
            // The pool is shared across threads, so each add and poll holds its monitor.
            synchronized (pool) {
                pool.add((Deflator)reader);
            }
        }
    }

    public static EntryReader open(ZipSource source, ZipEntryHeader header) throws IOException {
        switch (header.method) {
            case 0:
                return new StoredEntryReader(source, header);
            case 8:
                synchronized (pool) {
                    if (!pool.isEmpty()) {
                        Deflator deflator = pool.poll();
                        deflator.reset(source, header);
                        return deflator;
                    }
                }
                return new Deflator(source, header);
            default:
                throw new ZipException("Unsupported method of compression");
        }
    }

    public abstract int readByte() throws IOException;
    public abstract int read(byte[] buffer, int offset, int length) throws IOException;

    public int available() throws IOException {
        return -1;
    }
}
