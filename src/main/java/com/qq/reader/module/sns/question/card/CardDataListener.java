package com.qq.reader.module.sns.question.card;

import com.qq.reader.module.sns.question.data.AudioData;

/**
 * A card that shows a question: a page hands it the question a screen gave back (heard or bought)
 * and the card takes the new state when it is its own question.
 */
public interface CardDataListener {

    /**
     * Returns whether data was this card's question (and the card took its state).
     */
    boolean isDataChanged(AudioData data) throws Exception;
}
