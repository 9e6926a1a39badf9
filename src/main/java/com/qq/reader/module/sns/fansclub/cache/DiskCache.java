/*
 * Keeps string values in a disk cache of at most 2 MB under the daily-task directory, shared
 * through one lazily built instance. save writes a string's bytes under a key, and read loads the
 * whole stored file back as UTF-8 text. Both catch and print their exceptions rather than
 * throwing, so a missing, unreadable or never-saved key reads as null.
 */
package com.qq.reader.module.sns.fansclub.cache;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.imageloader.cache.disk.DiskCacheStore;
import com.qq.reader.common.imageloader.cache.disk.impl.DiskCacheFactory;

import org.apache.http.util.EncodingUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class DiskCache {
    private DiskCacheStore cache;
    private DiskCache() {
        initCache();
    }

    /**
     * volatile makes the double-checked lock in getInstance hand other threads a fully constructed
     * instance.
     */
    private static volatile DiskCache instance;
    public static DiskCache getInstance(){
        if(instance == null){
            synchronized (DiskCache.class){
                if (instance == null){
                    instance = new DiskCache();
                }
            }
        }
        return instance;
    }

    private void initCache() {
        File file = new File(AppConfig.dailyTaskDir);
        try {
            // The size limit is 1024*1024*2 = 2,097,152 bytes. If create throws, cache stays null;
            // getFile treats that as a miss, and save fails inside its catch-all.
            cache = DiskCacheFactory.create(ReaderApplication.getApplicationImp(), DiskCacheFactory.createFileNameGenerator(), 1024L*1024L*2L, 100, file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void save(String key, String value){
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(value.getBytes());
            // A null value or a null cache throws here and is only printed, so the caller never
            // learns the save failed.
            cache.save(key, inputStream, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private File getFile(String key){
        return cache == null ? null : cache.get(key);
    }

    public String read(String key) {
        String result = null;
        File file = getFile(key);
        // A null cache or an absent file returns null without opening a stream.
        if(file == null || !file.exists()){
            return null;
        }
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            // available() is used as the file length, and the file is read in a single call into
            // that buffer.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            result = EncodingUtils.getString(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
}
