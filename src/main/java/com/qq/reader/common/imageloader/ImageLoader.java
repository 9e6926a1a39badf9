/*
 * Loads images through Glide for views, custom targets, listeners, files and blocking bitmap
 * calls. Every drawable load goes through request, which adds a cache signature and turns the
 * ImageOptions into placeholder, error, size, crop, transformation, animation and disk-cache
 * settings. All instances share the static version map that clearCache advances, so once a URL is
 * cleared, every later load of it uses a new cache key. The loadBitmap variants block the calling
 * thread and turn any failure into null.
 */
package com.qq.reader.common.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.qq.reader.common.monitor.debug.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 图片加载入口，基于 Glide：按 ImageOptions 给出的占位图、失败图、尺寸、变换和缓存策略加载。
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";

    /**
     * Counts how many times clearCache was called for each URL, shared by all instances; it is
     * read and written only while synchronized on the map, because loads and clears may run on
     * different threads.
     */
    private static final Map<String, Integer> CACHE_VERSIONS = new HashMap<String, Integer>();

    private final Context context;

    private final RequestManager requestManager;

    private ImageLoader(Context context, RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
    }

    /**
     * A new loader on each call; Glide.with ties its requests to the given context.
     */
    public static ImageLoader getInstance(Context context) {
        return new ImageLoader(context, Glide.with(context));
    }

    public static ImageLoader getInstance(Fragment fragment) {
        // The context kept here is the fragment's activity, while the requests follow the
        // fragment.
        return new ImageLoader(fragment.getActivity(), Glide.with(fragment));
    }

    public Context getContext() {
        return context;
    }

    public RequestManager getLoader() {
        return requestManager;
    }

    public void displayImage(String url, ImageView view) {
        displayImage(url, view, (ImageOptions) null);
    }

    public void displayImage(String url, ImageView view, int placeholderId) {
        displayImage(url, view, new ImageOptions.Builder().setPlaceholderId(placeholderId).build());
    }

    public void displayImage(String url, ImageView view, ImageOptions options) {
        displayImage(url, view, options, null);
    }

    public void displayImage(String url, ImageView view, RequestListener<String, GlideDrawable> listener) {
        displayImage(url, view, null, listener);
    }

    public void displayImage(String url, ImageView view, ImageOptions options,
                             RequestListener<String, GlideDrawable> listener) {
        // A null view is dropped quietly and no request starts.
        if (view == null) {
            return;
        }
        DrawableRequestBuilder<String> request = request(url, options);
        if (listener != null) {
            request = request.listener(listener);
        }
        request.into(view);
    }

    /**
     * 取图交给 target，由它决定怎样显示
     */
    public void displayImage(String url, Target<GlideDrawable> target) {
        request(url, null).into(target);
    }

    public void displayImage(String url, Target<GlideDrawable> target, ImageOptions options) {
        request(url, options).into(target);
    }

    /**
     * 只取图，不显示：结果交给 listener
     */
    public void loadDrawable(String url, RequestListener<String, GlideDrawable> listener) {
        // SIZE_ORIGINAL in both directions loads at the image's own size; the result only reaches
        // the listener.
        request(url, null).listener(listener).into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
    }

    public void loadWithListener(String url, RequestListener<String, GlideDrawable> listener) {
        loadDrawable(url, listener);
    }

    /**
     * 下载原图到磁盘缓存，结果是缓存文件
     */
    public void loadFile(String url, SimpleTarget<File> target) {
        // Skips decoding, so the image passes through no ImageOptions or signature; the target
        // gets the file in Glide's disk cache.
        requestManager.load(url).downloadOnly(target);
    }

    /**
     * 同步取位图，不能在主线程调用；超时或失败返回 null
     */
    public Bitmap loadBitmap(String url, int timeoutMillis) {
        // The timeout is taken in milliseconds and the default disk-cache strategy is used.
        return loadBitmap(url, timeoutMillis, TimeUnit.MILLISECONDS, ImageOptions.defaultCacheStrategy);
    }

    public Bitmap loadBitmap(String url, long timeout, TimeUnit unit, DiskCacheStrategy strategy) {
        try {
            // get blocks until the bitmap arrives or the timeout runs out; a timeout, an
            // interruption and a load failure all end up in the catch and give null.
            return requestManager.load(url).asBitmap().diskCacheStrategy(strategy)
                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get(timeout, unit);
        } catch (Exception e) {
            Logger.w(TAG, "loadBitmap " + url + " failed: " + e);
            return null;
        }
    }

    public Bitmap loadBitmap(String url, DiskCacheStrategy strategy, int width, int height) {
        try {
            return requestManager.load(url).asBitmap().diskCacheStrategy(strategy)
                    .into(width, height).get();
        } catch (Exception e) {
            Logger.w(TAG, "loadBitmap " + url + " failed: " + e);
            return null;
        }
    }

    public Bitmap loadBitmap(String url, long timeout, TimeUnit unit, DiskCacheStrategy strategy,
                             Transformation<Bitmap> transformation, int width, int height) {
        try {
            return requestManager.load(url).asBitmap().diskCacheStrategy(strategy).transform(transformation)
                    .into(width, height).get(timeout, unit);
        } catch (Exception e) {
            Logger.w(TAG, "loadBitmap " + url + " failed: " + e);
            return null;
        }
    }

    /**
     * 这个地址的图换了：以后按新的缓存键重新取
     */
    public static void clearCache(String url) {
        synchronized (CACHE_VERSIONS) {
            Integer version = CACHE_VERSIONS.get(url);
            // The first clear of a URL stores 1, the next 2, and so on. request turns the number
            // into a signature, so after a clear, images cached under the old key are no longer
            // matched.
            CACHE_VERSIONS.put(url, version == null ? 1 : version + 1);
        }
    }

    private DrawableRequestBuilder<String> request(String url, ImageOptions options) {
        DrawableRequestBuilder<String> request = requestManager.load(url);
        synchronized (CACHE_VERSIONS) {
            Integer version = CACHE_VERSIONS.get(url);
            // URLs never cleared get no signature and keep Glide's default cache key.
            if (version != null) {
                request = request.signature(new StringSignature(String.valueOf(version)));
            }
        }
        // Without options the only setting applied is the default disk-cache strategy: no
        // placeholder, no error image, no resize, and Glide's default animation.
        if (options == null) {
            return request.diskCacheStrategy(ImageOptions.defaultCacheStrategy);
        }
        // A resource id wins over a drawable; 0 means no id, and the same holds for the error
        // image below.
        if (options.getPlaceholderId() != 0) {
            request = request.placeholder(options.getPlaceholderId());
        } else if (options.getPlaceholderDrawable() != null) {
            request = request.placeholder(options.getPlaceholderDrawable());
        }
        if (options.getErrorId() != 0) {
            request = request.error(options.getErrorId());
        } else if (options.getErrorDrawable() != null) {
            request = request.error(options.getErrorDrawable());
        }
        // A fixed size applies only when both sides are non-zero.
        if (options.getWidth() != 0 && options.getHeight() != 0) {
            request = request.override(options.getWidth(), options.getHeight());
        }
        // CENTER_CROP is the only scale type the request uses; any other leaves the crop to the
        // view.
        if (options.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
            request = request.centerCrop();
        }
        if (options.getTransformation() != null) {
            request = request.bitmapTransform(options.getTransformation());
        }
        // Options choose between a cross fade and no animation.
        request = options.isCrossFade() ? request.crossFade() : request.dontAnimate();
        return request.diskCacheStrategy(options.getCacheStrategy());
    }
}
