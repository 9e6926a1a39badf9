/*
 * Shows one featured comic in a three-book feed item view and reports its exposure and clicks.
 * bindData lets bindView turn the ComicBook into a ListCard and keep it in comicData, reports the
 * exposure, then sets a click listener that opens the book's qurl or falls back to the comic
 * detail page. Both reports send the book's stat params under the same page keys and differ only
 * in event name.
 */
package com.qq.reader.module.comic.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.card.model.ListCard;
import com.qq.reader.module.bookstore.qnative.card.model.TextItem;
import com.qq.reader.module.comic.card.FeedComicTabBaseCard;
import com.qq.reader.module.comic.entity.ComicBook;
import com.qq.reader.module.comic.entity.items.ComicEntity;
import com.qq.reader.module.comic.entity.items.IntCallback;
import com.qq.reader.module.feed.card.view.FeedHor3BookItemView;
import com.qq.reader.statistics.StatProxy;

import java.util.HashMap;

public class FeaturedComicViewHolder extends CardViewHolder {
    private ComicBook comicData;
    /**
     * Exposure is reported only while this card's page is visible.
     */
    FeedComicTabBaseCard tabCard;

    public FeaturedComicViewHolder(Context context, ViewGroup parent, FeedComicTabBaseCard parentCard) {
        super(context, parent);
        this.tabCard = parentCard;
    }

    @Override
    public void bindData(ComicEntity entity, int position, IntCallback callback) {
        super.bindData(entity, position, callback);
        bindView(entity, position);
        // Reads comicData, so it depends on bindView having set it; if bindView returned early,
        // the value from an earlier bind is used.
        reportExposure(comicData.getStatParams());
        // The id is fixed at bind time for the fallback jump, while the qurl and stat params are
        // read from comicData when the click happens.
        final String bookId = String.valueOf(comicData.getBookId());
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(comicData.getQurl())) {
                    try {
                        // The holder's context must be an Activity for this cast; a click is
                        // reported only when the URL runs without throwing, and any exception
                        // falls back to the detail page.
                        URLCenter.excuteURL((Activity) context, comicData.getQurl());
                        reportClick(comicData.getStatParams());
                    } catch (Exception e) {
                        e.printStackTrace();
                        JumpUtil.goComicDetail((Activity) context, bookId, "1", null);
                    }
                } else {
                    JumpUtil.goComicDetail((Activity) context, bookId, "1", null);
                }
                // Runs on every click, whichever jump was taken.
                StatProxy.onClick(v);
            }
        });
    }

    protected void bindView(ComicEntity entity, int position) {
        // Leaves comicData and the view untouched unless the entity is a ComicBook and the
        // holder's view is a FeedHor3BookItemView.
        if (!(entity instanceof ComicBook) || !(parent instanceof FeedHor3BookItemView)) {
            return;
        }
        comicData = (ComicBook) entity;
        if (comicData != null) {
            ListCard data = buildViewData(comicData);
            ((FeedHor3BookItemView)parent).setViewData(data);
        }
    }

    public ListCard buildViewData(ComicBook comicBook) {
        if (comicBook == null) {
            return null;
        }
        ListCard listCard = new ListCard(String.valueOf(comicBook.getBookId()));
        // ListCard fields are reused the way the feed item view reads them: title carries the
        // cover URL sized 96 by 128 dp in pixels, description the book name, and count the tag
        // type from the corner mark.
        listCard.title = comicBook.getCoverUrl(DisplayUtils.dip2px(96.0f), DisplayUtils.dip2px(128.0f));
        listCard.description = comicBook.getBookName();
        listCard.level = 1;
        listCard.count = DisplayUtils.toTagType(comicBook.getCornerMark());
        TextItem item2 = new TextItem(comicBook.getDesc(), 101);
        listCard.item = item2;
        return listCard;
    }

    private void reportExposure(Object statParams) {
        if (statParams == null || !tabCard.isPageVisible()) {
            return;
        }
        String id = statParams.toString();
        HashMap<String, String> params = new HashMap<>();
        params.put("pn", "pn_featured_comic");
        params.put("pdid", "pn_featured_comic");
        // dis is the send time in milliseconds.
        params.put("dis", "" + System.currentTimeMillis());
        params.put("stat_params", id);
        RDM.stat("event_feed_exposure", params, ReaderApplication.getApplicationImp());
    }

    private void reportClick(Object statParams) {
        if (statParams == null) {
            return;
        }
        String id = statParams.toString();
        HashMap<String, String> params = new HashMap<>();
        params.put("pn", "pn_featured_comic");
        params.put("pdid", "pn_featured_comic");
        params.put("dis", "" + System.currentTimeMillis());
        params.put("stat_params", id);
        RDM.stat("event_feed_click", params, ReaderApplication.getApplicationImp());
    }
}
