/*
 * Shows a "more" entry under the hot chapter comments that opens the full list of hot comments
 * when tapped. The constructor copies the book, chapter, floor-paging and display flags from the
 * page extras into fields, and each click passes them to JumpUtil.goToHotChapterComments. No data
 * is parsed from JSON, and refresh only sets the click listener again.
 */
package com.qq.reader.module.sns.reply.card;

import android.os.Bundle;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONObject;

public class MoreCard extends BaseCommentCard {
    private static final String TAG = "MoreCard";
    private long bid;
    private int chapterId;
    private long chapterUuid;
    private int floorIndex;
    private int floorNext;
    private boolean isShowQA;
    private boolean isFinish;

    /**
     * Missing extras fall back to the defaults given here, so the card always has values to pass
     * on a click.
     */
    public MoreCard(BaseNativePage baseNativePage, Bundle extras, int mEventType) {
        super(baseNativePage, "MoreCard", mEventType);
        bid = extras.getLong("URL_BUILD_PERE_BOOK_ID", 0L);
        chapterId = extras.getInt("URL_BUILD_PERE_CHAPTER_ID", 0);
        floorIndex = extras.getInt("floor_index", 2147473647);
        floorNext = extras.getInt("floor_next", -20);
        isShowQA = extras.getBoolean("LOCAL_STORE_KEY_IS_SHOW_QA");
        isFinish = extras.getBoolean("LOCAL_STORE_KEY_IS_FINISH", false);
        chapterUuid = extras.getLong("URL_BUILD_PERE_CHAPTER_UUID");
    }


    /**
     * Reads nothing from the JSON and always reports success, so the card depends only on the
     * constructor extras.
     */
    protected boolean parseData(JSONObject jsonObject) throws Exception {

        return true;
    }

    /**
     * The listener reads the fields at click time, so it uses the values the constructor stored.
     */
    public void attachView() {
        View moreView = getCardRootView();
        moreView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                JumpUtil.goToHotChapterComments(getEvnetListener().getFromActivity(), "全部热门想法", String.valueOf(bid), String.valueOf(chapterId), String.valueOf(chapterUuid), isShowQA, isFinish,floorIndex,floorNext, null);
                StatProxy.onClick(arg0);
            }
        });
    }

    public int getResLayoutId() {
        return R.layout.layout_hot_chapter_more_card;
    }

    /**
     * The base refresh runs first, then the click listener is set again on the current root view.
     */
    public void refresh() {
        super.refresh();
        attachView();
    }

}
