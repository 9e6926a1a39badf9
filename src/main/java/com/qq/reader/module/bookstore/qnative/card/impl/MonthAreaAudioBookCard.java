/*
 * Shows a horizontal row of audiobooks in a single AudioHorizontal3View. parseBookItem builds
 * AudioBookItem entries that carry price text and a play count. showBook picks mDispaly of them
 * and hands the list to the view along with the event listener for playback and item clicks. It
 * also keeps the same selection in displayBookItemList for itemExposure.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.audio.model.AudioBookItem;
import com.qq.reader.module.audio.view.AudioHorizontal3View;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.util.FeedStatusFlags;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 包月专区水平听书展示卡片
 */
public class MonthAreaAudioBookCard extends MonthAreaBaseCard {
    private static final String TAG = "MonthAreaAudioBookCard";

    public MonthAreaAudioBookCard(BaseNativePage page) {
        super(page, "MonthAreaAudioBookCard");
    }

    @Override
    protected void showBook() {
        displayBookItemList.clear();
        List<AudioBookItem> audioBookItemList = new ArrayList<AudioBookItem>();
        // The random index list is used only when its length equals mDispaly. Otherwise the first
        // mDispaly items are taken, which requires getItemList to hold at least that many entries.
        if (showRandomIndexList != null && mDispaly == showRandomIndexList.length) {
            for (int i = 0; i < mDispaly; i++) {
                audioBookItemList.add((AudioBookItem) getItemList().get(showRandomIndexList[i]));
                // audioBookItemList feeds the view, while displayBookItemList holds the same items
                // for the exposure stats.
                displayBookItemList.add((AudioBookItem) getItemList().get(showRandomIndexList[i]));
            }
        } else {
            for (int i = 0; i < mDispaly; i++) {
                audioBookItemList.add((AudioBookItem) getItemList().get(i));
                displayBookItemList.add((AudioBookItem) getItemList().get(i));
            }
        }
        // When mDispaly is 0 the list is empty, and the view is left as it is.
        if(audioBookItemList.size()!=0){
            AudioHorizontal3View audioHorizontal3View = (AudioHorizontal3View) ViewHolderUtils.findCachedView(getCardRootView(), R.id.audio_1x3_v);
            audioHorizontal3View.setVisibility(View.VISIBLE);
            // The view receives exactly mDispaly items with the FeedStatusFlags.noFlags status.
            if (audioBookItemList.size() >= mDispaly) {
                audioHorizontal3View.setBookInfo(audioBookItemList, mDispaly, FeedStatusFlags.noFlags);
            }  else {
                audioHorizontal3View.setVisibility(View.GONE);
                return;
            }
            audioHorizontal3View.setAudioOnClickListener(audioBookItemList, getEvnetListener());

            // Item taps only send the normal click stat by index; audio actions go through
            // setAudioOnClickListener.
            audioHorizontal3View.setOnItemClickListener(new AudioHorizontal3View.HorizontalItemClickListener() {
                @Override
                public void onItemClick(int index) {
                    normalClickStat(index);
                }
            });
            audioHorizontal3View.setCoverMask(true);
        }
    }

    @Override
    protected CardItem parseBookItem(JSONObject json) {
        AudioBookItem bookItem = new AudioBookItem();
        bookItem.parseData(json);
        bookItem.setShowPrice(json.optString("showPrice"));
        // num is parsed with Long.valueOf, so a missing key (an empty string) or a non-numeric
        // value throws NumberFormatException out of this method.
        bookItem.setPlayCount(Long.valueOf(json.optString("num")).longValue());
        return bookItem;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.audio_horizontal3_card;
    }

    @Override
    protected int getTitleLayoutId() {
        return R.id.title_v;
    }

    @Override
    protected void itemExposure() {
        // One exposure is sent per displayed audiobook, using its slot index.
        for(int i=0;i<mDispaly && i<displayBookItemList.size();i++){
            statItemExposure("bid",String.valueOf(displayBookItemList.get(i).getBookId()),i);
        }
    }
}
