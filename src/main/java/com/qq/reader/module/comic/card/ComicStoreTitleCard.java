/*
 * Turns a column JSON into a ComicColumnInfo with Gson and renders only its title row: the title
 * text and left icon in style 6, with the right-side icon and text hidden. attachView binds the
 * title and reports exposure only when parsing produced a value. onShowStat maps the column id to
 * an event name with type 1.
 */
package com.qq.reader.module.comic.card;

import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.comic.entity.ComicBook;
import com.qq.reader.module.comic.entity.ComicColumnInfo;
import com.torratro.support.StatisticsReporter;

import org.json.JSONObject;

public class ComicStoreTitleCard extends FeedComicTabBaseCard {

    private ComicColumnInfo comicColumnInfo;

    public ComicStoreTitleCard(BaseNativePage bnp, String scriptId) {
        super(bnp, scriptId);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.comic_bookstore_title_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // Parses the whole object; parseData reports success regardless of which fields were
        // present.
        comicColumnInfo = new Gson().fromJson(jsonObject.toString(), new TypeToken<ComicColumnInfo<ComicBook>>() {
        }.getType());
        return true;
    }

    @Override
    ComicColumnInfo getComicColumnInfo(JSONObject columnJson) {
        // Column info is parsed directly in parseData, so this hook returns nothing.
        return null;
    }

    @Override
    public void attachView() {
        if (comicColumnInfo != null) {
            // The returned root is not kept here; initTitleView fetches it again.
            getCardRootView();
            initTitleView();
            cardExposure();
        }
    }

    @Override
    public void onShowStat() {
        String eventName = StatisticsReporter.StatEvents.EventNameMapper.
                getEventName(comicColumnInfo.getCid(), 1);
        RDM.stat(eventName, null, ReaderApplication.getApplicationImp());
    }

    @Override
    public void initTitleView() {
        UnifyCardTitle cardTitle = (UnifyCardTitle) ViewHolderUtils.findCachedView(getCardRootView(), R.id.title_v);
        if (cardTitle != null) {
            cardTitle.setTitle(comicColumnInfo.getTitle());
            cardTitle.setStyle(6);
            cardTitle.setRightIconVisibility(View.GONE);
            cardTitle.setRightTextVisibility(View.GONE);
            cardTitle.setTitleLeftIconUrl(comicColumnInfo.getTitleIconUrl());
        }
    }

}
