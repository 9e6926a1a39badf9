/*
 * Displays a group heading whose text comes from setGroupName rather than from JSON: parseData
 * accepts any data, and attachView writes the stored name into the card's root view.
 */
package com.qq.reader.module.topiccomment.card;

import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONObject;

public class TopicCommentTitleCard extends BaseCard {

    private String groupName;

    public TopicCommentTitleCard(BaseNativePage bnp, String str) {
        super(bnp, str);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.topic_title_item_layout;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        return true;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public void attachView() {
        // The layout's root view must itself be a TextView; if setGroupName has not run before
        // binding, the text is set from null and shows empty.
        TextView groupNameView = (TextView) getCardRootView();
        groupNameView.setText(groupName);
    }
}
