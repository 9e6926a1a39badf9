/*
 * Builds the holders for the featured comic list from a view type code; both known codes wrap a
 * new FeedHor3BookItemView, the featured one in a FeaturedComicViewHolder that also gets tabCard,
 * the feed-book one in a ComicFeedBookViewHolder.
 */
package com.qq.reader.module.comic.views;

import android.content.Context;

import com.qq.reader.module.comic.card.FeedComicTabBaseCard;
import com.qq.reader.module.comic.entity.items.IntCallback;
import com.qq.reader.module.feed.card.view.FeedHor3BookItemView;

public class FeaturedComicCardFactory extends ComicCardAdapter {
    public static final int CARD_FEATURED = 10;
    public static final int CARD_FEED_BOOK = 20;
    /**
     * Handed as is to every featured holder, which checks it for page visibility before reporting
     * an exposure; the two-argument constructor leaves it null.
     */
    public FeedComicTabBaseCard tabCard;

    public FeaturedComicCardFactory(Context context, int page) {
        super(context, page);
    }

    public FeaturedComicCardFactory(Context context, int page, FeedComicTabBaseCard tabCard) {
        super(context, page);
        this.tabCard = tabCard;
    }

    @Override
    public void setExtra(IntCallback callback) {
        super.setExtra(callback);
    }

    @Override
    public CardViewHolder newHolder(Context context, int type) {
        CardViewHolder holder = null;
        switch (type) {
            case CARD_FEATURED:
                FeedHor3BookItemView view = new FeedHor3BookItemView(context);
                holder = new FeaturedComicViewHolder(context, view, tabCard);
                break;
            case CARD_FEED_BOOK:
                FeedHor3BookItemView view2 = new FeedHor3BookItemView(context);
                holder = new ComicFeedBookViewHolder(context, view2);
                break;
        }
        // Any type other than CARD_FEATURED or CARD_FEED_BOOK falls through the switch, so null is
        // returned.
        return holder;
    }
}
