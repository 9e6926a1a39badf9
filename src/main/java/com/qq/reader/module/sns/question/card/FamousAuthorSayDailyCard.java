/*
 * Shows one daily topic card holding a single audio question and answer. parseData reads the
 * title, the subtitle and one "qaNode" object into AudioData. attachView then binds them to the
 * unified title bar and an AudioComItemView. The host page sets columnId and the divider flag
 * through ColumnCard before the view is attached. The "look more" icon opens the list for that
 * column. Tapping the item opens the audio detail, and tapping its play button opens the detail
 * with playback requested.
 */
package com.qq.reader.module.sns.question.card;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.sns.question.AudioPlayHelper;
import com.qq.reader.module.sns.question.card.view.AudioComItemView;
import com.qq.reader.module.sns.question.data.AudioData;
import com.qq.reader.statistics.StatProxy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 大咖说每日话题
 *
 */
public class FamousAuthorSayDailyCard extends BaseCard implements ColumnCard {

    /**
     * Main title of the card; it is also passed as the title of the list page opened from "look
     * more".
     */
    private String title;
    private AudioData data;
    /**
     * Shown as the subtitle under the card title.
     */
    private String recommend;
    /**
     * Set by the host through setBottomDividerState; attachView reads it to show or remove the
     * bottom divider.
     */
    private boolean showBottomDivider;
    /**
     * Column id forwarded to the list jump; it stays 0 unless setColumnId is called.
     */
    private int columnId;

    public FamousAuthorSayDailyCard(BaseNativePage nativePage, String cardId) {
        super(nativePage, cardId);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_famous_author_say_daily;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        recommend = json.optString("recommend");
        title = json.optString("title");
        // The whole question and answer sits in the nested "qaNode" object, which is parsed into a
        // fresh AudioData on each parse.
        JSONObject audio = json.optJSONObject("qaNode");
        data = new AudioData();
        data.parse(audio);
        return true;
    }

    @Override
    public void attachView() {
        // Binding is skipped entirely while the card has no root view.
        if (getCardRootView() != null) {
            UnifyCardTitle unifyCardTitle = (UnifyCardTitle) ViewHolderUtils.findCachedView(getCardRootView(),R.id.card_title);
            unifyCardTitle.setTitle(title);
            unifyCardTitle.setSubTitle(recommend);
            unifyCardTitle.setRightIconLookMore();
            // Opens the list for this column, passing the current question id so that list can
            // refer to it, and reports event_z476.
            unifyCardTitle.setRightIconClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    JumpUtil.goFamousAuthorSayList(getEvnetListener().getFromActivity(),
                            title, columnId, null, getIds());
                    RDM.stat("event_z476", null, ReaderApplication.getApplicationImp());
                }
            });

            AudioComItemView audio = (AudioComItemView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.audio_view);
            // Type 1 selects how AudioComItemView lays out this single daily item.
            audio.setType(1);
            audio.setAudioData(data);
            audio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the item body opens the detail with false for the last argument and
                    // reports event_z475 with origin "0". The play button below passes true and
                    // origin "1", so the two taps can be told apart in statistics.
                    AudioPlayHelper.openAudioDetail(getEvnetListener().getFromActivity(), data, false);
                    Map<String,String> map = new HashMap<String, String>();
                    map.put("origin","0");
                    RDM.stat("event_z475", map, ReaderApplication.getApplicationImp());
                    StatProxy.onClick(v);
                }
            });
            audio.setOnPlayBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AudioPlayHelper.openAudioDetail(getEvnetListener().getFromActivity(), data, true);
                    Map<String,String> map = new HashMap<String, String>();
                    map.put("origin","1");
                    RDM.stat("event_z475", map, ReaderApplication.getApplicationImp());
                    StatProxy.onClick(v);

                }
            });

            if (showBottomDivider) {
                View viewById = ViewHolderUtils.findCachedView(getCardRootView(), R.id.bottom_divider);
                viewById.setVisibility(View.VISIBLE);
            } else {
                View viewById = ViewHolderUtils.findCachedView(getCardRootView(), R.id.bottom_divider);
                viewById.setVisibility(View.GONE);
            }

            // Exposure event_z474 is reported on every attachView, so re-binding the card reports
            // it again.
            RDM.stat("event_z474", null, ReaderApplication.getApplicationImp());
        }
    }

    @Override
    public void setBottomDividerState(boolean showBottomDivider) {
        this.showBottomDivider = showBottomDivider;
    }

    @Override
    public void setColumnId(int columnId) {
        this.columnId = columnId;
    }

    /**
     * Returns the id of the single question this card holds; it depends on parseData having set
     * data.
     */
    private String getIds() {
        return data.getQuestion().getId();
    }
}
