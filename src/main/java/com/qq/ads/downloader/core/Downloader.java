/*
 * Contract shared by DownloadJob and its delegate: start, pause, report file, code, message.
 */
package com.qq.ads.downloader.core;

import java.io.File;

public interface Downloader {
  void start();
  File getFile();

  String getMessage();

  int getCode();

  void pause();
}
