/*
 * Top title card of the audio question page: parseData reads title and content from the card JSON,
 * and attachView writes them into two text views of the card layout.
 */
package com.qq.reader.module.sns.question.card;

import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONObject;

/**
 * 问听顶部标题卡
 */
public class AudioTitleCard extends BaseCard
{
    private String mTitle, mContent;

    public AudioTitleCard(BaseNativePage nativePage, String s)
    {
        super(nativePage, s);
    }

    @Override
    public int getResLayoutId()
    {
        return R.layout.audio_question_titlecard;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception
    {
        // optString returns an empty string for a missing key, so an absent title or content shows
        // as empty text rather than null.
        mTitle = jsonObject.optString("title");
        mContent = jsonObject.optString("content");

        return true;
    }

    @Override
    public void attachView()
    {
        TextView tvTitle = (TextView) ViewHolderUtils.findCachedView(
                getCardRootView(), R.id.cardtitle_title);
        tvTitle.setText(mTitle);
        // The title alone is drawn in the typeface that DisplayUtils returns for the "99" key; the
        // introduction keeps its layout font.
        tvTitle.setTypeface(DisplayUtils.getTypeface("99", true));

        ((TextView) ViewHolderUtils.findCachedView(getCardRootView(),
                R.id.cardtitle_introduction)).setText(mContent);
    }
}
