package com.qq.reader.module.sns.question.card;

import com.qq.reader.module.sns.question.data.AudioData;

/**
 * A card that shows an audio question; told when the question changed elsewhere (bought, heard).
 * Returns whether the card showed that question.
 */
public interface CardDataListener {
    boolean isDataChanged(AudioData data);
}
