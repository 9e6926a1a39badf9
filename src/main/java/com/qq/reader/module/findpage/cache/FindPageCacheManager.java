/*
 * Keeps strings on disk under keys for the current account, in a DiskCacheStore rooted at
 * AppConfig.topDataDir. getInstance builds one shared instance lazily. save writes a value's bytes
 * under a key and load reads that file back as UTF-8. If creating the store fails, each later save
 * or load calls init again. reset drops the shared instance, so the next getInstance builds a new
 * one.
 */
package com.qq.reader.module.findpage.cache;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.account.AccountBase;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.imageloader.cache.disk.DiskCacheStore;
import com.qq.reader.common.imageloader.cache.disk.impl.DiskCacheFactory;
import com.qq.reader.module.bookstore.qnative.NativePageLoader;
import com.qq.reader.module.sns.fansclub.cache.DiskCache;

import org.apache.http.util.EncodingUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FindPageCacheManager extends AccountBase {
    private static FindPageCacheManager instance = null;

    /**
     * Null while creating the store keeps failing. Every access path calls init again before using
     * it.
     */
    private DiskCacheStore cache;

    private FindPageCacheManager() {
        init();
    }
    /**
     * Double-checked creation: the outer test avoids the lock once an instance exists, and the
     * inner test stops two threads that both saw null from each building one.
     */
    public static FindPageCacheManager getInstance() {
        if(instance == null) {
            synchronized (DiskCache.class) {
                if(instance == null)
                    instance = new FindPageCacheManager();
            }
        }
        return instance;
    }

    private void init() {
        File folder = new File(AppConfig.topDataDir);
        try {
            // An IOException here is only printed, which leaves cache null for the lazy retries in
            // save and getCacheFile.
            cache = DiskCacheFactory.create(ReaderApplication.getApplicationImp(), DiskCacheFactory.createFileNameGenerator(), 2097152L, 100, folder.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Android's default charset is UTF-8, which matches the decoding in load. A null value, or a
     * store that still cannot be created, ends in an exception that is printed, and nothing is
     * written.
     */
    public synchronized void save(String key, String value) {
        InputStream is = null;
        try {
            is = new ByteArrayInputStream(value.getBytes());
            if (cache == null) {
                init();
            }
            cache.save(key, is, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the key has no file or reading fails; otherwise it returns the file's
     * whole content decoded as UTF-8.
     */
    public synchronized String load(String key)  {
        String result = null;
        File file = getCacheFile(key);
        if(file != null && file.exists()) {
            FileInputStream fin = null;
            try {
                fin = new FileInputStream(file);
                byte[] data = new byte[fin.available()];
                fin.read(data);
                return result = EncodingUtils.getString(data, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fin != null) {
                        fin.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return result;
    }
    
    /**
     * Returns null when the store still cannot be created, so load treats that the same as a
     * missing key.
     */
    private File getCacheFile(String key) {
        if (cache == null) {
            init();
        }
        return cache == null ? null : cache.get(key);
    }
    
    /**
     * Only the reference is cleared; files already written under topDataDir stay on disk.
     */
    @Override
    public void reset() {
        synchronized (NativePageLoader.class) {
            instance = null;
        }
    }
}
