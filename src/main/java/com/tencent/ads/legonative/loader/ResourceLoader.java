/*
 * Downloads images and videos for canvas widgets, starting one thread for each URL not already
 * being fetched. The waiting map, locked on itself, holds the listeners waiting on each URL: the
 * first request starts the fetch and later ones join its set. When the fetch ends, the main thread
 * takes the set out of the map and gives each listener the result or the error.
 */
package com.tencent.ads.legonative.loader;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.adcore.utility.AdCoreUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Fetches the pictures and videos of a canvas in the background and hands each to the widgets that asked for
 * it, on the main thread; a widget that aborts is not told.
 */
public class ResourceLoader {
    public interface LoadListener {
        void onLoadStart(String url);

        void onLoadFinish(String url, Object result);

        void onLoadFailed(String url, String error);
    }

    private static final ResourceLoader INSTANCE = new ResourceLoader();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * A URL has an entry here only while its fetch runs.
     */
    private final Map<String, Set<LoadListener>> waiting = new HashMap<String, Set<LoadListener>>();

    public static ResourceLoader getInstance() {
        return INSTANCE;
    }

    public void loadImage(String url, LoadListener listener) {
        load(url, listener, false);
    }

    /** Fetches a video into the cache; its listeners get the File. */
    public void loadVideo(String url, LoadListener listener) {
        load(url, listener, true);
    }

    private void load(final String url, LoadListener listener, final boolean video) {
        // An empty or null URL fails at once on the caller's thread, without onLoadStart.
        if (TextUtils.isEmpty(url)) {
            listener.onLoadFailed(url, "no url");
            return;
        }
        // onLoadStart runs on the caller's thread, even when the listener joins a fetch already
        // running.
        listener.onLoadStart(url);
        boolean first;
        synchronized (waiting) {
            Set<LoadListener> listeners = waiting.get(url);
            first = listeners == null;
            if (first) {
                listeners = new HashSet<LoadListener>();
                waiting.put(url, listeners);
            }
            // The listeners are a set, so a listener that asks twice for the same URL gets one
            // callback.
            listeners.add(listener);
        }
        // Later callers share the running fetch, e.g. three images with one URL cause one
        // download.
        if (!first) {
            return;
        }
        new Thread("ln-loader") {
            @Override
            public void run() {
                Object result = null;
                String error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // HttpURLConnection throws here on an error status, and that exception becomes
                    // the error text below.
                    InputStream in = connection.getInputStream();
                    try {
                        result = video ? save(in, url) : BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    // Only a bitmap that fails to decode gives null here, since save returns a
                    // file or throws.
                    if (result == null) {
                        error = "not an image";
                    }
                } catch (Exception e) {
                    error = String.valueOf(e);
                }
                final Object loaded = result;
                final String failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        Set<LoadListener> listeners;
                        synchronized (waiting) {
                            // The set is removed before the callbacks, so a listener that loads
                            // the same URL again starts a fresh fetch.
                            listeners = waiting.remove(url);
                        }
                        if (listeners == null) {
                            return;
                        }
                        // A listener aborted before this point is no longer in the set and hears
                        // nothing.
                        for (LoadListener l : listeners) {
                            if (failure == null) {
                                l.onLoadFinish(url, loaded);
                            } else {
                                l.onLoadFailed(url, failure);
                            }
                        }
                    }
                });
            }
        }.start();
    }

    /** Keeps a fetched video in the ad cache, named by its URL's md5. */
    private static File save(InputStream in, String url) throws IOException {
        File dir = new File(AdCoreUtils.CONTEXT.getCacheDir(), "ln_video");
        dir.mkdirs();
        // The same URL gives the same name, so a later fetch overwrites the earlier file.
        File file = new File(dir, AdCoreUtils.toMd5(url));
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
        return file;
    }

    public void abortLoad(String url, LoadListener listener) {
        synchronized (waiting) {
            // Does nothing for a null URL or for one no longer waiting.
            Set<LoadListener> listeners = url == null ? null : waiting.get(url);
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
    }
}
