/*
 * Wraps a view-level TipDialog as a guide tip bound to a position, and keeps a list of highlight
 * hosts that are cleared together with it. The inner dialog is always first in that list, and its
 * dismiss listener routes back into this wrapper's dismiss. The active flag makes dismiss run its
 * cleanup only once, so setters must be called before dismissal, since cleanup drops the inner
 * dialog.
 */
package com.qq.reader.view.tip;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.view.HighLightHost;

import java.util.ArrayList;
import java.util.List;

public class TipDialog{
    private List<HighLightHost> highlights = new ArrayList<HighLightHost>();
    private com.qq.reader.view.TipDialog dialog;
    private boolean active = true;
    private int position;
    private boolean shown;
    private TipListener listener;

    public TipDialog(Activity activity, int position) {
        this.position = position;
        dialog = new com.qq.reader.view.TipDialog(activity);
        // Dismissing the inner dialog directly also runs the wrapper's cleanup; the second dismiss
        // call caused by dismiss() itself stops at the active check.
        dialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismiss();
            }
        });
        highlights.add(dialog);
    }

    public TipDialog(Activity activity, int position, int layoutId) {
        this.position = position;
        dialog = new com.qq.reader.view.TipDialog(activity, layoutId, false);
        dialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismiss();
            }
        });
        highlights.add(dialog);
    }

    public void show() {
        // The flag is set and the listener told before the dialog is shown, so both happen even if
        // show throws; Errors are logged as well as Exceptions.
        this.shown = true;
        if (this.listener != null) {
            listener.onTipShown(this.position);
        }
        try {
            dialog.show();
        } catch (Exception e) {
            Logger.e("Tip", e.getMessage());
        } catch (Error e) {
            Logger.e("Tip", e.getMessage());
        }
    }

    public void dismiss() {
        // only the first dismiss does the cleanup
        if (!active) {
            return;
        }
        active = false;
        try {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
        } catch (Exception e) {
            Logger.e("Tip", e.getMessage());
        }
        // Every host is told which position is closing, the inner dialog included since it was
        // added first.
        for (int i = 0; i < highlights.size(); i++) {
            highlights.get(i).dismiss(position);
        }
        reset();
        // The listener is called before shown is cleared, so isShown still returns true inside
        // onTipDismissed.
        if(listener != null) {
            listener.onTipDismissed(position);
        }
        shown = false;
    }

    private void reset() {
        dialog = null;
        highlights.clear();
    }

    public void setTitleClickListener(View.OnClickListener listener) {
        dialog.setTitleClickListener(listener);
    }

    public void setPlaceHolderClickListener(View.OnClickListener listener) {
        View placeHolder = dialog.findViewById(R.id.place_holder_light_rope);
        placeHolder.setOnClickListener(listener);
    }

    public void setTipTitleRes(int resId) {
        dialog.setGravity(resId);
    }

    public void setTipBodyRes(int resId) {
        dialog.setOffsetX(resId);
    }

    public void setTipIconRes(int resId) {
        dialog.setOffsetY(resId);
    }

    public void setTipTextRes(int resId) {
        dialog.setBackgroundRes(resId);
    }

    public void setTipText(String text) {
        dialog.setTitle(text);
    }

    public void setCloseable(boolean closeable) {
        dialog.setShadowEnabled(closeable);
    }

    /**
     * The host is always kept for dismissal, but its area reaches the dialog only when it returns
     * one for this tip's position.
     */
    public void addHighlight(HighLightHost highLightHost) {
        highlights.add(highLightHost);
        if (highLightHost.getHighLightArea(position) != null) {
            dialog.setHighLightArea(highLightHost.getHighLightArea(position));
        }
    }

    public boolean isActive() {
        return active;
    }

    public boolean isShown() {
        return shown;
    }

    public void setListener(TipListener listener) {
        this.listener = listener;
    }

    public interface TipListener {
        void onTipShown(int position);
        void onTipDismissed(int position);
    }
}
