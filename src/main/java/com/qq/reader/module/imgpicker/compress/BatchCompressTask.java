/*
 * Compresses one image path on whichever thread runs it and reports to the zipper's main-thread
 * handler with message codes: 1 on start, 0 with the CompressedImage, 2 with the exception, and 3
 * once the shared counter reaches total.
 */
package com.qq.reader.module.imgpicker.compress;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

class BatchCompressTask implements Runnable
{
    Context context;
    String path;
    AtomicInteger counter;
    int total;
    ImageZipper zipper;

    @Override
    public void run()
    {
        try
        {
            zipper.handler.sendMessage(zipper.handler.obtainMessage(1));
            ImageCompressor creator = new
                    ImageCompressor(path, zipper.createOutputFile(context, ImageFileUtils.getExtension(path)));
            CompressedImage result =
                    ImageFileUtils.isFileLargerThan(zipper.quality, path) ? creator.compress(zipper)
                            : creator.copyWithoutCompression(zipper);
            zipper.handler.sendMessage(zipper.handler.obtainMessage(0, result));
            // Every task in a batch shares counter, so only the task whose increment equals total
            // sends the finish message. A task that throws never increments it.
            int index = counter.incrementAndGet();
            if (total == index)
            {
                zipper.handler.sendMessage(zipper.handler.obtainMessage(3));
            }
        } catch (Exception e)
        {
            zipper.handler.sendMessage(zipper.handler.obtainMessage(2, e));
        }
    }
}
