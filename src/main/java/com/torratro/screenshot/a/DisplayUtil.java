/*
 * Converts dp sizes to pixels using display metrics read once from the application context, and
 * derives pixel sizes for handles, icons, text, margins and a default bitmap area from them. The
 * static size fields are computed at class initialization in declaration order, so the AppManager
 * context must be ready before this class is first used.
 */
package com.torratro.screenshot.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.torratro.manager.AppManager;

public class DisplayUtil {
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private static float screenDensity = 0.0F;
    private static DisplayMetrics displayMetrics;

    /**
     * Reads the default display's metrics lazily on the first call, under a class lock with a
     * second null check so that concurrent first callers build one instance; the shown code never
     * refreshes it afterwards.
     */
    public static DisplayMetrics getDisplayMetrics() {
        if (displayMetrics == null) {
            synchronized (DisplayUtil.class) {
                if (displayMetrics == null) {
                    Context context = AppManager.getInstance().getContext();
                    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    Display display = windowManager.getDefaultDisplay();

                    displayMetrics = new DisplayMetrics();
                    display.getMetrics(displayMetrics);
                }
            }
        }

        return displayMetrics;
    }

    public static int dpToPx(float dpSize) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: at density
        // 2.625, 3dp gives 7.875 + 0.5, which is cast to 8.
        return (int) (dpSize * getDisplayMetrics().density + 0.5f);
    }

    public static float dpToPxFloat(float dpSize) {
        return dpSize * getDisplayMetrics().density;
    }

    public static final int minSize = DisplayUtil.dpToPx(3.0F);

    public static final int handleSize = DisplayUtil.dpToPx(30.0F);

    public static final int iconSize = DisplayUtil.dpToPx(20.0F);

    public static final int strokeWidth = DisplayUtil.dpToPx(1.0F);
	
	public static int defaultBitmapWidth = dpToPx(160);
	public static int defaultBitmapHeight = dpToPx(117.8f);
	
    public static int getBitmapWidth(Bitmap bitmap) {
        if (bitmap == null)
            return DisplayUtil.defaultBitmapWidth;
        else
            return bitmap.getWidth();
    }

    public static int getBitmapHeight(Bitmap bitmap) {
        if (bitmap == null)
            return DisplayUtil.defaultBitmapHeight;
        else
            return bitmap.getHeight();
    }
	
	public static int textSize = dpToPx(14);

    public static int margin = dpToPx(15.0f);
	
    public static int inset = dpToPx(25.2f);
	
    /**
     * At density 2.0 the width is 320 minus 2 × 50 inset, giving 220, and the height is 236 minus
     * 100, giving 136.
     */
    public static int innerWidth = DisplayUtil.defaultBitmapWidth - inset * 2;
    public static int innerHeight = DisplayUtil.defaultBitmapHeight - inset * 2;
}
