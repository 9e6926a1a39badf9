/*
 * A request may first answer from the disk cache on the calling thread. Unless that cached page is
 * still fresh, it then runs on a pool of two threads. There a new page is built through
 * NativePageFactory, its data task fetches the text and the page parses it. A good server answer
 * is written back to the cache before the handler hears of it. The cache directory is fixed by the
 * first call given a context; until then every cache read and write is skipped. One load may thus
 * bring two messages, a cached page and then a server one.
 */
package com.qq.reader.module.bookstore.qnative;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePage;
import com.qq.reader.module.bookstore.qnative.storage.task.BaseNativeDataTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads native pages off the main thread and answers on the caller's handler: 500000 with a page
 * read from the cache, 500001 with a page from the server, 500004 with the page that failed.
 * Each answer carries a new page built from the same arguments, which the caller merges into the
 * page it shows.
 */
public class NativePageLoader {

    public static final int MSG_LOAD_CACHE_SUCCESS = 500000;
    public static final int MSG_LOAD_SERVER_SUCCESS = 500001;
    public static final int MSG_LOAD_FAILED = 500004;

    private static NativePageLoader sInstance;

    /**
     * At most two loads run at once; further ones wait in the queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private File cacheDir;

    public static synchronized NativePageLoader getInstance() {
        if (sInstance == null) {
            sInstance = new NativePageLoader();
        }
        return sInstance;
    }

    /**
     * With loadCache and a cached, still valid answer, the page comes from the cache at once and
     * true is returned; otherwise it is asked from the server and false is returned.
     */
    /** loadPage, as the find page's fragment names it */
    public boolean loadData(Context context, BaseNativePage page, Handler handler, boolean loadCache) {
        return loadPage(context, page, handler, loadCache);
    }

    /**
     * loadPage, telling the page why it is loaded (loadType) first.
     */
    public boolean loadPage(Context context, BaseNativePage page, Handler handler, boolean loadCache, int loadType) {
        page.setLoadType(loadType);
        return loadPage(context, page, handler, loadCache);
    }

    public boolean loadPage(Context context, final BaseNativePage page, final Handler handler, final boolean loadCache) {
        // Set only once; contexts given to later calls are ignored.
        if (cacheDir == null && context != null) {
            cacheDir = new File(context.getApplicationContext().getCacheDir(), "nativepage");
        }
        // Read on the caller's thread, so the cached message is sent before this method returns.
        if (loadCache && page.isCacheEnabled()) {
            BaseNativePage cached = readCache(page);
            if (cached != null) {
                send(handler, MSG_LOAD_CACHE_SUCCESS, cached);
                // A stale cached page has already been sent; the server load below still runs and
                // sends a second page.
                if (!cached.needsRefresh()) {
                    return true;
                }
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The page on screen is left alone; this copy is the one that gets parsed and
                // sent.
                final BaseNativePage loaded = newPage(page);
                loaded.createDataTask().start(loadCache, new BaseNativeDataTask.ResultListener() {
                    @Override
                    public void onDataLoaded(String text, boolean fromCache) {
                        try {
                            JSONObject json = new JSONObject(text);
                            // A refused answer takes the same path as a parse error: it ends in
                            // MSG_LOAD_FAILED, and nothing is cached.
                            if (!loaded.acceptsResponse(json)) {
                                throw new Exception("answer refused: " + text);
                            }
                            loaded.loadFromJson(json, fromCache);
                        } catch (Exception e) {
                            onDataFailed(e);
                            return;
                        }
                        // Only server answers that parsed and were accepted are cached, never
                        // those of a load-more page, and the write happens before the handler is
                        // told.
                        if (!fromCache && page.isCacheEnabled() && !isLoadMore(page)) {
                            writeCache(loaded.getCacheKey(), text);
                        }
                        send(handler, fromCache ? MSG_LOAD_CACHE_SUCCESS : MSG_LOAD_SERVER_SUCCESS, loaded);
                    }

                    @Override
                    public void onDataFailed(Exception e) {
                        e.printStackTrace();
                        // Pages of type NativePage are given the error text before the failed page
                        // is sent.
                        if (loaded instanceof NativePage) {
                            ((NativePage) loaded).onError(e.getMessage());
                        }
                        send(handler, MSG_LOAD_FAILED, loaded);
                    }
                });
            }
        });
        // Also false when a stale cached page was already sent above.
        return false;
    }

    private static boolean isLoadMore(BaseNativePage page) {
        return page instanceof NativePage && ((NativePage) page).isLoadMorePage();
    }

    private static BaseNativePage newPage(BaseNativePage page) {
        BaseNativePage copy = NativePageFactory.getInstance().createPage(page.getArguments(), page.getListener());
        // When the factory can't build a page from the arguments, the original page itself is
        // loaded and sent.
        return copy != null ? copy : page;
    }

    private static void send(Handler handler, int what, BaseNativePage page) {
        // A null handler drops the answer, but the load and any cache write still happen.
        if (handler != null) {
            Message msg = handler.obtainMessage(what, page);
            handler.sendMessage(msg);
        }
    }

    private BaseNativePage readCache(BaseNativePage page) {
        String key = page.getCacheKey();
        InputStream in = getCache(key);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            BaseNativePage cached = newPage(page);
            // Cache files hold UTF-8 text, as writeCache stores them; any read or parse error
            // yields null, so a bad entry falls through to the server load.
            cached.loadFromJson(new JSONObject(new String(out.toByteArray(), "UTF-8")), true);
            return cached;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed whether or not parsing succeeded.
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }

    public File getCacheFile(String key) {
        if (cacheDir == null || key == null) {
            return null;
        }
        // The file name is the key's hashCode in hex; for example, key "a", with hash 97, becomes
        // file 61.
        return new File(cacheDir, Integer.toHexString(key.hashCode()));
    }

    /**
     * The cached answer for the key, or null.
     */
    public InputStream getCache(String key) {
        File f = getCacheFile(key);
        if (f == null || !f.exists()) {
            return null;
        }
        try {
            return new FileInputStream(f);
        } catch (Exception e) {
            return null;
        }
    }

    public void saveCache(String key, InputStream in, Object unused) {
        File f = getCacheFile(key);
        if (f == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            // Creates the nativepage directory on the first write. An exception mid-copy is
            // printed, and the file keeps the bytes written so far.
            f.getParentFile().mkdirs();
            out = new FileOutputStream(f);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Stores the text as UTF-8, the form readCache decodes.
     */
    private void writeCache(String key, String text) {
        try {
            saveCache(key, new java.io.ByteArrayInputStream(text.getBytes("UTF-8")), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
