package com.qq.reader.module.bookstore.secondpage.card;

import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

public class TopicSingleLongImageDividerCard extends TopicSingleLongImageCard {

    public TopicSingleLongImageDividerCard(BaseNativePage nativePage, String name) {
        super(nativePage, name);
    }

    /**
     * Same long-image topic card, with the divider shown on every card but the first.
     */
    @Override
    protected boolean shouldShowDivider() {
        return true;
    }
}
