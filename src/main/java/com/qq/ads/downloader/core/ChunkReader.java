/*
 * Declares a closeable reader with open, buffer-filling read, open-state and size queries.
 */
package com.qq.ads.downloader.core;

import java.io.Closeable;
import java.io.IOException;

interface ChunkReader extends Closeable {
  void open() throws PartitionHttpConnectException;

  int read(byte[] buffer, int offset, int length) throws IOException;

  boolean isOpen();

  long size();

  void close();
}
