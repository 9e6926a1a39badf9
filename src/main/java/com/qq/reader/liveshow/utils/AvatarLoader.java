package com.qq.reader.liveshow.utils;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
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

    /** A picture of the live show (a gift's, say), with the plain image options. */
    public static void loadImage(Context context, ImageView view, String url) {
        ImageLoader.getInstance(context != null ? context : appContext).displayImage(url, view,
                ImageOptionsProvider.getInstance().getImageLoadingOptions());
    }

    public static int dp2px(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A move from (fromX, fromY) to (toX, toY) that lasts duration ms. */
    public static Animation createTranslateAnimation(long duration, float fromX, float toX, float fromY, float toY,
                                                     Interpolator interpolator) {
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(duration);
        animation.setInterpolator(interpolator);
        return animation;
    }
}
