/*
 * Shows a comment card's topic tags and publish time. parseData reads the tag list and the
 * creation time from the card's JSON into the fields beanList and publishTime. attachView later
 * copies those fields into cached views of the card layout. parseData must therefore run before
 * attachView, or the tags and time are not bound.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.common.utils.TimeUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.topiccomment.bean.AggTopicBean;
import com.qq.reader.module.topiccomment.view.TopicCommentTagGroupView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookClubCommentBottomCard extends BaseCommentCard{

    private List<AggTopicBean> beanList;
    private String publishTime;

    public BookClubCommentBottomCard(BaseNativePage p, String cid, int s) {
        super(p, cid, s);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.bookclub_comment_bottom_card;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // A new list is made on every parse, so tags from an earlier parse are not kept.
        beanList = new CopyOnWriteArrayList<AggTopicBean>();
        JSONArray aggtopiclist = json.optJSONArray("aggtopiclist");
        if (aggtopiclist != null) {
            for (int i = 0; i < aggtopiclist.length(); i++) {
                JSONObject jsonObject = aggtopiclist.optJSONObject(i);
                if (jsonObject != null) {
                    String aggtopicName = jsonObject.optString("aggtopicName");
                    // optLong yields 0 when "id" is missing or not numeric.
                    long id = jsonObject.optLong("id");
                    // topics without a name are skipped
                    if (!TextUtils.isEmpty(aggtopicName)) {
                        AggTopicBean bean = new AggTopicBean(aggtopicName, id);
                        beanList.add(bean);
                    }
                }
            }
        }
        publishTime = TimeUtils.formatTime(json.optLong("createtime"));
        return true;
    }

    @Override
    public void attachView() {
        // Nothing is bound until the card's root view exists.
        if (getCardRootView() != null) {
            TopicCommentTagGroupView tagGroup = (TopicCommentTagGroupView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.topic_group);
            // The returned flag decides visibility: when it is false, the group is set to GONE, so
            // it takes no space in the layout.
            boolean isEnabled = tagGroup.bindTags(getEvnetListener(), beanList, 5);
            tagGroup.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
            TextView timeView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.publishtime);
            // An empty time leaves the view's current text unchanged.
            if (!TextUtils.isEmpty(publishTime)) {
                timeView.setText(publishTime);
            }
        }
    }

}
