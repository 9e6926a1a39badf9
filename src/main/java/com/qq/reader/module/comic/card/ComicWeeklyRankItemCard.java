/*
 * Renders one comic in a weekly rank list at a fixed position, with a fixed column id of 512196
 * used both for the column tag and for the click stat. A click opens the book's qurl if it has
 * one. It falls back to the comic detail page when the qurl is empty or excuteURL throws, and the
 * stat is reported in every case.
 */
package com.qq.reader.module.comic.card;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.comic.entity.ComicBook;
import com.qq.reader.module.comic.views.ComicStoreWeeklyRankItemView;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.StatTags;
import com.torratro.support.StatisticsReporter;

import org.json.JSONObject;

public class ComicWeeklyRankItemCard extends BaseCard {

    /**
     * Rank index given at construction and passed to the view unchanged.
     */
    private final int position;
    private ComicBook comicBookInfo;

    public ComicWeeklyRankItemCard(BaseNativePage page, String key, int index) {
        super(page, key);
        this.position = index;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.comic_store_ranklist_item;
    }

    @Override
    public boolean parseData(JSONObject jsonObject) {
        Gson gson = new Gson();
        comicBookInfo = gson.fromJson(jsonObject.toString(), ComicBook.class);
        // The column id is fixed rather than read from the JSON.
        setColumnId(String.valueOf(512196));
        return true;
    }

    @Override
    public void attachView() {
        attachView(getCardRootView());
    }

    /**
     * Public so a caller can bind this card's data into a root view other than its own; that root
     * must contain container_v.
     */
    public void attachView(View root) {
        StatTags.setColumnTag(root, getColumnId());
        ComicStoreWeeklyRankItemView weeklyRankItemView = (ComicStoreWeeklyRankItemView) ViewHolderUtils.findCachedView(root, R.id.container_v);
        weeklyRankItemView.setIndex(position);
        weeklyRankItemView.setViewData(comicBookInfo);
        weeklyRankItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(comicBookInfo.getQurl())) {
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), comicBookInfo.getQurl());
                    } catch (Exception e) {
                        e.printStackTrace();
                        JumpUtil.goComicDetail(getEvnetListener().getFromActivity(), String.valueOf(comicBookInfo.getBookId()), null, null);
                    }
                } else {
                    JumpUtil.goComicDetail(getEvnetListener().getFromActivity(), String.valueOf(comicBookInfo.getBookId()), null, null);
                }
                // Reported after either navigation path, including the fallback.
                onClickBookStat(512196);
                StatProxy.onClick(view);
            }
        });
    }

    private void onClickBookStat(int statCid) {
        // Type 2 selects the click event for the column id.
        String eventName = StatisticsReporter.StatEvents.EventNameMapper.getEventName(statCid, 2);

        RDM.stat(eventName
                , null, ReaderApplication.getApplicationImp());
    }
}
