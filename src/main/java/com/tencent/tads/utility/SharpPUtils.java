/*
 * Ensures a JPEG copy of a SharpP image exists. It decodes the image to screen size, writes a
 * temporary JPEG, checks that it decodes, renames it into place and records its MD5 in
 * SharpPMd5Database. convertToJpegIfNeeded returns true when there is nothing to do or the JPEG
 * already exists, and otherwise returns the result of convertBitmapToJpeg. In shared-folder mode
 * it tries the shared copy first and falls back to the private folder; otherwise it uses only the
 * private folder.
 */
package com.tencent.tads.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.adcore.utility.SLog;
import com.tencent.sharpP.SharpPHelper;
import com.tencent.tads.cache.ImageManager;
import com.tencent.tads.service.SplashConfigProvider;

import java.io.File;

public class SharpPUtils {
    public static boolean convertToJpegIfNeeded(String picUrl, String filePathSharpP, String fileSharedPathSharpP, int type) {
        SLog.d("SharpPUtils", "convertSharpPToJpegIfNeeded, fileImgType: " + type + ", filePath: " + filePathSharpP + ", fileSharedPath: " + fileSharedPathSharpP + ", url: " + picUrl);
        // Returns true, not false, when no source path is given: nothing to convert counts as
        // success.
        if (TextUtils.isEmpty(filePathSharpP) && TextUtils.isEmpty(fileSharedPathSharpP)) {
            return true;
        }

        boolean isSupportSharpPToJPEG = SplashHighSpeedFileUtils.useSharpPToJpeg();
        SLog.d("SharpPUtils", "convertSharpPToJpegIfNeeded, isSupportSharpPToJPEG: " + isSupportSharpPToJPEG);
        if (!isSupportSharpPToJPEG) {
            return true;
        }

        // Only type 1 files are converted; any other type returns true with nothing done.
        if (type != 1) {
            return true;
        }


        boolean isInShareMode = SplashHighSpeedFileUtils.useSharedCreativeFolder();
        SLog.d("SharpPUtils", "convertSharpPToJpegIfNeeded, isInShareMode: " + isInShareMode);

        if (isInShareMode) {
            // 先判断共享文件夹中是否已存在jpeg文件
            boolean isSharedSharpPToJpegFileExist = new File(ImageManager.getInstance().getExternalFilePath(picUrl, 2)).exists();

            SLog.d("SharpPUtils", "convertSharpPToJpegIfNeeded, isSharedSharpPToJpegFileExist: " + isSharedSharpPToJpegFileExist);
            if (isSharedSharpPToJpegFileExist) {
                return true;
            }

            // 再解码共享文件夹中的sharpP文件
            Bitmap bitmapShared = SharpPHelper.decodeSharpPtoBitmap(fileSharedPathSharpP, AdCoreUtils.sWidth, AdCoreUtils.sHeight);

            SLog.d("SharpPUtils", "convertSharpPToJpegIfNeeded, shared bitmap: " + bitmapShared);
            // A failed shared decode, including one with an empty shared path, falls through to
            // the private folder instead of returning false.
            if (bitmapShared != null) {
                // 解码成功则转存为jpeg，并记录md5值
                return convertBitmapToJpeg(bitmapShared, picUrl, true);
            }

            // 最后解码私有文件夹中的sharpP文件
            boolean isSharpPToJpegFileExist = new File(ImageManager.getInstance().getFilePath(picUrl, 2)).exists();
            SLog.d("SharpPUtils", "convertSharpPToJpegIfNeeded, isSharpPToJpegFileExist: " + isSharpPToJpegFileExist);
            if (isSharpPToJpegFileExist) {
                return true;
            }

            Bitmap bitmap = SharpPHelper.decodeSharpPtoBitmap(filePathSharpP, AdCoreUtils.sWidth, AdCoreUtils.sHeight);
            // A null bitmap from a failed decode makes convertBitmapToJpeg return false.
            return convertBitmapToJpeg(bitmap, picUrl, false);

        } else {
            boolean isSharpPToJpegFileExist = new File(ImageManager.getInstance().getFilePath(picUrl, 2)).exists();
            SLog.d("SharpPUtils", "convertSharpPToJpegIfNeeded, isSharpPToJpegFileExist: " + isSharpPToJpegFileExist);
            if (isSharpPToJpegFileExist) {
                return true;
            }

            // 解码
            Bitmap bitmap = SharpPHelper.decodeSharpPtoBitmap(filePathSharpP, AdCoreUtils.sWidth, AdCoreUtils.sHeight);

            // 并转存为jpeg，并记录md5值
            return convertBitmapToJpeg(bitmap, picUrl, false);
        }
    }

    /**
     * isInShareMode picks the folder the JPEG is written to. The database row is keyed by the MD5
     * of that final path, so the shared and private copies get separate records.
     */
    private static boolean convertBitmapToJpeg(Bitmap bitmap, String url, boolean isInShareMode) {
        SLog.d("SharpPUtils", "convertSharpPToJpeg, bitmap: " + bitmap + ", url: " + url + ", isInShareMode: " + isInShareMode);
        if (bitmap == null ||  TextUtils.isEmpty(url)) {
            return false;
        }

        String result = null;
        if (isInShareMode) {
            result = ImageManager.getInstance().getExternalFilePath(url, 2);

        } else {
            result = ImageManager.getInstance().getFilePath(url, 2);
        }

        // Writing to a .tmp sibling first means the final name appears only after the file has
        // been written and checked, so the existence checks in convertToJpegIfNeeded never find a
        // half-written JPEG.
        String fileTmpName = result + ".tmp";

        // 保存成jpeg文件
        boolean ret = AdCoreUtils.bitmapToFile(bitmap, fileTmpName, SplashConfigProvider.getInstance().getJpegQuality());

        SLog.d("SharpPUtils", "convertSharpPToJpeg, bitmapToFile ret: " + ret);
        if (ret) {
            // 读取jpeg文件长宽，判断是否正常
            File tmpJPEG = new File(fileTmpName);
            BitmapFactory.Options options = ImageManager.getInstance().getBitmapOptions(tmpJPEG);

            int height = options.outHeight;
            int width = options.outWidth;

            SLog.d("SharpPUtils", "convertSharpPToJpeg, tmpJPEG height: " + height + ", width: " + width);
            // A width or height of 0 or less from getBitmapOptions means the written file could
            // not be read as an image, so it is not renamed and the method returns false.
            if (height > 0 && width > 0) {
                // 解码jpeg文件正常
                boolean bitmapToFileRet = tmpJPEG.renameTo(new File(result));
                if (bitmapToFileRet) {
                    // 存储jpeg文件md5值
                    String externalFilePathMd5 = TadUtil.toMd5(result);
                    String externalFileMd5 = TadUtil.toMd5(new File(result));

                    boolean updateOrInsertRet = SharpPMd5Database.getInstance().updateOrInsert(externalFilePathMd5, externalFileMd5);

                    SLog.d("SharpPUtils", "convertSharpPToJpeg, shared bitmapToFile updateOrInsertRet: " + updateOrInsertRet);
                    // A database write failure makes the whole conversion return false even though
                    // the JPEG is already in place.
                    return updateOrInsertRet;
                }
            }
            SLog.d("SharpPUtils", "convertSharpPToJpeg, rename error.");
        }
        return false;
    }
}
