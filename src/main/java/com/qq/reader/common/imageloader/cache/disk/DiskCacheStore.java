package com.qq.reader.common.imageloader.cache.disk;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files kept on disk under a key: save writes the stream's bytes, get gives the file (null when
 * the key has none).
 */
public interface DiskCacheStore {

    /** listener: told of the progress, may be null */
    boolean save(String key, InputStream in, Object listener) throws IOException;

    File get(String key);
}
