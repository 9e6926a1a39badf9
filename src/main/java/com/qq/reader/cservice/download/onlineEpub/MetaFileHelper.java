/*
 * Keeps an MD5 checksum beside an EPUB file, in a file named meta.md5 in the same directory, and
 * checks a given checksum against it. writeMd5File hashes the EPUB and stores that hash, writeMeta
 * stores a value the caller supplies, and isMetaValid reads the stored value back and compares.
 * When meta.md5 is missing or empty, isMetaValid first rebuilds it from the EPUB. The file name is
 * fixed, so all EPUBs in one directory share one meta file.
 */
package com.qq.reader.cservice.download.onlineEpub;

import android.text.TextUtils;

import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.digest.MD5Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MetaFileHelper {
    /**
     * Hashes the whole EPUB and overwrites meta.md5 in its parent directory. The returned File
     * points there whether or not the save succeeded.
     */
    public static File writeMd5File(File epubFile) {
        String md5 = MD5Utils.getFileMD5(epubFile);
        String metaFilePath = epubFile.getParentFile().getAbsolutePath() + File.separator + "meta.md5";
        DisplayUtils.saveStringToFile(metaFilePath, md5);
        return new File(metaFilePath);
    }

    /**
     * Keeps the given md5 as the meta of the EPUB file at this path; false when it can't be written.
     */
    public static boolean writeMeta(String epubFilePath, String md5) {
        File epubFile = new File(epubFilePath);
        return DisplayUtils.saveStringToFile(epubFile.getParentFile().getAbsolutePath() + File.separator + "meta.md5", md5);
    }

    /**
     * Returns false only when the stored hash was read and differs from md5. A blank path, an
     * absent or empty EPUB and any exception during the read or compare all give true. The
     * comparison is case-sensitive.
     */
    public static boolean isMetaValid(String epubFilePath, String md5) {
        if (TextUtils.isEmpty(epubFilePath)) {
            return true;
        }
        File epubFile = new File(epubFilePath);
        if(!epubFile.exists() || epubFile.length() == 0){
            return true;
        }
        // Treated as valid when the md5 file cannot be read
        boolean result = true;
        String metaFilePath = epubFile.getParentFile().getAbsolutePath() + File.separator + "meta.md5";
        File metaFile = new File(metaFilePath);
        // Regenerate the md5 file from the epub when it is missing or empty
        if (!metaFile.exists() || metaFile.length() == 0) {
            metaFile = writeMd5File(epubFile);
        }
        if (metaFile.exists() && metaFile.length() > 0) {
            metaFilePath = metaFile.getPath();
        }
        InputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(metaFilePath));
            result = md5.equals(DisplayUtils.StreamUtil.readString(new BufferedInputStream(new FileInputStream(metaFilePath))));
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
