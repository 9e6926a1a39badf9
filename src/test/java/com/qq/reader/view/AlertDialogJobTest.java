/*
 * Shows the dialog that ReaderDialogFactory builds for id 911 on a bare activity, with one
 * listener on both buttons. It checks the message text, taps the negative button, and checks that
 * the listener got BUTTON_NEGATIVE exactly once and that the dialog closed.
 */
package com.qq.reader.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.module.readpage.readerui.dialog.ReaderDialogFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Job: the reader's "recommit book list" prompt shows, and the button the user taps is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertDialogJobTest {

    @Test
    public void promptShowsAndReportsTheChosenButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener adds each `which` it receives here, in click order, so the test can count
        // and identify the taps.
        final List<Integer> chosen = new ArrayList<>();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                chosen.add(which);
            }
        };
        // The cast expects the factory to return this package's AlertDialog for id 911.
        AlertDialog dialog = (AlertDialog) ReaderDialogFactory.create(activity, 911, null);
        dialog.setPositiveButton(R.string.booklist_recommit_dialog_title, listener);
        // Both buttons share one listener, so only the recorded `which` tells them apart.
        dialog.setNegativeButton(R.string.alert_dialog_cancel, listener);
        dialog.show();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.booklist_recommit_dialog_msg),
                ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs work posted by the click, such as the dismissal, before the checks below.
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, chosen.size());
        assertEquals(DialogInterface.BUTTON_NEGATIVE, (int) chosen.get(0));
        assertFalse(dialog.isShowing());
    }
}
