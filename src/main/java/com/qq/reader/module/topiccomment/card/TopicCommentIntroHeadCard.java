/*
 * Static header card for the topic intro list. It only inflates its layout, accepts any JSON
 * without reading it, and binds nothing in attachView.
 */
package com.qq.reader.module.topiccomment.card;

import com.qq.reader.R;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONObject;

public class TopicCommentIntroHeadCard extends BaseCard {
    public TopicCommentIntroHeadCard(BaseNativePage baseNativePage, String id) {
        super(baseNativePage, id);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.topic_comment_intro_head_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        return true;
    }

    @Override
    public void attachView() {
    }
}
