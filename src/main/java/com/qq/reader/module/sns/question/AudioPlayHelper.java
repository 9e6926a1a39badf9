package com.qq.reader.module.sns.question;

import android.app.Activity;

import com.qq.reader.R;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.sns.question.data.AudioData;

import java.util.Locale;

/**
 * What the answer views share: the tip on an answer's play button, counts as they are shown, and
 * opening a question.
 */
public class AudioPlayHelper {

    /**
     * The tip on the play button (empty for none) and the button's background.
     */
    public static class TipInfo {
        public String text;
        public int backgroundRes;
    }

    /**
     * An answer the user may hear (bought, free or a voice of the app) shows its label; one that
     * costs shows its price.
     */
    public static TipInfo getTipInfo(AudioData data) {
        TipInfo info = new TipInfo();
        AudioData.AnswerData answer = data == null ? null : data.getAnswer();
        int price = data == null || data.getQuestion() == null ? 0 : data.getQuestion().getPrice();
        if (answer == null || answer.getPurchased() == 1 || price <= 0) {
            info.text = answer == null ? "" : answer.getLabel();
            info.backgroundRes = R.drawable.bg_audio_player_brown_selector;
        } else {
            info.text = price + "书币偷偷听";
            info.backgroundRes = R.drawable.bg_audio_player_black_selector;
        }
        return info;
    }

    /**
     * 9999 stays as it is, 12345 reads "1.2万".
     */
    public static String formatCount(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        return String.format(Locale.US, "%.1f万", count / 10000f);
    }

    /**
     * Opens the question of data; play tells whether it was the play button that was tapped.
     */
    public static void openAudioDetail(Activity activity, AudioData data, boolean play) {
        if (activity == null || data == null || data.getQuestion() == null) {
            return;
        }
        JumpUtil.goQuestionDetail(activity, data.getQuestion().getId());
    }
}
