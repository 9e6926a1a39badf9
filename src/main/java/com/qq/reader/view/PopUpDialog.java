package com.qq.reader.view;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * A pop-up like the system's alert, asked for by a web page (JsPopUpDialog): a title, a message
 * and one button, which closes it and runs the confirm listener.
 */
public class PopUpDialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    private final AlertDialog dialog;
    private OnConfirmListener listener;

    public PopUpDialog(Activity activity) {
        dialog = new AlertDialog(activity);
    }

    public void setContent(String title, String message, String okButton) {
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(okButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }
}
