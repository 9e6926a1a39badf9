package com.qq.reader.module.bookstore.qnative.card.danmaku;

import android.graphics.Bitmap;

import com.qq.reader.module.danmaku.model.DanmakuItem;

import java.util.List;
import java.util.Map;

/**
 * What holds the danmakus a card shows (the world news comment page): the items, and the pictures
 * of their senders by address.
 */
public interface DanmakuHost {

    List<DanmakuItem> getDanmakus();

    Map<String, Bitmap> getImagePool();
}
