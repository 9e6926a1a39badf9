package com.qq.reader.module.bookstore.qnative.card.impl;

import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

/**
 * 编辑推荐 1+4卡片，男生频道（信息流）用: the same card as the girls' one.
 */
public class FeedEditorRecommend4BoyCard extends FeedEditorRecommend4GirlCard {
    /** the card shows in the feed's channel page, not in the book store */
    private final boolean inFeed;

    public FeedEditorRecommend4BoyCard(BaseNativePage page, String name, boolean inFeed) {
        super(page, name);
        this.inFeed = inFeed;
    }
}
