/*
 * Writes a file or a whole directory tree into a single zip archive, naming entries by paths that
 * start with the source's own name. zipFile checks its arguments, applies the overwrite flag and
 * opens the output stream, then zipEntry recurses depth-first, writing each directory entry before
 * its children. The stream is closed even when writing fails.
 */
package com.qq.reader.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    public static void zipFile(File srcFile, File zipFile) throws IOException {
        zipFile(srcFile, zipFile, true);

    }

    public static void zipFile(File srcDir, File zipFile, boolean overwrite) throws IOException {
        if (zipFile == null || srcDir == null) {
            throw new IllegalArgumentException("zipFile和srcDir不能为空!");
        }
        // With overwrite false an existing target is rejected before anything is written; with
        // true it is truncated when the FileOutputStream opens it.
        if (!overwrite && zipFile.exists()) {
            throw new IOException(zipFile.getAbsolutePath() + "文件已存在，参数设定了不能覆盖。");
        }
        if (!zipFile.exists()) {
            zipFile.createNewFile();
        }
        ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            zipEntry(zipOut, srcDir, srcDir.getName());
        } finally {
            zipOut.close();
        }
    }

    private static void zipEntry(ZipOutputStream zipOut, File srcFile, String entryName)
            throws IOException {
        if (!srcFile.isDirectory()) {
            ZipEntry entry = new ZipEntry(entryName);
            // putNextEntry closes the previous entry, so no explicit closeEntry is needed between
            // files.
            zipOut.putNextEntry(entry);

            int count;
            byte data[] = new byte[2048];
            FileInputStream fi = new FileInputStream(srcFile);
            try {
                while ((count = fi.read(data)) != -1) {
                    zipOut.write(data, 0, count);
                    zipOut.flush();
                }
            } finally {
                fi.close();
            }
        }
        else {
            File[] childArray = srcFile.listFiles();
            zipOut.putNextEntry(new ZipEntry(entryName + "/"));
            // For a source directory "books" holding "a.txt" and "sub/b.txt", the entries are
            // "books/", "books/a.txt", "books/sub/" and "books/sub/b.txt".
            String folder = entryName.length() == 0 ? "" : entryName + "/";
            for (File child : childArray) {
                zipEntry(zipOut, child, folder + child.getName());
            }

        }
    }

}
