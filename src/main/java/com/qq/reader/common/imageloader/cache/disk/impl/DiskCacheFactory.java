/*
 * Builds a file cache in one folder, with one file per key. The name generator turns each key into
 * a file name, and save and get look a key up the same way. A save copies the stream into the
 * key's file and then trims the folder: files are sorted newest first, and every file past the
 * count bound or past the size bound is deleted. Saves are synchronized on the store, while get is
 * not.
 */
package com.qq.reader.common.imageloader.cache.disk.impl;

import android.content.Context;

import com.qq.reader.common.imageloader.cache.disk.DiskCacheStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Makes a disk cache in a folder: one file a key (named by the name generator), the oldest files
 * dropped once there are more than maxCount (0: no bound on the count) or they take more than maxSize bytes.
 */
public class DiskCacheFactory {

    /** the file name of a key */
    public interface FileNameGenerator {
        String generate(String key);
    }

    /** names a key's file by the hash of the key */
    public static FileNameGenerator createFileNameGenerator() {
        return new FileNameGenerator() {
            @Override
            public String generate(String key) {
                // The name is the key's hash in hex, then the key's length. For example, "abc" has
                // hash 96354, which is 0x17862, so its file is "17862_3".
                return Integer.toHexString(key.hashCode()) + "_" + key.length();
            }
        };
    }

    public static DiskCacheStore create(Context context, final FileNameGenerator names, final long maxSize,
            final int maxCount, String dirPath) throws IOException {
        final File dir = new File(dirPath);
        // An existing folder is reused as it is; an exception comes only when the folder can
        // neither be found nor made.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can't make " + dir);
        }
        return new DiskCacheStore() {
            @Override
            public synchronized boolean save(String key, InputStream in, Object listener) throws IOException {
                // Saving an existing key writes over its file.
                File file = new File(dir, names.generate(key));
                OutputStream out = new FileOutputStream(file);
                boolean saved = false;
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    saved = true;
                } finally {
                    try {
                        out.close();
                    } finally {
                        // When copying throws, the partial file is deleted after the stream is
                        // closed, and the exception still reaches the caller.
                        if (!saved) {
                            file.delete();
                        }
                    }
                }
                // Runs after each successful save; since failures throw, the method never returns
                // false.
                trim();
                return true;
            }

            @Override
            public File get(String key) {
                File file = new File(dir, names.generate(key));
                return file.exists() ? file : null;
            }

            private void trim() {
                File[] files = dir.listFiles();
                // listFiles gives null when the folder cannot be read, and then nothing is
                // trimmed.
                if (files == null) {
                    return;
                }
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        // Newest first by last-modified time, so the just-saved file comes first
                        // and the oldest are the ones that cross a bound.
                        return Long.compare(b.lastModified(), a.lastModified());
                    }
                });
                long size = 0;
                for (int i = 0; i < files.length; i++) {
                    size += files[i].length();
                    // The size counts every file seen so far, deleted ones too, so once the bound
                    // is crossed, all older files go. For example, with maxSize 100 and files of
                    // 60, 50 and 10 bytes from newest to oldest, the totals are 60 (kept), 110 and
                    // 120 (both deleted).
                    if ((maxCount > 0 && i >= maxCount) || size > maxSize) {
                        files[i].delete();
                    }
                }
            }
        };
    }
}
