package com.qq.reader.module.imgpicker.compress;

import java.io.File;

/**
 * ImageZipper's callbacks, delivered on the main thread: start, each compressed file, an error,
 * and the end once every source is done.
 */
public interface CompressListener
{
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);

    void onFinish();
}
