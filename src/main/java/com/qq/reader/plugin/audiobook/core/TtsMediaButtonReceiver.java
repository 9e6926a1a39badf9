/*
 * Handles headset events for text-to-speech playback through the TtsManager singleton and only
 * pauses or resumes. An audio-becoming-noisy broadcast pauses speech that is active. A
 * headset-hook key release toggles between pause and resume while the session is not stopped.
 */
package com.qq.reader.plugin.audiobook.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.plugin.tts.TtsManager;

/**
 *  一个更纯粹的MediaButtonReceiver，只处理暂停和继续的操作
 */
public class TtsMediaButtonReceiver extends BroadcastReceiver {
    
    private static final String TAG = MediaButtonIntentReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        
        Logger.d(TAG, "TtsMediaButtonReceiver onReceive intent =" + intent);
        KeyEvent event = intent
                .getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        // The noisy broadcast is checked first because it carries no key event, so the null check
        // below applies only to key intents.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            // 拔出耳机时
            if(TtsManager.getInstance().isNotStopped() && TtsManager.getInstance().isBusy()) {
                TtsManager.getInstance().pauseByUser();
            }
        }  else {
            if (event == null) {
                return;
            }
            int keycode = event.getKeyCode();
            int action = event.getAction();
            // Only ACTION_UP counts, so one press-and-release toggles once instead of twice.
            if (keycode == KeyEvent.KEYCODE_HEADSETHOOK
                    && action == KeyEvent.ACTION_UP) {
                // While the session is stopped the key is ignored.
                if (TtsManager.getInstance().isNotStopped()) {
                    if (TtsManager.getInstance().isBusy()) {
                        TtsManager.getInstance().pauseByUser();
                    } else {
                        TtsManager.getInstance().resumeByUser();
                    }
                }
            }
        }
    }
    
}
