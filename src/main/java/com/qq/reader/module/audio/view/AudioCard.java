package com.qq.reader.module.audio.view;

import com.qq.reader.module.bookstore.qnative.card.base.BaseBookCard;
import com.qq.reader.module.bookstore.qnative.card.model.CardText;

/**
 * The view model of an audio book that AudioHorizontalItemView shows: its texts.
 */
public abstract class AudioCard extends BaseBookCard {

    public abstract CardText getBookInfo();
}
