package com.qq.reader.module.sns.question;

import android.app.Activity;

import com.qq.reader.module.sns.question.data.AudioData;
import com.qq.reader.module.sns.question.record.AudioMediaManager;

/**
 * Opens an audio answer from a card: with play, it plays at once.
 */
public class AudioPlayHelper {

    public static void open(Activity activity, AudioData data, boolean play) {
        if (play && data != null) {
            AudioMediaManager.getInstance().play(data, null);
        }
    }
}
