package com.qq.reader.readengine.provider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens book files for the engine: encrypted ones through their decrypting stream.
 */
public interface BookStreamProvider {
    String getDrmKey();

    InputStream openStream(File file) throws IOException;
}
