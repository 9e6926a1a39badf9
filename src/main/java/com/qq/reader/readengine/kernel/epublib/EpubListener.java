package com.qq.reader.readengine.kernel.epublib;

/**
 * Told how getting an online EPUB book's file goes: started, done, failed or given up.
 */
public interface EpubListener {
    void onStart();

    void onFinish();

    void onError();

    void onCancel();
}
