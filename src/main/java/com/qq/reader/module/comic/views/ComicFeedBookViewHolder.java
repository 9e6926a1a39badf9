/*
 * Adapts a ComicCategory to the feed's three-book item view. bindData applies the base padding and
 * converts the entity into a ListCard. It then hands the card to the FeedHor3BookItemView that
 * serves as the holder's root. Finally it installs a click listener that reports the position
 * through the callback before passing the click to StatProxy.
 */
package com.qq.reader.module.comic.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.bookstore.qnative.card.model.ListCard;
import com.qq.reader.module.bookstore.qnative.card.model.TextItem;
import com.qq.reader.module.comic.entity.ComicCategory;
import com.qq.reader.module.comic.entity.items.ComicEntity;
import com.qq.reader.module.comic.entity.items.IntCallback;
import com.qq.reader.module.feed.card.view.FeedHor3BookItemView;
import com.qq.reader.statistics.StatProxy;

public class ComicFeedBookViewHolder extends CardViewHolder {
    private ComicCategory comicBook;

    public ComicFeedBookViewHolder(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public void bindData(final ComicEntity entity, final int position, final IntCallback callback) {
        super.bindData(entity, position, callback);
        // Entities of another type, or a parent of another view class, get padding only and keep
        // whatever content and listener they already had.
        if(entity instanceof ComicCategory && parent instanceof FeedHor3BookItemView) {
            comicBook = (ComicCategory) entity;
            if(comicBook != null){
                ListCard bookItem = toBookItem(comicBook);
                ((FeedHor3BookItemView) parent).setViewData(bookItem);
                // Each bind replaces the previous listener, so the captured position always
                // matches the latest binding.
                parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callback != null) {
                            callback.onResult(position);
                        }
                        StatProxy.onClick(view);
                    }
                });
            }
        }
    }

    public ListCard toBookItem(ComicCategory comicBook){
        if(comicBook == null)
            return null;
        // cid must be a decimal long string, because Long.parseLong throws NumberFormatException
        // on anything else.
        ListCard item = new ListCard(comicBook.cid);
        item.coverUrl = DisplayUtils.getCoverUrl(Long.parseLong(comicBook.cid), DisplayUtils.dp2px(96.0F), DisplayUtils.dp2px(128.0F));//封面规格96x128
        item.title = comicBook.title;
        item.level = 1;
        item.coverTag = 0;
        if(!TextUtils.isEmpty(comicBook.desc)) {
            item.item = new TextItem(comicBook.desc, 101);
        }
        return item;
    }
}
