package com.qq.reader.liveshow.utils;

import android.content.Context;
import android.webkit.WebView;
import android.widget.ImageView;

import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;

/**
 * Loads the avatars of the live show: an author's with the author avatar options, a reader's with
 * the small ones. Pages of the live show (WebActivity) show their avatars as images of their own.
 */
public class AvatarLoader {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void attachWebView(WebView webView) {
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setBlockNetworkImage(false);
    }

    public static void load(Context context, ImageView view, String url, boolean isAuthor) {
        ImageLoader.getInstance(context != null ? context : appContext).displayImage(url, view, isAuthor
                ? ImageOptionsProvider.getInstance().getAuthorAvatarOptions()
                : ImageOptionsProvider.getInstance().getSmallAvatarOptions());
    }
}
