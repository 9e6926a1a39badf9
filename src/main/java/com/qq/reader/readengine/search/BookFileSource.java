/*
 * Reads a text book's file through a RandomAccessFile for the search: readByte streams forward
 * through an 8192-byte buffer, while the snippet methods seek straight to single bytes with
 * byteAt. Those seeks do not upset the forward reading, because readByte seeks again whenever it
 * refills. toLineStart and toLineEnd find the line around a hit on whole characters, and readText
 * decodes it and sets mark.
 */
package com.qq.reader.readengine.search;

import com.qq.reader.readengine.fileparse.FileParser;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

/**
 * The bytes of a text book's file, read forward for the search, with the line around a hit
 * (at most WINDOW bytes on each side) decoded for its snippet.
 */
public class BookFileSource extends ByteSource {
    private static final int WINDOW = 90;
    private RandomAccessFile raf;
    private long position;

    public BookFileSource(FileParser file, String encoding) throws IOException {
        super(file, encoding);
        raf = new RandomAccessFile(file.getBookModel().getBookPath(), "r");
        bufferSize = 8192;
        buffer = new byte[bufferSize];
    }

    @Override
    public long getLength2() {
        try {
            return raf.length();
        } catch (IOException e) {
            return super.getLength2();
        }
    }

    @Override
    public byte readByte() throws IOException {
        // Refills when position leaves the buffered range from offset up to offset + count: with
        // offset 0 and count 8192, position 8192 loads the next block starting at 8192.
        if (position < offset || position >= offset + count) {
            offset = position;
            raf.seek(offset);
            // read returns -1 at end of file; clamping it to 0 turns that into the exception
            // below.
            count = Math.max(0, raf.read(buffer, 0, bufferSize));
            if (count == 0) {
                throw new IOException("end of file");
            }
        }
        return buffer[(int) (position++ - offset)];
    }

    private byte byteAt(long p) throws IOException {
        raf.seek(p);
        // At end of file read gives -1, which as a byte is 0xFF and never matches '\n'.
        return (byte) raf.read();
    }

    /** Moves a place back onto the start of the character it falls in. */
    private long align(long p) throws IOException {
        if (encoding.startsWith("UTF-16")) {
            return p - (p % 2);
        }
        if (encoding.equals("UTF-8")) {
            // UTF-8 continuation bytes have the form 10xxxxxx; stepping back over them lands on
            // the character's lead byte.
            while (p > 0 && (byteAt(p) & 0xC0) == 0x80) {
                p--;
            }
        }
        return p;
    }

    /** Whether the '\n' byte at i is a line break, not a byte of another UTF-16 character. */
    private boolean isLineBreak(long i) throws IOException {
        if (!encoding.startsWith("UTF-16")) {
            return true;
        }
        long c = align(i);
        // In UTF-16 a 0x0A byte can be half of another character, so the aligned two-byte unit is
        // decoded and compared with a newline.
        return new String(new byte[]{byteAt(c), byteAt(c + 1)}, encoding).equals("\n");
    }

    @Override
    public long toLineStart(long p) {
        try {
            // Looks back at most WINDOW bytes: for p of 100 it checks bytes 99 down to 11, since
            // the loop stops above start.
            long start = Math.max(0, p - WINDOW);
            for (long i = p - 1; i > start; i--) {
                if (byteAt(i) == '\n' && isLineBreak(i)) {
                    return align(i) + (encoding.startsWith("UTF-16") ? 2 : 1);
                }
            }
            return align(start);
        } catch (IOException e) {
            return p;
        }
    }

    @Override
    public long toLineEnd(long p) {
        try {
            long end = Math.min(getLength2(), p + WINDOW);
            for (long i = p; i < end; i++) {
                if (byteAt(i) == '\n' && isLineBreak(i)) {
                    return align(i);
                }
            }
            return align(end);
        } catch (IOException e) {
            return p;
        }
    }

    /** The text from start to end; mark becomes the number of characters before q. */
    @Override
    public String readText(long start, long end, long q) {
        try {
            byte[] bytes = new byte[(int) Math.max(0, end - start)];
            raf.seek(start);
            raf.readFully(bytes);
            String text = new String(bytes, encoding);
            // mark counts characters, not bytes: in UTF-8, "ab" followed by a three-byte character
            // with q - start of 5 gives mark 3.
            mark = new String(bytes, 0, (int) Math.max(0, Math.min(bytes.length, q - start)), encoding).length();
            return text;
        } catch (UnsupportedEncodingException e) {
            return "";
        } catch (IOException e) {
            return "";
        }
    }

    @Override
    public long getPosition() {
        return position;
    }

    protected void setPosition(long position) {
        this.position = position;
    }

    @Override
    public void close() {
        try {
            raf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
