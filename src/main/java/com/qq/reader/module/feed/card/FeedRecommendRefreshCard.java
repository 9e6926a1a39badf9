/*
 * Shows one fixed text line. Tapping it asks the page's event listener to refresh the recommend
 * feed, using a bundle whose KEY_ACTION is action_feed_recommend_refresh, and then records click
 * stats. parseData accepts any JSON without reading it.
 */
package com.qq.reader.module.feed.card;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONObject;

public class FeedRecommendRefreshCard extends FeedBaseCard {

    public FeedRecommendRefreshCard(BaseNativePage page, String evnetStatName) {
        super(page, evnetStatName);
        mDataState = 1001;
    }

    @Override
    public void attachView() {
        final TextView textView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.single_tv);
        textView.setText("上次浏览到这里，点此刷新");
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 通知刷新数据
                Bundle bundle = new Bundle();
                bundle.putString("KEY_ACTION","action_feed_recommend_refresh");
                // With no listener the refresh request is dropped, but the click stats below are
                // still recorded.
                if(getEvnetListener() != null) {
                    getEvnetListener().doFunction(bundle);
                }
                // Uses the shown text as the clicked item's name, with empty strings and -1 for
                // the other arguments.
                statItemClick(textView.getText().toString(),"","",-1);
                StatProxy.onClick(v);
            }
        });
    }

    @Override
    public int getResLayoutId() {
        return R.layout.findpage_card_single_text_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        return true;
    }
}
