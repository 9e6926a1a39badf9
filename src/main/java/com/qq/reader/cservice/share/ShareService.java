/*
 * Hands text, and optionally a local image, to another app through the system share chooser.
 * shareLink joins a title and a URL and sends them without an image.
 */
package com.qq.reader.cservice.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.qq.reader.R;

import java.io.File;

/**
 * 系统分享：交给别的应用发出文字，本地图片随文字一起发出
 */
public class ShareService {

    public static void shareLink(Activity activity, String title, String url) {
        // A null title gives the URL alone; title "Book" with URL u gives "Book u".
        shareText(activity, null, (title == null ? "" : title + " ") + url);
    }

    /**
     * @param imagePath 本地图片路径，不是文件时只分享文字
     */
    public static void shareText(Activity activity, String imagePath, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The image is attached only when the path names an existing file; otherwise the intent
        // goes out as plain text.
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).isFile()) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        } else {
            intent.setType("text/plain");
        }
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }
}
