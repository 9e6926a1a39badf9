package com.qq.reader.module.feed.subtab.audio;

import com.qq.reader.module.bookstore.qnative.card.base.BaseBookCard;

/**
 * The view model of an audio card of the feed; an audio row binds none of its data
 * (AudioHorizontalItemView.setAudioModel).
 */
public abstract class FeedAudioCard extends BaseBookCard {
}
