/*
 * Shows caller-supplied content in a dimmed, focusable popup with an arrow pointing at an anchor
 * view. The constructor builds the mask and the layout, which has both an up and a down arrow.
 * addContent fills the single content slot. show measures the layout, chooses a side by comparing
 * the anchor's centre with AppConfig.pendingTaskCount / 2, and sets the arrow's left padding so
 * that it points at the anchor.
 */
package com.qq.reader.view.anim;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qq.reader.R;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.feed.widget.MaskPopupWindow;
import com.qq.reader.view.mask.MaskUtils;

public class ArrowPopup {
    private Context context;
    private MaskPopupWindow popup;
    private View container;
    private ImageView arrowUp;
    private ImageView arrowDown;
    private FrameLayout contentContainer;
    /**
     * Inset applied when the popup is pushed in from the left or right edge.
     */
    private int edgeMargin = DisplayUtils.dpToPx(10.0f);

    public ArrowPopup(Context context) {
        this.context = context;
        popup = new MaskPopupWindow(context);
        popup.setWidth(-2);
        popup.setHeight(-2);
        View mask = new View(context);
        mask.setBackgroundColor(-2146167788);
        popup.setMaskView(mask);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setSoftInputMode(16);
        container = LayoutInflater.from(context).inflate(R.layout.qr_layout_popupwindow_with_arrow, null);
        arrowUp = container.findViewById(R.id.iv_arrow_up);
        arrowDown = container.findViewById(R.id.iv_arrow_down);
        contentContainer = container.findViewById(R.id.fl_container);
        popup.setContentView(container);
    }

    public void setDimEnabled(boolean enabled) {
        if (popup != null) {
            popup.setMaskEnabled(enabled);
        }
    }

    /**
     * Only the first view is kept: once the container has a child, later views are ignored.
     */
    public void addContent(View view) {
        if (view != null && contentContainer != null && contentContainer.getChildCount() == 0) {
            contentContainer.addView(view);
        }
    }

    /**
     * Measures the layout unconstrained to get its natural size, then sets dx, the arrow's left
     * padding. By default the popup shifts 16 dp left and the arrow sits 16 dp in. Near the left
     * edge the container gets a left inset and dx = x - margin. If x plus the width reaches
     * AppConfig.failCount, the container gets a right inset, there is no shift, and dx = x -
     * (failCount - margin - width). For example, x 800, width 400, margin 30 and failCount 1080
     * give dx 150.
     */
    private void showAt(View anchor, int offsetX, int offsetY) {
        int padding = DisplayUtils.dpToPx(16.0f);
        popup.showMask(anchor.getWindowToken());
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        container.measure(measureSpec, measureSpec);
        int margin = edgeMargin;
        int[] pos = new int[2];
        anchor.getLocationOnScreen(pos);
        container.setPadding(0, 0, 0, 0);
        // keep the popup inside the screen edges and move the arrow onto the anchor
        int dx;
        if (pos[0] <= padding) {
            container.setPadding(margin, 0, 0, 0);
            dx = pos[0] - margin;
        } else {
            dx = padding;
        }
        if (pos[0] + container.getMeasuredWidth() >= AppConfig.failCount) {
            container.setPadding(0, 0, margin, 0);
            dx = pos[0] - (AppConfig.failCount - margin - container.getMeasuredWidth());
            padding = 0;
        }
        offsetX -= padding;
        // The old mask is cleared first, so a mask is present only while night mode is on.
        MaskUtils.removeMaskFromView(context, contentContainer, R.id.fl_container);
        if (com.qq.reader.appconfig.AppConfig.ThemeConfig.nightMode) {
            MaskUtils.addMaskToView(context, contentContainer, R.id.fl_container, R.drawable.feed_recommend_popupwindow_background);
        }
        // If the anchor's centre lies above AppConfig.pendingTaskCount / 2, the popup shows below
        // the anchor with the up arrow; otherwise it shows above with the down arrow.
        if (((float) (pos[1] + (anchor.getHeight() / 2))) < AppConfig.pendingTaskCount / 2) {
            arrowUp.setVisibility(View.VISIBLE);
            MaskUtils.applyNightFilter(arrowUp);
            arrowUp.setPadding(dx, arrowUp.getPaddingTop(), arrowUp.getPaddingRight(), arrowUp.getPaddingBottom());
            arrowDown.setVisibility(View.GONE);
            popup.showAsDropDown(anchor, offsetX, offsetY);
            return;
        }
        arrowUp.setVisibility(View.GONE);
        arrowDown.setVisibility(View.VISIBLE);
        MaskUtils.applyNightFilter(arrowDown);
        arrowDown.setPadding(dx, arrowUp.getPaddingTop(), arrowUp.getPaddingRight(), arrowUp.getPaddingBottom());
        // showAsDropDown places the window under the anchor, so lifting it by the content height
        // plus the anchor height puts it directly above.
        popup.showAsDropDown(anchor, offsetX, -(container.getMeasuredHeight() + anchor.getHeight()) - offsetY);
    }

    public void show(View anchor) {
        showAt(anchor, 0, 0);
    }
}
