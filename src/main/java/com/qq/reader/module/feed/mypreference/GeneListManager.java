/*
 * Keeps one copy of the gene-list JSON in a disk cache and refreshes it from the server.
 * requestGeneList reads the cached copy's version and sends it with a query task. On a successful
 * reply it either keeps the cache, when the server reports the same version, or overwrites the
 * cache and has TagManager reload its tags, and then reports true or false to the callback. The
 * disk store is opened lazily by the first read or write and is shared through the single
 * instance. getCachedContent therefore returns whatever the last successful refresh stored, or
 * null before one.
 */
package com.qq.reader.module.feed.mypreference;

import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.core.config.ImageLoaderConfig;
import com.qq.reader.common.imageloader.cache.disk.DiskCacheStore;
import com.qq.reader.common.imageloader.cache.disk.impl.DiskCacheFactory;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.QueryReadGeneListTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONObject;

public class GeneListManager {
    /**
     * Null until openCache succeeds; the read and write paths both retry the open while it is
     * still null, so a failed open is tried again on the next access.
     */
    private DiskCacheStore cache;

    private static GeneListManager instance;

    private GeneListManager() {
    }

    public static interface ResultCallback {
        public void onResult(boolean result);
    }

    /**
     * Builds the store under the shared image-loader cache directory with the 10 MB CACHE_MAX_SIZE
     * limit; an IOException is printed and leaves cache null instead of propagating.
     */
    private void openCache() {
        File file = new File(ImageLoaderConfig.cacheDir);
        try {
            cache = DiskCacheFactory.create(
                    ReaderApplication.getApplicationImp(), DiskCacheFactory.createFileNameGenerator(),
                    CACHE_MAX_SIZE, 0, file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the whole entry under cacheKey decoded as UTF-8, or null when the store can't be
     * opened, no entry exists or reading throws.
     */
    private String readCache() {
        String result = null;
        try {
            if (cache == null) {
                openCache();
            }
            if (cache != null) {
                File cf = cache.get(cacheKey);
                if (cf != null && cf.exists()) {
                    FileInputStream inputStream = new FileInputStream(cf);
                    byte[] buffer = new byte[inputStream.available()];
                    inputStream.read(buffer);
                    result = org.apache.http.util.EncodingUtils.getString(buffer,
                            "UTF-8");
                    inputStream.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Lazily creates the shared instance with double-checked locking on the class object.
     */
    public static GeneListManager getInstance() {
        if (instance == null) {
            synchronized (GeneListManager.class) {
                if (instance == null) {
                    instance = new GeneListManager();
                }
            }
        }
        return instance;
    }

    public void requestGeneList(final ResultCallback callback) {
        // Read once before the request, so the version sent with the task and the one compared in
        // the reply are the same value; it is "0" when nothing is cached, so any reply carrying
        // another version leads to a write.
        final String localVersion = getLocalVersion();
        QueryReadGeneListTask task = new QueryReadGeneListTask(
                new ReaderTaskCallback() {
                    @Override
                    public void onConnectionRecieveData(
                            ReaderProtocolTask readerTask, String result,
                            long start) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // Missing fields default to code -1, which counts as failure, and to
                            // version "-1".
                            int code = json.optInt("code", -1);
                            String version = json.optString("version", "-1");
                            if (code != 0) {
                                if (callback != null) {
                                    callback.onResult(false);
                                }
                            } else {
                                // A matching version means the cached list is current, so nothing
                                // is rewritten, but the call still reports success.
                                if (localVersion.equals(version)) {
                                    if (callback != null) {
                                        callback.onResult(true);
                                    }
                                } else {
                                    // The cache has to be written before reloadTags, because
                                    // reloadTags rebuilds TagManager.allTags from
                                    // getCachedContent.
                                    writeCache(result);
                                    TagManager.reloadTags();
                                    if (callback != null) {
                                        callback.onResult(true);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A reply that isn't JSON, or any exception from writing or reloading,
                            // reports false.
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }
                    }

                    @Override
                    public void onConnectionError(
                            ReaderProtocolTask readerTask, Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                }, localVersion);
        // Runs asynchronously; the result arrives later through the task callback, not before this
        // method returns.
        TaskScheduler.getInstance().execute(task);
    }

    /**
     * Parses the cached JSON for its version field; an empty cache, a missing field or unparsable
     * text all yield "0".
     */
    private String getLocalVersion() {
        String result = readCache();
        String version = "0";
        if (!TextUtils.isEmpty(result)) {
            JSONObject json;
            try {
                json = new JSONObject(result);
                version = json.optString("version", "0");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    private static final long CACHE_MAX_SIZE = 1024 * 1024 * 10;

    /**
     * Fixed key used by every cache read and write in this class.
     */
    static String cacheKey = "genelist";

    public String getCachedContent() {
        return readCache();
    }

    /**
     * Stores the raw reply text, including code and version, so getLocalVersion can read the
     * version back from it later.
     */
    private void writeCache(String result) {
        ByteArrayInputStream binaryInputStream = new ByteArrayInputStream(
                result.getBytes());
        try {
            if (cache == null) {
                openCache();
            }
            if (cache != null) {
                cache.save(cacheKey, binaryInputStream, null);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
