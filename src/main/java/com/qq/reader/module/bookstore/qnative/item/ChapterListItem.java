/*
 * Parses a chapter-list entry from JSON, fills one of two card text layouts chosen by card id,
 * builds a summary from the comic id and a range set separately, and opens a comic detail page by
 * that id. parseData should run before fillCard or openDetail so the fields are filled.
 */
package com.qq.reader.module.bookstore.qnative.item;

import android.text.TextUtils;

import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.card.model.CardTextBuilder;
import com.qq.reader.module.bookstore.qnative.card.model.ExtendedCard;

import org.json.JSONObject;

public class ChapterListItem extends BookItem {
    private int rangeStart;
    private int rangeEnd;

    public long totalNum;
    public String unit;
    public String totalChapter;
    public String sortType;
    public long cmId;

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        cmId = json.optLong("cmid");
        sortType = json.optString("sortType");
        // The count arrives as a string; an empty value keeps totalNum at its prior value (0 by
        // default), and non-numeric text throws NumberFormatException.
        String totalNumber = json.optString("num");
        totalChapter = json.optString("totalChapter");
        JSONObject extJson = json.optJSONObject("ext");
        // Without an "ext" object, unit keeps its prior value.
        if (extJson != null) {
            unit = extJson.optString("unit");
        }
        if (!TextUtils.isEmpty(totalNumber)) {
            totalNum = Long.parseLong(totalNumber);
        }
    }

    @Override
    protected void fillCard(int cardId) {
        CardTextBuilder builder = ((ExtendedCard) this.card).getTextBuilder();

        // cardId selects which layout of the card gets filled
        switch (cardId) {
            // Any card id other than 7 or 3 leaves the builder untouched.
            case 7:
                builder.setTimedDetail(getSubTitle(), totalChapter, DisplayUtils.dateStringToMillis(getUpdateTime()), totalNum, unit);
                break;
            case 3:
                builder.setJoinedInfo(getTitle(), getSubTitle(), kind);
                break;
        }
    }

    public void setRange(int rangeStart, int rangeEnd) {
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
    }

    /**
     * Both range ends stay 0 until setRange is called.
     */
    @Override
    public String getSummary() {
        return DisplayUtils.formatChapterRange(cmId, rangeStart, rangeEnd);
    }

    public void openDetail(EventListener eventListener) {
        // cmId is 0 here when "cmid" was absent.
        JumpUtil.goComicDetail(eventListener.getFromActivity(), String.valueOf(cmId), null, null);
    }
}
