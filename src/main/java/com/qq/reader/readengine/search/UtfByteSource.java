package com.qq.reader.readengine.search;

import com.qq.reader.readengine.fileparse.FileParser;

import java.io.IOException;

/**
 * A UTF-16 book that begins with its byte order mark: read past the mark.
 */
public class UtfByteSource extends BookFileSource {
    public UtfByteSource(FileParser file, String encoding) throws IOException {
        super(file, encoding);
        setPosition(2);
    }
}
