package com.qq.reader.readengine.kernel.epublib;

/**
 * Told whether an online EPUB book's file could be fetched.
 */
public interface MetaDownloadListener {
    void onMetaReady();

    void onMetaFailed();
}
