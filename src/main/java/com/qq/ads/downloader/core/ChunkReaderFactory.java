/*
 * Creates a ChunkReader for a URL, start offset and length.
 */
package com.qq.ads.downloader.core;

public interface ChunkReaderFactory {
    ChunkReader create(String url, long start, long length);
}
