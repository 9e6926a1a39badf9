/*
 * Keeps one pending pair of transition animation ids in static fields: overridePendingTransition
 * stores the pair, and applyPendingTransition hands it to an activity once.
 */
package com.qq.reader.common.utils;

import android.app.Activity;

/**
 * 下一次打开页面时用的切换动画：调用方在 startActivity 之前设置，发起打开的页面用上一次。
 */
public class AnimationComm {

    private static int enterAnim;

    private static int exitAnim;

    public static void overridePendingTransition(int enter, int exit) {
        enterAnim = enter;
        exitAnim = exit;
    }

    /**
     * 页面刚发出 startActivity 时调用：有待用的切换动画就用上，只用一次
     */
    public static void applyPendingTransition(Activity activity) {
        // If both ids are 0, nothing is pending.
        if (enterAnim != 0 || exitAnim != 0) {
            activity.overridePendingTransition(enterAnim, exitAnim);
            // Clearing the pair makes sure a later activity start does not reuse it.
            enterAnim = 0;
            exitAnim = 0;
        }
    }
}
