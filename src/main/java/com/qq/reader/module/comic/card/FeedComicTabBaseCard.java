/*
 * Shared base for the comic feed cards: it decodes a column of comics from the card JSON through
 * the subclass's getComicColumnInfo, binds the column title bar with an optional more link, and
 * records statistics. parseData stores the column and a userPrefer value; every later step reads
 * comicColumnInfo, so parseData must run first. Each statistic looks up an event name from a
 * column id and a type code, and sends origin and actionId only when a name is found. Exposure
 * statistics go out only while the hosting comic fragment is visible to the user.
 */
package com.qq.reader.module.comic.card;

import android.text.TextUtils;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.comic.entity.ComicBook;
import com.qq.reader.module.comic.entity.ComicColumnInfo;
import com.qq.reader.module.comic.page.ComicPage;
import com.qq.reader.module.feed.subtab.comic.FeedTabComicFragment;
import com.qq.reader.statistics.StatProxy;
import com.torratro.support.StatisticsReporter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class FeedComicTabBaseCard<T extends ComicBook> extends BaseCard {

    /**
     * Column id for which cardExposure also calls statColumnExposure; the check there compares
     * against the same literal.
     */
    public static final String CID_COMIC_GUESS_YOU_LIKE = "12095";
    public static final String JSON_KEY_CID = "cid";
    public static final String TEXT_COMIC_TITLE_MORE = "更多戳这里";
    protected ComicColumnInfo<T> comicColumnInfo;
    /**
     * Set once during construction from the bound page; null when that page is not a ComicPage.
     */
    public ComicPage page = getPage();
    /**
     * userPrefer from the card JSON, 0 when absent, sent as the origin value of every statistic.
     */
    private int sex;
    UnifyCardTitle title_v;

    /**
     * Subclasses decode the whole card JSON into a typed column here; parseData stores the result.
     */
    abstract ComicColumnInfo<T> getComicColumnInfo(JSONObject jSONObject);

    protected FeedComicTabBaseCard(BaseNativePage baseNativePage, String str) {
        super(baseNativePage, str);
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        this.sex = jSONObject.optInt("userPrefer");
        this.comicColumnInfo = getComicColumnInfo(jSONObject);
        // Subclasses may replace this id afterwards with the JSON cid string.
        setColumnId(String.valueOf(this.comicColumnInfo.getColumnId()));
        return true;
    }

    @Override
    public void attachView() {
        // Without column data the title view is neither looked up nor initialised.
        if (this.comicColumnInfo != null) {
            getCardRootView();
            this.title_v = (UnifyCardTitle) ViewHolderUtils.findCachedView(getCardRootView(), R.id.title_v);
            // Runs a subclass override when one exists.
            initTitleView();
        }
    }

    public void doMoreClick(String str) {
        try {
            // The more-click statistic is recorded only when the URL runs without throwing; an
            // exception is printed and swallowed, so a failed jump leaves no statistic.
            URLCenter.excuteURL(getEvnetListener().getFromActivity(), str);
            onClickMoreStat(this.comicColumnInfo.getColumnId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onClickMoreStat(int i) {
        // Type code 3 is used for a more-link click; an empty event name means no mapping exists
        // and nothing is sent.
        String eventName = StatisticsReporter.StatEvents.EventNameMapper.getEventName(i, 3);
        if (!TextUtils.isEmpty(eventName)) {
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("origin", String.valueOf(this.sex));
            hashMap.put("actionId", String.valueOf(i));
            RDM.stat(eventName, hashMap, ReaderApplication.getApplicationImp());
        }
    }

    protected void onShowMoreStat(int i) {
        // Same shape as onClickMoreStat, with type code 4.
        String eventName = StatisticsReporter.StatEvents.EventNameMapper.getEventName(i, 4);
        if (!TextUtils.isEmpty(eventName)) {
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("origin", String.valueOf(this.sex));
            hashMap.put("actionId", String.valueOf(i));
            RDM.stat(eventName, hashMap, ReaderApplication.getApplicationImp());
        }
    }

    protected void onShowStat() {
        // Type code 1 with the card's own column id, sent for the card being shown.
        int columnId = this.comicColumnInfo.getColumnId();
        String eventName = StatisticsReporter.StatEvents.EventNameMapper.getEventName(columnId, 1);
        if (!TextUtils.isEmpty(eventName)) {
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("origin", String.valueOf(this.sex));
            hashMap.put("actionId", String.valueOf(columnId));
            RDM.stat(eventName, hashMap, ReaderApplication.getApplicationImp());
        }
    }

    protected void onClickBookStat(int i) {
        // Type code 2; the subclasses call it only after a qurl ran successfully.
        String eventName = StatisticsReporter.StatEvents.EventNameMapper.getEventName(i, 2);
        if (!TextUtils.isEmpty(eventName)) {
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("origin", String.valueOf(this.sex));
            hashMap.put("actionId", String.valueOf(i));
            RDM.stat(eventName, hashMap, ReaderApplication.getApplicationImp());
        }
    }

    protected void initTitleView() {
        if (this.title_v != null) {
            this.title_v.setTitle(this.comicColumnInfo.getTitle());
            this.title_v.setTitleLeftIconUrl(this.comicColumnInfo.getTitleIconUrl());
            this.title_v.setStyle(6);
            // The more link is hidden when the column reports no more content or has an empty more
            // URL; 8 is View.GONE for both the icon and the right part, and the early return
            // leaves no click listener.
            if (!this.comicColumnInfo.hasMore() || TextUtils.isEmpty(this.comicColumnInfo.getMoreUrl())) {
                this.title_v.setRightIconVisibility(8);
                this.title_v.setRightPartVisibility(8);
                return;
            }
            this.title_v.setRightText("更多戳这里");
            this.title_v.setRightIconVisibility(0);
            this.title_v.setRightPartVisibility(0);
            // Captured at bind time, so the listener keeps this URL even if the column info
            // changes.
            final String moreUrl = this.comicColumnInfo.getMoreUrl();
            this.title_v.setRightIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FeedComicTabBaseCard.this.doMoreClick(moreUrl);
                    StatProxy.onClick(view);
                }
            });
        }
    }

    ComicPage getPage() {
        // Any bound page that is not a ComicPage, including none, yields null.
        if (getBindPage() == null || !(getBindPage() instanceof ComicPage)) {
            return null;
        }
        return (ComicPage) getBindPage();
    }

    @Override
    public void cardExposure() {
        super.cardExposure();
        // The superclass exposure runs every time; statistics follow only while the page is
        // visible.
        if (isPageVisible()) {
            onShowStat();
            // Same value as CID_COMIC_GUESS_YOU_LIKE, compared as strings.
            if (this.comicColumnInfo != null && TextUtils.equals("12095", String.valueOf(this.comicColumnInfo.getColumnId()))) {
                statColumnExposure();
            }
        }
    }

    public boolean isPageVisible() {
        // True only when the page has a listener, the event listener is a FeedTabComicFragment,
        // and that fragment's user-visible hint is set.
        return this.page.getListener() != null && (getEvnetListener() instanceof FeedTabComicFragment) && ((FeedTabComicFragment) getEvnetListener()).getUserVisibleHint();
    }
}
