package com.qq.reader.liveshow.utils;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live show's dialogs that are showing, so that they can all be closed with the room.
 */
public class DialogHelper {
    private static final List<Dialog> SHOWING = new ArrayList<Dialog>();

    public static synchronized void onDialogShown(Dialog dialog) {
        if (!SHOWING.contains(dialog)) {
            SHOWING.add(dialog);
        }
    }

    public static synchronized void onDialogDismissed(Dialog dialog) {
        SHOWING.remove(dialog);
    }

    public static synchronized void dismissAll() {
        for (Dialog dialog : new ArrayList<Dialog>(SHOWING)) {
            dialog.dismiss();
        }
        SHOWING.clear();
    }
}
