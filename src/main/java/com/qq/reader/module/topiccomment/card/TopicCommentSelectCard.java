/*
 * Shows one selectable topic name parsed from "aggtopicName" and "id". Clicking it hands a bundle
 * with function_type 0, the name and the id to the page's event listener, saves the topic to
 * history, and logs stats. setHighlight must be called before attachView to change the name color,
 * because the color is chosen only while binding.
 */
package com.qq.reader.module.topiccomment.card;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.topiccomment.utils.TopicCommentUtils;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONObject;

public class TopicCommentSelectCard extends BaseCard {

    private String topicName;
    /**
     * Read with optLong, so a missing or non-numeric id becomes 0 while the card is still accepted
     * if the name is present.
     */
    private long topicId;

    /**
     * Chooses the name color in attachView; false unless setHighlight is called.
     */
    private boolean highlight;

    public TopicCommentSelectCard(BaseNativePage bnp, String str) {
        super(bnp, str);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.topic_select_item_layout;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        boolean result = false;
        if (jSONObject != null) {
            topicName = jSONObject.optString("aggtopicName");
            topicId = jSONObject.optLong("id");
            // Only a non-empty name accepts the card; a null JSON object or a missing name returns
            // false.
            if (!TextUtils.isEmpty(topicName)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void attachView() {
        View cardView = getCardRootView();
        if (cardView != null) {
            Resources resources = cardView.getResources();
            TextView topicNameView = (TextView) ViewHolderUtils.findCachedView(cardView, R.id.topic_name);
            topicNameView.setText(TopicCommentUtils.normalizeTopicTag(topicName));
            topicNameView.setTextColor(
                    highlight ? resources.getColor(R.color.text_color_c401) :
                            resources.getColor(R.color.text_color_c101));
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets the name and id under the same keys the JSON used, with
                    // function_type set to 0.
                    Bundle bundle = new Bundle();
                    bundle.putInt("function_type", 0);
                    bundle.putString("aggtopicName", topicName);
                    bundle.putLong("id", topicId);
                    getEvnetListener().doFunction(bundle);
                    //保存历史记录
                    TopicCommentUtils.saveTopicHistory(topicName, topicId);
                    RDM.stat("event_C347",null, ReaderApplication.getApplicationImp());
                    StatProxy.onClick(v);
                }
            });
        }
    }

    public boolean isHighlight() {
        return highlight;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }
}
