/*
 * Hands its fade to an optional controller. The controller sets its own view's alpha to 0 and
 * animates it to 1 over 300 ms, after the controller's delay. Without a controller,
 * startFadeAnimation does nothing.
 */
package com.qq.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A floating entrance picture over a screen that fades in as its controller says.
 */
public class FloatingFadeAnimView extends ImageView {
    private FadeAnimationController controller;

    public FloatingFadeAnimView(Context context) {
        super(context);
    }

    public FloatingFadeAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationController(FadeAnimationController controller) {
        this.controller = controller;
    }

    public void startFadeAnimation() {
        if (controller != null) {
            controller.start();
        }
    }

    /**
     * Fades its view in from transparent, after delayMillis.
     */
    public static class FadeAnimationController {
        private final ImageView view;
        private final long delayMillis;

        public FadeAnimationController(ImageView view, long delayMillis) {
            this.view = view;
            this.delayMillis = delayMillis;
        }

        void start() {
            // Resetting alpha first makes every start fade from transparent, even after an earlier
            // fade has finished.
            view.setAlpha(0f);
            view.animate().alpha(1f).setStartDelay(delayMillis).setDuration(300).start();
        }
    }
}
