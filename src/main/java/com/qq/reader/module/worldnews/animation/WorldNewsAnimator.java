/*
 * Cancels the animator set when one is set, it is running, and cancelling is not blocked.
 */
package com.qq.reader.module.worldnews.animation;

import android.animation.AnimatorSet;

/**
 * 动画
 */
public class WorldNewsAnimator {
    private boolean cancelBlocked;
    private AnimatorSet animatorSet;

    public void cancelAnimation() {
        if (animatorSet == null || !animatorSet.isRunning() || cancelBlocked) {
            return;
        }

        animatorSet.cancel();
    }

}
