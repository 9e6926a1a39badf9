/*
 * Shows one audio book entry under an optional header on a feed card. parseData reads the header's
 * title and intro, then the ext_info fields of the objects in the "data" array. attachView binds
 * those fields to cached views: the cover, a timed tag badge, the title, the description, a
 * shortened anchor name and the chapter count. getCoverUrl can rewrite the stored cover URL.
 */
package com.qq.reader.module.feed.card;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.NetUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.filebrowser.StringCheck;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.card.view.FeedTitleView;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class name :com.qq.reader.module.feed.card.FeedListenBookWithTitleCard
 */
public class FeedListenBookWithTitleCard extends FeedBaseCard {


    /**
     * This is the longest anchor name shown in full; a longer name is cut to one character fewer
     * plus an ellipsis, so the shown text stays at this length.
     */
    private int mMaxAuthorTextLength = 6;

    private static final String JSON_KEY_PODCAST = "anchor";
    private static final String JSON_KEY_TITLE = "showTitle";
    private static final String JSON_KEY_DESC = "desc";
    private static final String JSON_KEY_COVER = "cover";
    private static final String JSON_KEY_BID = "bid";
    private static final String JSON_KEY_MEDIAID = "bookid";
    private static final String JSON_KEY_COUNT = "allAudios";


    /**
     * Keys of the timed badge: the two times it is shown between, its text, the flag that turns
     * the time check on, its color and the extra-info object.
     */
    private static final String JSON_KEY_LMSTARTTIME = "lmstarttime";
    private static final String JSON_KEY_LMENDTIME = "lmendtime";
    private static final String JSON_KEY_ICONDEST = "icondesc";
    private static final String JSON_KEY_LFTAG = "lftag";
    private static final String JSON_KEY_ICONCOLOR = "iconColor";
    private static final String JSON_KEY_EXTINFO = "ext_info";
    private static final String JSON_KEY_DATA = "data";


    private String title;
    private String intro;

    private String mPodcaster;
    private String mCoverUrl;
    private String mDesc;
    private String mBookid;
    private String mMediaId;
    private String mIconColor;
    private int mCount = 0;
    private long mlimitStartTime;
    private long mlimitEndTime;
    private String mIconDest;
    private int mLftag;


    public FeedListenBookWithTitleCard(BaseNativePage card, String feedId) {
        super(card, feedId);
    }


    @Override
    public int getResLayoutId() {
        return R.layout.concept_listenbook_layout;
    }

    @Override
    public void attachView() {
        FeedTitleView feedTitleView = (FeedTitleView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.title);

        // With both title and intro empty, the header keeps the visibility the layout gives it;
        // this method never hides it.
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(intro)) {
            feedTitleView.setVisibility(View.VISIBLE);
            feedTitleView.setTitle(title, intro);
        }

        ImageView mImageView = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.concept_cover_img);

        setImage(mImageView, getCoverUrl(), null);

        boolean isOverDue = false;


        TextView catlog = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.concept_tag_subscript);

        TextView title = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.concept_title);
        //限时类专栏专有展示逻辑
        if (mLftag != 0) {
            long nowTime = System.currentTimeMillis();

            // The times are compared with the current epoch milliseconds. For example, with start
            // 1000 and end 2000, a now of 500 or 2500 marks the badge overdue, while 1500 keeps
            // it. With a zero flag the times are not checked at all.
            if (nowTime < mlimitStartTime || nowTime > mlimitEndTime) {
                isOverDue = true;
            }
        }
        // The badge is shown only when it is in time and has both a color and text.
        if (isOverDue || TextUtils.isEmpty(mIconColor) || TextUtils.isEmpty(getIconDest())) {
            catlog.setVisibility(View.GONE);
        } else {
            catlog.setVisibility(View.VISIBLE);
            // Color.parseColor throws on a color string it cannot read; the catch logs that and
            // hides the badge instead of failing the whole bind.
            try {
                DisplayUtils.applyTagColor(catlog, Color.parseColor(mIconColor));
                catlog.setText(getIconDest());
            } catch (Exception e) {
                Logger.e("FeedListenBookCard", e.getMessage());
                catlog.setVisibility(View.GONE);
            }
        }
        title.setText(getTitle());

        // Selection is set from the clicked state on every bind, so a reused view does not keep a
        // previous card's selection.
        if (isClickedStatus()) {
            title.setSelected(true);
        } else {
            title.setSelected(false);
        }


        TextView tvContent = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.concept_content);
        title.setText(getTitle());
        tvContent.setText(getDesc());

        TextView position = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.concept_podcaster);
        String s = getPodcaster();
        // With the limit of 6, an eight-character name keeps its first five characters and gains
        // "…", six in all; a name of six or fewer characters is shown as it is.
        if (s.length() > mMaxAuthorTextLength) {
            s = s.substring(0, mMaxAuthorTextLength - 1) + "…";
        }
        position.setText(s);

        TextView chapterCount = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.concept_count);


        // The count is put into the chapter_count format string and shown only when positive; zero
        // or a negative value hides the view.
        if (getCount() > 0) {
            chapterCount.setText(String.format(ReaderApplication.getApplicationImp().getString(R.string.chapter_count), getCount()));
            chapterCount.setVisibility(View.VISIBLE);
        } else {
            chapterCount.setVisibility(View.GONE);
        }
        checkClickEnable();
    }


    @Override
    public void doClickedCard() {
        super.doClickedCard();
        View tile = ViewHolderUtils.findCachedView(getCardRootView(), R.id.concept_title);
        // Marks the title selected right away, matching what attachView sets for a clicked card on
        // its next bind.
        tile.setSelected(true);

    }

    /**
     * Returns false for null input, for a missing or empty "data" array, and when any step throws,
     * because the catch swallows the exception.
     */
    @Override
    public boolean parseData(JSONObject jsStr) {
        if (jsStr == null) {
            return false;
        }

        try {
            title = jsStr.optString("title");
            intro = jsStr.optString("intro");


            JSONArray dataArray = jsStr.optJSONArray(JSON_KEY_DATA);


            if (dataArray != null) {
                // Each pass overwrites the same fields, so with several entries the card keeps the
                // values of the last one.
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject contentJs = dataArray.optJSONObject(i);

                    // An entry that is not an object, or that has no ext_info object, makes the
                    // next call throw; the catch then makes the whole parse return false.
                    JSONObject itemJs = contentJs.optJSONObject(JSON_KEY_EXTINFO);

                    mPodcaster = itemJs.optString(JSON_KEY_PODCAST);
                    mTitle = itemJs.optString(JSON_KEY_TITLE);
                    mDesc = itemJs.optString(JSON_KEY_DESC);
                    mCoverUrl = itemJs.optString(JSON_KEY_COVER);
                    mBookid = itemJs.optString(JSON_KEY_BID);
                    mMediaId = itemJs.optString(JSON_KEY_MEDIAID);
                    mlimitStartTime = itemJs.optLong(JSON_KEY_LMSTARTTIME);
                    mlimitEndTime = itemJs.optLong(JSON_KEY_LMENDTIME);
                    mIconDest = itemJs.optString(JSON_KEY_ICONDEST);
                    mLftag = itemJs.optInt(JSON_KEY_LFTAG);
                    mIconColor = itemJs.optString(JSON_KEY_ICONCOLOR);
                    mCount = itemJs.optInt(JSON_KEY_COUNT, 0);

                }
            }
            // A card without an entry in "data" has nothing to show, so none is made of it.
            return dataArray != null && dataArray.length() > 0;
        } catch (Exception e) {

        }
        return false;
    }

    public String getCoverUrl() {
        // An empty or invalid cover URL is replaced by one built from mMediaId and stored, so
        // later calls reuse it. An empty, missing or non-numeric mMediaId builds none and leaves
        // the URL as it is.
        if ((mCoverUrl == null || mCoverUrl.trim().equalsIgnoreCase("") || !NetUtils.isValidUrl(mCoverUrl))
                && StringCheck.isNumeric(mMediaId)) {
            mCoverUrl = DisplayUtils.buildCoverUrl(Long.valueOf(mMediaId), false, 150);
        }
        return mCoverUrl;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getPodcaster() {
        return mPodcaster;
    }


    public String getMediaId() {
        return mMediaId;
    }

    public String getIconDest() {
        return mIconDest;
    }

    public int getCount() {
        return mCount;
    }
}
