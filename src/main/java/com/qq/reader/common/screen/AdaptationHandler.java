/*
 * Picks a screen-adaptation strategy from the runtime type of target and hands the work to
 * ScreenAdaptationUtil.
 */
package com.qq.reader.common.screen;

import android.app.Activity;

import com.qq.reader.common.screen.api.AdaptationListener;
import com.qq.reader.common.screen.api.CancelAdaptation;
import com.qq.reader.common.screen.api.ScaleAdaptation;

/**
 * 如何应用适配策略。
 * 此处定义了如何应用默认的适配策略，或者如何应用调用方制定使用的适配策略。
 */
public class AdaptationHandler implements AdaptationListener {
    @Override
    public void adapt(final Object target, final Activity activity) {
        // A null target applies nothing at all, not even the default strategy.
        if (null == target || null == activity) {
            return;
        }
        // Cancel is checked first, so a target implementing both CancelAdaptation and
        // ScaleAdaptation restores the base metrics; any other object gets the default adaptation.
        if (target instanceof CancelAdaptation) {
            ScreenAdaptationUtil.cancelAdaptation(activity);
        } else if (target instanceof ScaleAdaptation) {
            ScreenAdaptationUtil.applyFixedScale((ScaleAdaptation) target, activity);
        } else {
            ScreenAdaptationUtil.applyAdaptation(activity);
        }
    }
}
