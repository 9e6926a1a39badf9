package com.qq.reader.module.imgpicker.compress;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class ImageFileUtils
{
    private static List<String> SUPPORTED_EXTENSIONS = new ArrayList<String>();

    static
    {
        SUPPORTED_EXTENSIONS.add("jpg");
        SUPPORTED_EXTENSIONS.add("jpeg");
        SUPPORTED_EXTENSIONS.add("png");
        SUPPORTED_EXTENSIONS.add("webp");
        SUPPORTED_EXTENSIONS.add("gif");
    }

    /**
     * Is the file extension be jpg or png...
     *
     * @param imagePath The path of image file
     * @return boolean
     */
    static boolean isSupportedImage(String imagePath)
    {
        if (TextUtils.isEmpty(imagePath)) return false;

        // With no dot, lastIndexOf gives -1, so the whole path is compared against the list.
        // Matching is case-insensitive, so "a.JPG" is accepted.
        String extension = imagePath.substring(imagePath.lastIndexOf(".") + 1, imagePath.length());
        return SUPPORTED_EXTENSIONS.contains(extension.toLowerCase());
    }

    /**
     * Is the file extension be jpg or jpeg ?
     *
     * @param imagePath The path of image file
     * @return boolean
     */
    static boolean isJpeg(String imagePath)
    {
        if (TextUtils.isEmpty(imagePath)) return false;

        // Unlike isSupportedImage, the extension keeps its dot, and the match is by containment.
        // Both ".jpg" and ".JPEG" count.
        if (imagePath.lastIndexOf(".") < 0) return false;
        String extension = imagePath.substring(imagePath.lastIndexOf("."), imagePath.length())
                .toLowerCase();
        return extension.contains("jpg") || extension.contains("jpeg");
    }

    static String getExtension(String imagePath){
        // The result includes the dot, for example "a/b.png" gives ".png". It is used as the
        // output file suffix.
        if (TextUtils.isEmpty(imagePath) || imagePath.lastIndexOf(".") < 0) return ".jpg";

        return imagePath.substring(imagePath.lastIndexOf("."), imagePath.length());
    }

    // quality 为 KB 阈值，不大于 0 时总是返回 true
    static boolean isFileLargerThan(int quality, String oldPath)
    {
        if (quality > 0)
        {
            File file = new File(oldPath);
            // quality is in KB and is shifted to bytes, so 200 becomes 204800. A missing file
            // counts as not larger.
            return file.exists() && file.length() > quality << 10;
        }
        return true;
    }

}
