/*
 * Shows a three-button menu while text is being read aloud, asking the shared TtsManager for the
 * playback state each time the menu opens and again on each pause-button click. Pause and resume
 * go straight to TtsManager. The settings and stop buttons only close the menu and hand the action
 * to the Listener the screen passed in.
 */
package com.qq.reader.module.readpage.readerui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.plugin.tts.TtsManager;
import com.qq.reader.view.BaseDialog;

/**
 * The reading screen's menu while reading aloud: pause or resume, the speaker settings, and
 * stop (which the screen does through its listener).
 */
public class ReaderTtsMenu extends BaseDialog {

    public interface Listener {
        void onTtsSettings();

        void onTtsStop();
    }

    private final TextView pause;

    public ReaderTtsMenu(Activity activity, final Listener listener) {
        initDialog(activity, null, R.layout.readpage_tts_menu, true, false, true);
        pause = (TextView) findViewById(R.id.tts_pause);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is made from TtsManager's state at click time, not from the label, so
                // a stale label still toggles the right way.
                if (TtsManager.getInstance().isBusy()) {
                    TtsManager.getInstance().pauseByUser();
                } else {
                    TtsManager.getInstance().resumeByUser();
                }
                cancel();
            }
        });
        findViewById(R.id.tts_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is cancelled before the listener runs, so whatever the screen opens
                // next is not left behind this dialog.
                cancel();
                listener.onTtsSettings();
            }
        });
        findViewById(R.id.tts_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                listener.onTtsStop();
            }
        });
    }

    public void showMenu() {
        // The label is set again on every show, because playback may have paused or resumed while
        // the menu was hidden.
        pause.setText(TtsManager.getInstance().isBusy() ? R.string.readpage_tts_pause : R.string.readpage_tts_resume);
        show();
    }
}
