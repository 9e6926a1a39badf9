/*
 * Covers a window, or one container in it, with a half-transparent black drawable attached to that
 * view's overlay while night mode is on, and detaches it otherwise. The state lives in enable,
 * rootId and maskedView. showMask resolves the target view through findRoot, attaches the drawable
 * and adds a layout listener that keeps the drawable sized to the view. removeMask undoes both.
 * Most public methods are aliases that forward to setRootId, apply or removeMask. Changing the
 * container only removes the mask, so apply has to be called again to show it on the new view.
 */
package com.qq.reader.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.qq.reader.appconfig.AppConfig;

/**
 * 夜间模式遮罩：夜间模式时在窗口（或其中一个容器）上盖一层半透明黑色，日间模式时去掉。
 * 可以挂在 Activity 或 Dialog 上。
 */
public class NightModeUtil {

    /**
     * Alpha 0x7f is about half opacity. The same colour also tints images in applyMask.
     */
    private static final int MASK_COLOR = Color.argb(0x7f, 0, 0, 0);

    private final Activity activity;

    /**
     * When set, findRoot searches this dialog's window instead of the activity's window.
     */
    private Dialog dialog;

    /**
     * Gates showMask in apply and switchToNightMode. Turning it off also removes any current mask.
     */
    private boolean enable;

    /**
     * Id of the container to cover. 0, or an id not found in the window, means the whole decor
     * view is covered.
     */
    private int rootId;

    /**
     * View whose overlay currently holds the mask, or null. The mask sits on at most one view at a
     * time.
     */
    private View maskedView;

    /**
     * A single drawable instance is reused, because removal from the overlay needs the same object
     * that was added.
     */
    private final ColorDrawable mask = new ColorDrawable(MASK_COLOR);

    private final View.OnLayoutChangeListener boundsUpdater = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // The overlay does not resize its drawables, so the bounds follow the new size, e.g. a
            // 1080x1920 layout gives bounds 0,0,1080,1920.
            mask.setBounds(0, 0, right - left, bottom - top);
        }
    };

    public NightModeUtil(Activity activity, boolean enable) {
        this.activity = activity;
        this.enable = enable;
    }

    /**
     * The dialog form always starts enabled.
     */
    public NightModeUtil(Activity activity, Dialog dialog) {
        this(activity, true);
        this.dialog = dialog;
    }

    private static boolean isNightMode() {
        return AppConfig.ThemeConfig.nightMode;
    }

    /**
     * 图片在夜间模式下压暗
     */
    public static void applyMask(View view) {
        // Views that are not ImageViews are left unchanged.
        if (view instanceof ImageView) {
            if (isNightMode()) {
                ((ImageView) view).setColorFilter(MASK_COLOR, PorterDuff.Mode.SRC_ATOP);
            } else {
                ((ImageView) view).clearColorFilter();
            }
        }
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        if (!enable) {
            removeMask();
        }
    }

    public void setRootId(int rootId) {
        // Passing the same id does nothing. A new id drops the mask from the old container but
        // does not show it on the new one.
        if (this.rootId != rootId) {
            removeMask();
            this.rootId = rootId;
        }
    }

    public void register(int rootId) {
        setRootId(rootId);
    }

    public void setMaskContainer(int rootId) {
        setRootId(rootId);
    }

    public void addMaskId(int rootId) {
        setRootId(rootId);
    }

    public void addMaskViewId(int rootId) {
        setRootId(rootId);
    }

    /**
     * 按当前模式加上或去掉遮罩；show 为 false 时只去掉
     */
    public void apply(boolean show) {
        // The mask needs all three to be true: the caller's flag, enable, and the global
        // night-mode setting.
        if (show && enable && isNightMode()) {
            showMask();
        } else {
            removeMask();
        }
    }

    public void showNightMask(boolean show) {
        apply(show);
    }

    public void applyNightMask(int rootId) {
        setRootId(rootId);
        apply(true);
    }

    public void applyNightMode(int rootId) {
        applyNightMask(rootId);
    }

    public void update() {
        apply(true);
    }

    public void start() {
        apply(true);
    }

    public void stop() {
        removeMask();
    }

    public void remove(boolean immediately) {
        removeMask();
    }

    public void dismissNightMask() {
        removeMask();
    }

    public void reset() {
        removeMask();
    }

    public void execute() {
        removeMask();
    }

    /**
     * Unlike apply, this skips the global night-mode check.
     */
    public void switchToNightMode() {
        if (enable) {
            showMask();
        }
    }

    public void switchToDayMode() {
        removeMask();
    }

    private View findRoot() {
        // A dialog's window takes precedence over the activity's. If neither exists, nothing is
        // masked.
        Window window = dialog != null ? dialog.getWindow() : (activity != null ? activity.getWindow() : null);
        if (window == null) {
            return null;
        }
        View root = null;
        if (rootId != 0) {
            root = window.findViewById(rootId);
        }
        if (root == null) {
            root = window.getDecorView();
        }
        return root;
    }

    private void showMask() {
        View root = findRoot();
        // The view is already masked, so the method returns instead of adding the layout listener
        // a second time.
        if (root == null || root == maskedView) {
            return;
        }
        // Detaches the mask from any previous view first, so maskedView stays its single owner.
        removeMask();
        // Before the first layout the size is 0x0. The layout listener then sets the real bounds.
        mask.setBounds(0, 0, root.getWidth(), root.getHeight());
        root.getOverlay().add(mask);
        root.addOnLayoutChangeListener(boundsUpdater);
        maskedView = root;
    }

    private void removeMask() {
        if (maskedView != null) {
            maskedView.getOverlay().remove(mask);
            maskedView.removeOnLayoutChangeListener(boundsUpdater);
            maskedView = null;
        }
    }
}
