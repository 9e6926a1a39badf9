/*
 * Keeps strings on disk under keys, in a DiskCacheStore rooted at AppConfig.findPageDataDir.
 * getInstance builds the single instance lazily and keeps it for the process. save stores a
 * value's bytes under a key, and load returns the file for that key decoded as UTF-8, or null. A
 * failed store creation leaves cache null, and the next save or load calls init again.
 */
package com.qq.reader.module.findpage.cache;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.imageloader.cache.disk.DiskCacheStore;
import com.qq.reader.common.imageloader.cache.disk.impl.DiskCacheFactory;
import com.qq.reader.module.sns.fansclub.cache.DiskCache;

import org.apache.http.util.EncodingUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FindPageFileCache {
    private static FindPageFileCache instance = null;

    private DiskCacheStore cache;

    private FindPageFileCache() {
        init();
    }
    public static FindPageFileCache getInstance() {
        if(instance == null) {
            synchronized (DiskCache.class) {
                if(instance == null)
                    instance = new FindPageFileCache();
            }
        }
        return instance;
    }

    private void init() {
        File folder = new File(AppConfig.findPageDataDir);
        try {
            // On an IOException cache stays null; save and getCacheFile retry through init.
            cache = DiskCacheFactory.create(ReaderApplication.getApplicationImp(), DiskCacheFactory.createFileNameGenerator(), 2097152L, 100, folder.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null value, or a store that cannot be created, throws inside the try; the exception is
     * printed and nothing is stored.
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
     * A missing key, an unavailable store and a read error all give null.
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
                    if(fin != null) {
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
     * Returns the file the store maps to this key; the caller checks that it exists.
     */
    private File getCacheFile(String key) {
        if (cache == null) {
            init();
        }
        return cache == null ? null : cache.get(key);
    }
}
