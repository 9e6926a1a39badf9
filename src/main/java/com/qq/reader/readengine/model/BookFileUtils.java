package com.qq.reader.readengine.model;

import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.drm.tea.FooterReader;

/**
 * Tells a book file's format from its name.
 */
public class BookFileUtils {

    /**
     * 0 for a text book (.txt), 1 for an EPUB (.epub, or .epubm for an online EPUB), -1 otherwise.
     */
    public static int getFormatType(String path) {
        if (path == null) {
            return -1;
        }
        String name = path.toLowerCase();
        if (name.endsWith(".txt")) {
            return 0;
        }
        if (name.endsWith(".epub") || name.endsWith(".epubm")) {
            return 1;
        }
        return -1;
    }

    /**
     * An online EPUB (.epubm) whose chapters come as separate chapter files, as an online text
     * book's do: its chapter marks keep each chapter's free flag.
     */
    public static boolean isTxtEpub(String path) {
        return path != null && path.toLowerCase().endsWith(".epubm");
    }

    /**
     * A book opened from the temporary folder, not one kept on the shelf.
     */
    public static boolean isSpecialPath(String path) {
        return path != null && path.startsWith(AppConfig.qTempDir);
    }

    /**
     * A book file that ends with the store's DRM footer (its book id and format mark): its head
     * is encrypted.
     */
    public static boolean isEncryptedFile(String path) {
        if (path == null || new java.io.File(path).length() < 40) {
            return false;
        }
        FooterReader.FooterInfo footer = FooterReader.readFooter(path);
        return footer != null && footer.getBookId() != null && footer.getBookId().length() > 0;
    }

    /** Extensions of files that are zip archives: EPUBs, online EPUBs and their chapter packs. */
    public static boolean isZipBasedExtension(String extension) {
        return "epub".equals(extension) || "epubm".equals(extension) || "qct".equals(extension);
    }

    /** Extensions of EPUB book files. */
    public static boolean isBookExtension(String extension) {
        return "epub".equals(extension) || "epubm".equals(extension);
    }
}
