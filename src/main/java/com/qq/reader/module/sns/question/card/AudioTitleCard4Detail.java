/*
 * Deprecated title card for the audio question detail page. It parses the same title and content
 * fields as the top title card but renders them through a CardTitle root view instead of separate
 * text views.
 */
package com.qq.reader.module.sns.question.card;

import com.qq.reader.R;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.CardTitle;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONObject;

/**
 * 问听详情的标题卡
 * 和AudioTitleCard比较就是样式不一样
 */
@Deprecated
public class AudioTitleCard4Detail extends BaseCard
{
    private String mTitle, mContent;

    public AudioTitleCard4Detail(BaseNativePage nativePage, String s)
    {
        super(nativePage, s);
    }

    @Override
    public int getResLayoutId()
    {
        return R.layout.audio_question_titlecard4detail;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception
    {
        mTitle = jsonObject.optString("title");
        mContent = jsonObject.optString("content");

        return true;
    }

    /**
     * attachView casts the card root view directly, so the root view itself must be a CardTitle;
     * the content is passed as the second text, and an empty string as the last argument.
     */
    @Override
    public void attachView()
    {
        ((CardTitle) getCardRootView()).setCardTitle(37,
                mTitle, mContent, "");
    }
}
