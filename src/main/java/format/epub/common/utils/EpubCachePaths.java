package format.epub.common.utils;

import com.qq.reader.common.config.AppConfig;

/**
 * Where laid-out EPUB data (page counts) is kept: one folder per book under cacheRoot, named by
 * the book path's hash and the file name.
 */
public class EpubCachePaths {
    public static String cacheRoot = AppConfig.rootDir + "epubcache/";
}
