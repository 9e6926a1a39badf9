package com.tencent.ads.legonative.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.qq.reader.common.utils.DisplayUtils;
import com.tencent.adcore.utility.AdCoreUtils;

import java.io.InputStream;

/** Helpers of the LegoNative widgets: their ids, the device's size and network, their pictures. */
public class Utils {
    public static String makeWidgetId(View view) {
        return view.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(view));
    }

    public static int deviceWidth() {
        return AdCoreUtils.sWidth > 0 ? AdCoreUtils.sWidth : Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int deviceHeight() {
        return AdCoreUtils.sHeight > 0 ? AdCoreUtils.sHeight : Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static float deviceDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static float dpToPx(float dp) {
        return dp * deviceDensity();
    }

    public static boolean isWifiConnected(Context context) {
        return DisplayUtils.isWifi(context);
    }

    /** A picture of the app's assets; null when it can't be read. */
    public static Bitmap bitmapFromAssets(Context context, String path) {
        try {
            InputStream in = context.getAssets().open(path);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.w("Utils", "no asset " + path + ": " + e);
            return null;
        }
    }

    /** A picture of the app's assets drawn at scale times its size; null when it can't be read. */
    public static Drawable drawableFromAssets(Context context, String path, float scale) {
        Bitmap bitmap = bitmapFromAssets(context, path);
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap,
                Math.max(1, (int) (bitmap.getWidth() * scale)), Math.max(1, (int) (bitmap.getHeight() * scale)), true));
    }
}
