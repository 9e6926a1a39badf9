/*
 * Shows a question-and-answer audio card with an optional title row. parseData builds an AudioData
 * from the qanode JSON string inside the first data entry and takes the question id as the card
 * id. attachView then binds the title and the audio view and sets the play button to open the
 * audio detail page. When AudioData arrives through the CardDataListener callback, isDataChanged
 * copies the purchase state and listen count for a matching question, re-saves and redraws the
 * card.
 */
package com.qq.reader.module.feed.card;

import android.text.TextUtils;
import android.util.TimingLogger;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.card.view.FeedTitleView;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.module.sns.question.AudioPlayHelper;
import com.qq.reader.module.sns.question.card.CardDataListener;
import com.qq.reader.module.sns.question.card.view.AudioComItemView;
import com.qq.reader.module.sns.question.data.AudioData;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedQuestionWithTitleCard extends FeedBaseCard implements CardDataListener {

    protected AudioData data;
    /**
     * Style passed to the audio view. It is 1 unless config sets another value, and config must be
     * called before attachView for the change to take effect.
     */
    int viewType = 1;

    private String title = "";

    private String intro = "";

    public FeedQuestionWithTitleCard(BaseNativePage bnp, String cardId) {
        super(bnp, cardId);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.audio_com_card_layout;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // A null json, a missing or empty data array, or any exception while parsing all yield
        // false.
        if (json != null) {

            try {
                title = json.optString("title");
                intro = json.optString("intro");
                JSONArray array = json.optJSONArray("data");
                if (array != null && array.length() > 0) {

                    for (int i = 0; i < array.length(); i++) {

                        JSONObject jsonData = array.optJSONObject(i);
                        // Throws if ext_info is missing or qanode is not valid JSON, and the catch
                        // turns that into false. The first entry either succeeds and returns or
                        // throws, so later entries are never read.
                        String qanode = jsonData.optJSONObject("ext_info").optString("qanode");
                        JSONObject json2 = new JSONObject(qanode);
                        if (json2 != null) {
                            data = new AudioData();
                            data.parse(json2);
                            setCardId(data.getQuestion().getId());
                            return true;
                        }
                    }

                }

            } catch (Exception e) {
                return false;
            }
        }

        return false;
    }

    public void config(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public void attachView() {

        FeedTitleView title = ViewHolderUtils.findCachedView(getCardRootView(), R.id.title);
        if (!TextUtils.isEmpty(this.title) || !TextUtils.isEmpty(this.intro)) {
            title.setVisibility(View.VISIBLE);
            title.setTitle(this.title, this.intro);
        }
        TimingLogger timings = null;
        // TimingLogger is created only in debug builds, so timings stays null otherwise and the
        // dump at the end is skipped.
        if (AppConfig2.DEBUG) {
            timings = new TimingLogger("timing", "begin");
        }
        AudioComItemView audioView = ViewHolderUtils.findCachedView(getCardRootView(), R.id.audio_view);
        // Playback is disabled in the card itself; pressing play instead opens the detail page
        // with isPlay true.
        audioView.setPlayEnable(false);
        audioView.setType(this.viewType);
        audioView.setAudioData(data);
        onCardShowUpLog();
        audioView.setOnPlayBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClickAction(true);
                onToDetailPageUpLog(true);
                StatProxy.onClick(v);
            }
        });
        if (AppConfig2.DEBUG && timings != null) {
            timings.addSplit("attachView");
            timings.dumpToLog();
        }
    }

    protected void doClickAction(boolean isPlay) {
        AudioPlayHelper.openAudioDetail(getEvnetListener().getFromActivity(), data,
                isPlay);

    }

    /**
     * Empty hooks that subclasses can override to log the detail-page jump and each card display;
     * the display hook runs on every attachView.
     */
    protected void onToDetailPageUpLog(boolean isPlay) {
    }

    protected void onCardShowUpLog() {

    }

    @Override
    public boolean isDataChanged(AudioData data) {
        // Requires this card's data to be set by a successful parseData. Only purchased and
        // listenCount are copied, and only when the question ids match; null or a different
        // question returns false.
        if (data != null) {
            String qaId = data.getQuestion().getId();
            if (this.data.getQuestion().getId().equals(qaId)) {
                this.data.getAnswer().setPurchased(data.getAnswer().getPurchased());
                this.data.getAnswer().setListenCount(data.getAnswer().getListenCount());
                try {
                    doReSave();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Redraws only when the card view exists, because attachView looks up its child
                // views from it.
                if (getCardRootView() != null) {
                    attachView();
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean reSaveDataBuild(JSONObject json) throws JSONException {
        // Expects json to hold an answer object; putOpt leaves a key unchanged when the value is
        // null.
        JSONObject jsonAns = json.optJSONObject("answer");
        jsonAns.putOpt("listenCount", data.getAnswer().getListenCount());
        jsonAns.putOpt("purchased", data.getAnswer().getPurchased());
        return true;
    }

    public AudioData getAudioData() {
        return data;
    }
}
