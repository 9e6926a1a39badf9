package com.qq.reader.common.emotion;

/**
 * An emoticon that goes into a text as its code, "[emot=default,N/]", which EmotionParser draws
 * as the image.
 */
public class TextEmoticon extends Emoticon {

    /** the code put into the text */
    public final String text;

    public TextEmoticon(int index) {
        super(index);
        this.text = "[emot=default," + index + "/]";
    }
}
