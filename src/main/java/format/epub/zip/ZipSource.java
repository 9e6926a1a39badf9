package format.epub.zip;

/**
 * The bytes of a whole zip archive, read from a position that moves as they are read.
 */
public class ZipSource {
    private final byte[] data;
    private int position;

    public ZipSource(byte[] data) {
        this.data = data;
    }

    public void seek(int position) {
        this.position = position;
    }

    /** The next byte, or -1 at the end of the archive. */
    public int read() {
        return position < data.length ? data[position++] & 0xFF : -1;
    }

    /** Up to length bytes, or -1 at the end of the archive. */
    public int read(byte[] buffer, int offset, int length) {
        int count = Math.min(length, data.length - position);
        if (count <= 0) {
            return length == 0 ? 0 : -1;
        }
        System.arraycopy(data, position, buffer, offset, count);
        position += count;
        return count;
    }
}
