/*
 * Abstract base for reading a book's bytes one at a time while tracking the byte position, finding
 * line starts and ends, and cutting text between offsets; subclasses use the package-private
 * fields.
 */
package com.qq.reader.readengine.search;

import com.qq.reader.readengine.fileparse.FileParser;

import java.io.IOException;

public abstract class ByteSource {
    FileParser file;

    int bufferSize;

    long offset;

    int count = 0;

    byte[] buffer;

    String encoding;

    /**
     * Stays -1 until a subclass sets it; SearchManager reads it through getMark.
     */
    int mark = -1;

    public ByteSource(FileParser pfile, String pencoding) {
        file = pfile;
        encoding = pencoding;
    }

    public long getLength2() {
        return file.getBookModel().getLength();
    }

    public int getMark() {
        return mark;
    }

    public abstract byte readByte() throws IOException;

    public abstract long toLineStart(long p);

    public abstract String readText(long start, long end, long q);

    public abstract long toLineEnd(long p);

    public abstract long getPosition();

    public abstract void close();
}
