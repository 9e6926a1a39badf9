/*
 * Lists the files in the configured e-book directory whose names end in .qb or .txt, in any letter
 * case, leaving out any path that BookFileChecker reports as excluded. Returns null when the
 * directory does not exist.
 */
package com.qq.reader.common.utils;

import com.qq.reader.common.config.AppConfig;
import com.qq.reader.readengine.model.BookFileChecker;

import java.io.File;
import java.io.FilenameFilter;

public class BookFileUtils {
    public static File[] listBookFiles() {
        File folder = new File(AppConfig.ebookDir);
        if (!folder.exists())
            return null;
        return folder.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                return (filename != null
                        && (filename.toLowerCase().endsWith(".qb") || filename.toLowerCase().endsWith(
                                ".txt")) && !BookFileChecker
                        .isExcluded(dir + "/" + filename));
            }
        });
    }
}
