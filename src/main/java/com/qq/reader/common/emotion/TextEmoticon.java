package com.qq.reader.common.emotion;

import com.qq.reader.R;

/**
 * An emoticon that goes into a text as its code, "[emot=default,N/]", which EmotionParser draws
 * as the image.
 */
public class TextEmoticon extends Emoticon {

    /** the code put into the text */
    public final String text;

    /** the pictures of the default set, emoticon 1 first */
    private static final int[] PICTURES = {
            R.drawable.emotion_default_1, R.drawable.emotion_default_2, R.drawable.emotion_default_3,
            R.drawable.emotion_default_4, R.drawable.emotion_default_5, R.drawable.emotion_default_6,
            R.drawable.emotion_default_7, R.drawable.emotion_default_8, R.drawable.emotion_default_9,
            R.drawable.emotion_default_10, R.drawable.emotion_default_11, R.drawable.emotion_default_12,
            R.drawable.emotion_default_13, R.drawable.emotion_default_14, R.drawable.emotion_default_15,
            R.drawable.emotion_default_16, R.drawable.emotion_default_17, R.drawable.emotion_default_18,
            R.drawable.emotion_default_19, R.drawable.emotion_default_20,
    };

    public TextEmoticon(int index) {
        super(index);
        this.text = "[emot=default," + index + "/]";
    }

    /**
     * The picture of emoticon number (as its code writes it); one the set does not hold shows the
     * default emoticon.
     */
    public static int picture(String number) {
        try {
            int index = Integer.parseInt(number.trim());
            if (index >= 1 && index <= PICTURES.length) {
                return PICTURES[index - 1];
            }
        } catch (NumberFormatException e) {
            // not a number of the set
        }
        return R.drawable.icon_emotion_default_day;
    }
}
