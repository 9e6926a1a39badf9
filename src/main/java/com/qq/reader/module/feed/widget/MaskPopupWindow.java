/*
 * A PopupWindow that can also place a separate full-screen translucent mask window through the
 * WindowManager. showMask() adds the mask with a caller-given token, and dismiss() removes the
 * mask before dismissing the popup itself.
 */
package com.qq.reader.module.feed.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class MaskPopupWindow extends PopupWindow {
    private Context context;

    private WindowManager windowManager;

    private View maskView;

    private boolean maskEnabled = true;

    private int animationRes;

    public MaskPopupWindow(Context context) {
        super(context);
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void setMaskView(View maskView) {
        this.maskView = maskView;
    }

    public void setMaskEnabled(boolean enabled) {
        this.maskEnabled = enabled;
    }

    /**
     * 显示蒙版
     * @param token 通用给个view的widowtoken，比如说：mView.getWindowToken()
     */
    public void showMask(IBinder token) {
        if (maskEnabled) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.format = PixelFormat.TRANSLUCENT;

            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;

            // A panel window attaches to an existing window, so the token must come from a view
            // that is already attached.
            params.token = token;

            //动画
            if (animationRes == 0) {
                params.windowAnimations = android.R.style.Animation_Toast;
            } else {
                params.windowAnimations = animationRes;
            }

            // The default mask is black with alpha 0x7f, about half opaque.
            if (null == maskView) {
                maskView = new View(context);
                maskView.setBackgroundColor(0x7f000000);
            }

            // The same view cannot be added twice, so each showMask() needs a dismiss() before the
            // next one.
            windowManager.addView(maskView, params);
        }
    }

    private void removeMask() {
        if (maskEnabled && maskView != null && maskView.getParent() != null) {
            windowManager.removeViewImmediate(maskView);
            // Cleared so the next showMask() builds a fresh default view; a view given through
            // setMaskView is not kept after a dismiss.
            maskView = null;
        }
    }

    @Override
    public void dismiss() {
        removeMask();
        super.dismiss();
    }
}
