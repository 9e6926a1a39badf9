/*
 * Shrinks an activity's content view to the visible window area while the soft keyboard is open
 * and restores it when the keyboard closes. assistActivity attaches a global layout listener to
 * the first child of android.R.id.content. On each layout pass the usable height is recomputed,
 * and the child's layout height is reset only when that height differs from the previous pass.
 */
package com.qq.reader.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.qq.reader.appconfig.AppConfig;

public class SoftKeyboardResizer {
    private View contentView;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams contentLayoutParams;
    private static int statusBarHeight = 0;

    /**
     * The new instance is kept alive only by the listener it registers on the view tree.
     */
    public static void assistActivity(Activity activity) {
        new SoftKeyboardResizer(activity);
    }

    private SoftKeyboardResizer(Activity activity) {
        statusBarHeight = getStatusBarHeight(activity);

        FrameLayout content = activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);

        // If the content frame has no child, no listener is registered and nothing is ever
        // resized.
        if (contentView != null) {
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            possiblyResizeChildOfContent();
                        }
                    });
            contentLayoutParams = (FrameLayout.LayoutParams) contentView
                    .getLayoutParams();
        }
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = 0;
            // Example with root height 1920 and status bar 60: usable height 1100 gives a base of
            // 1860 and a difference of 760, above 1860/4 = 465, so the height becomes 1100; usable
            // height 1920 equals the root, so the base is 1920 and the height stays 1920.
            if (usableHeightNow == contentView.getRootView().getHeight()) {
                usableHeightSansKeyboard = contentView.getRootView()
                        .getHeight();
            } else {
                usableHeightSansKeyboard = contentView.getRootView()
                        .getHeight() - statusBarHeight;
            }
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A difference of a quarter of the base or less is treated as no keyboard, and the
            // full base height is restored.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                contentLayoutParams.height = usableHeightSansKeyboard
                        - heightDifference;
            } else {
                contentLayoutParams.height = usableHeightSansKeyboard;
            }
            contentView.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top + AppConfig.statusBarHeight;
    }

    /**
     * Ignores the context and returns the shared AppConfig value.
     */
    public static int getStatusBarHeight(Context context) {
        return AppConfig.statusBarHeight;
    }
}
