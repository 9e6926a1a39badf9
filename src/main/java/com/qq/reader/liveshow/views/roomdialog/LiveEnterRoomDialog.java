package com.qq.reader.liveshow.views.roomdialog;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.reader.liveshow.views.customviews.BaseDialog;
import com.qq.reader.liveshow.views.roomdialog.frame.base.BaseRoomFrame;

/**
 * The live room dialog: shows one frame at a time in its container; a frame's action 7 closes it.
 */
public class LiveEnterRoomDialog extends BaseDialog {
    public static final int ACTION_CLOSE = 7;

    /** What a frame tells the dialog: an action with its data. */
    public interface FrameListener {
        void onAction(int action, Object data);
    }

    public interface ActionListener extends FrameListener {
    }

    private final FrameLayout container;
    private BaseRoomFrame frame;

    public LiveEnterRoomDialog(Activity activity) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        container = new FrameLayout(activity);
        setContentView(container);
    }

    public FrameLayout getContainer() {
        return container;
    }

    public void showFrame(BaseRoomFrame next) {
        if (frame != null) {
            frame.onDismiss();
        }
        frame = next;
        show();
        next.onShow();
    }

    /** What the frames of this dialog tell it. */
    public ActionListener getActionListener() {
        return new ActionListener() {
            @Override
            public void onAction(int action, Object data) {
                if (action == ACTION_CLOSE) {
                    dismiss();
                }
            }
        };
    }

    @Override
    public void dismiss() {
        if (frame != null) {
            frame.onDismiss();
            frame = null;
        }
        super.dismiss();
    }
}
