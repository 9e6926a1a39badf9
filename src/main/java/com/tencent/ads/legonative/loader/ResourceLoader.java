package com.tencent.ads.legonative.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Fetches the pictures of a canvas in the background and hands each to the widgets that asked for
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
    private final Map<String, Set<LoadListener>> waiting = new HashMap<String, Set<LoadListener>>();

    public static ResourceLoader getInstance() {
        return INSTANCE;
    }

    public void loadImage(final String url, LoadListener listener) {
        if (TextUtils.isEmpty(url)) {
            listener.onLoadFailed(url, "no url");
            return;
        }
        listener.onLoadStart(url);
        boolean first;
        synchronized (waiting) {
            Set<LoadListener> listeners = waiting.get(url);
            first = listeners == null;
            if (first) {
                listeners = new HashSet<LoadListener>();
                waiting.put(url, listeners);
            }
            listeners.add(listener);
        }
        if (!first) {
            return;
        }
        new Thread("ln-loader") {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = connection.getInputStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    if (bitmap == null) {
                        error = "not an image";
                    }
                } catch (Exception e) {
                    error = String.valueOf(e);
                }
                final Bitmap result = bitmap;
                final String failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        Set<LoadListener> listeners;
                        synchronized (waiting) {
                            listeners = waiting.remove(url);
                        }
                        if (listeners == null) {
                            return;
                        }
                        for (LoadListener l : listeners) {
                            if (failure == null) {
                                l.onLoadFinish(url, result);
                            } else {
                                l.onLoadFailed(url, failure);
                            }
                        }
                    }
                });
            }
        }.start();
    }

    public void abortLoad(String url, LoadListener listener) {
        synchronized (waiting) {
            Set<LoadListener> listeners = url == null ? null : waiting.get(url);
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
    }
}
