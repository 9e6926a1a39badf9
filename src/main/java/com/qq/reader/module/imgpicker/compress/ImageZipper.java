/*
 * Holds the compression settings gathered by Builder and runs one image through ImageCompressor.
 * Builder.compress builds a fresh zipper for each call and compresses on the calling thread,
 * returning null for paths without a supported image extension. Worker tasks in this package use
 * the package-level handler and quality field directly and post numbered messages, which
 * handleMessage turns into CompressListener calls on the main thread. Output files go under
 * cachePath, or under the external cache's QQReader/img folder when none is set.
 */
package com.qq.reader.module.imgpicker.compress;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *  图片压缩
 *      压缩一张指定图片，支持按尺寸、按分辨率比例、按文件大小几种模式
 *      压缩过程通过{@link CompressListener}回调
 * </pre>
 */

public class ImageZipper implements Handler.Callback
{
    private List<String> sources;
    private String cachePath;
    private CompressListener listener;
    private int maxFileSize;
    private int maxWidth;
    private int maxHeight;
    /**
     * KB threshold above which a source is compressed rather than copied. A value of 0 or less
     * sends every file to compression.
     */
    int quality;
    private int mode;
    Handler handler;

    private ImageZipper(Builder builder)
    {
        this.sources = builder.sources;
        this.cachePath = builder.cachePath;
        this.listener = builder.listener;
        this.quality = builder.quality;
        this.maxFileSize = builder.maxFileSize;
        this.mode = builder.mode;
        this.maxWidth = builder.maxWidth;
        this.maxHeight = builder.maxHeight;
        // The handler runs on the main looper with this object as its callback, so listener calls
        // happen on the UI thread whichever thread posts the message.
        this.handler = new Handler(Looper.getMainLooper(), this);
    }

    public int getMaxHeight()
    {
        return maxHeight;
    }

    public int getMaxWidth()
    {
        return maxWidth;
    }

    public int getMaxFileSize()
    {
        return maxFileSize;
    }

    public int getMode()
    {
        return mode;
    }

    public static Builder newBuilder(Context context)
    {
        return new Builder(context);
    }

    /**
     * 生成压缩输出文件的路径
     *
     * @param context context
     */
    File createOutputFile(Context context, String ext)
    {
        // The default folder is resolved once and stored in cachePath, and later calls on this
        // zipper reuse it. An unavailable external cache raises an exception rather than returning
        // a file.
        if (TextUtils.isEmpty(cachePath))
        {
            File defaultDir = getDefaultCacheDir(context);
            if (defaultDir == null) throw new IllegalStateException("Default cache directory is unavailable");
            cachePath = defaultDir.getAbsolutePath();
        }
        // The name is milliseconds, then a random 0–999, then the extension, e.g.
        // "<dir>/<millis>42.png". Two calls in the same millisecond produce the same name only if
        // the random part also matches.
        String cacheBuilder = cachePath +
                "/" +
                System.currentTimeMillis() +
                ((int) (Math.random() * 1000)) + (TextUtils.isEmpty(ext) ? ".jpg" : ext);
        return new File(cacheBuilder);
    }

    private File getDefaultCacheDir(Context context)
    {
        return getExternalCacheSubdir(context, "QQReader/img");
    }

    private File getExternalCacheSubdir(Context context, String subdir)
    {
        File result = null;
        File external = context.getExternalCacheDir();
        if (external != null)
        {
            result = new File(external, subdir);
            // mkdirs returns false when the folder already exists, so the extra checks keep an
            // existing directory and reject only a failed create or a non-directory in the way.
            if (!result.mkdirs() && (!result.exists() || !result.isDirectory()))
            {
                // File wasn't able to be created.
                result = null;
            }
        }
        else if (Log.isLoggable("ImageZipper", Log.ERROR))
        {
            Log.e("ImageZipper", "default disk cache dir is null");
        }
        return result;
    }


    private CompressedImage compressFile(String source, Context context) throws Exception
    {
        ImageCompressor file = new ImageCompressor(source, createOutputFile(context, ImageFileUtils.getExtension(source)));
        // With the default quality of 100, a 150 KB .png goes through compress (mode 1 by
        // default), a 50 KB one goes through copyWithoutCompression, and a .bmp path returns null.
        return ImageFileUtils.isSupportedImage(source)
                ? ImageFileUtils.isFileLargerThan(quality, source)
                ? file.compress(this)
                : file.copyWithoutCompression(this)
                : null;
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        CompressListener listener = this.listener;
        if (listener != null)
        {
            // Codes: 0 success with msg.obj, 1 start, 2 error with the Throwable, 3 finish.
            // Unknown codes, or any message while no listener is set, are dropped.
            switch (msg.what)
            {
                case 0:
                    listener.onSuccess((File) msg.obj);
                    break;
                case 1:
                    listener.onStart();
                    break;
                case 2:
                    listener.onError((Throwable) msg.obj);
                    break;
                case 3:
                    listener.onFinish();
                    break;
                default:
                    break;
            }
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    public static class Builder
    {
        private Context context;
        private String cachePath;
        private CompressListener listener;
        private List<String> sources;
        /**
         * Defaults: files over 100 KB are compressed, the size limit is 2000 KB, and mode 1 sizes
         * by dimension.
         */
        private int quality = 100;
        private int maxFileSize = 2000;
        // 默认按尺寸压缩
        private int mode = 1;
        /**
         * These stay 0 unless set, and 0 means no width or height cap in the size-limited mode.
         */
        private int maxWidth;
        private int maxHeight;

        Builder(Context context)
        {
            this.context = context;
            this.sources = new ArrayList<>();
        }

        private ImageZipper build()
        {
            return new ImageZipper(this);
        }

        /**
         * 配置压缩之后的图片的存储目录,默认为外部缓存目录下的 QQReader/img
         *
         * @param cachePath 存储路径
         * @return Builder
         */
        public Builder setCachePath(String cachePath)
        {
            this.cachePath = cachePath;
            return this;
        }

        //设置最大文件大小
        public Builder setMaxFileSize(int maxFileSize)
        {
            this.maxFileSize = maxFileSize;
            return this;
        }

        //设置触发压缩的文件大小阈值，单位KB
        public Builder setQuality(int quality)
        {
            this.quality = quality;
            return this;
        }

        //设置压缩的模式
        public Builder setMode(int mode)
        {
            this.mode = mode;
            return this;
        }


        /**
         * Runs synchronously, so decoding and encoding happen on the caller's thread. The result
         * is null for unsupported extensions or for modes other than 1, 3 and 4.
         */
        public CompressedImage compress(String path) throws Exception
        {
            return build().compressFile(path, context);
        }

    }
}
