/*
 * Turns headset and media-key input into the player's command broadcasts. An unplugged headset
 * (audio becoming noisy) pauses. Key-up events of the play/pause, pause, next and previous keys
 * map to their actions, and every other event is dropped.
 */
package com.qq.reader.plugin.audiobook.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

/**
 * The headset and media keys for the audio book player: turns each key (and unplugging the
 * headset) into the player's command broadcast.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String command = null;
        // This broadcast carries no key event, so it is handled before the key lookup.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            command = PlayerActions.SERVICE_PAUSE_ACTION;
        } else {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Only key-up is acted on, so one press sends one command instead of two.
            if (event == null || event.getAction() != KeyEvent.ACTION_UP) {
                return;
            }
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    command = PlayerActions.SERVICE_TOGGLE_PAUSE_ACTION;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    command = PlayerActions.SERVICE_PAUSE_ACTION;
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    command = PlayerActions.SERVICE_NEXT_ACTION;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    command = PlayerActions.SERVICE_PREVIOUS_ACTION;
                    break;
                default:
                    // Other keys send no broadcast.
                    return;
            }
        }
        // Restricted to the app's own package.
        context.sendBroadcast(new Intent(command).setPackage(context.getPackageName()));
    }
}
