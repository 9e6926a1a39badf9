/*
 * Renders a single topic entry as a card and opens its link when tapped. parseData takes only the
 * first element of "list" and copies its text, image and link into a TopicCardData; it rejects the
 * card when the list is missing or empty. attachView hands that model to MasterTopicCardView and
 * sends a column exposure. Stats are keyed by the payload's "position" value, both in the view
 * model and in the ClassStatInfo built by analysisStatData.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.card.ClassStatInfo;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.secondpage.view.MasterTopicCardView;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONArray;
import org.json.JSONObject;

public class MasterTopicCard extends SecondPageBaseCard {

    private MasterTopicCardView.TopicCardData viewModel;
    public MasterTopicCard(BaseNativePage nativePage, String eventCode) {
        super(nativePage, eventCode);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.master_topic_layout;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        // Only element 0 is used; any further entries are ignored.
        JSONArray jSONArray = jSONObject.optJSONArray("list");
        if (jSONArray != null && jSONArray.length() > 0) {
            JSONObject object = jSONArray.getJSONObject(0);
            String desc = object.optString("descr");
            String imag = object.optString("image_url");
            String url = object.optString("link_url");
            // Title and push name are also kept in the inherited mTitle and mPushName fields.
            // pushName defaults to an empty string when absent.
            mTitle = object.optString("title");
            mPushName = object.optString("pushName", "");
            viewModel = new MasterTopicCardView.TopicCardData(jSONObject.optString("position"), "cl");
            viewModel.setIntroduction(desc);
            viewModel.setImageUrl(imag);
            viewModel.setLinkUrl(url);
            viewModel.setTitle(mTitle);
            viewModel.setPushName(mPushName);
            // The more-link fields are read as they stand at the moment parsing runs.
            viewModel.setMoreQUrl(mMoreQUrl);
            viewModel.setMoreType(mMoreType);
            return true;
        }

        return false;
    }

    @Override
    public void attachView() {
        mDis = System.currentTimeMillis();
        MasterTopicCardView view = (MasterTopicCardView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.topic_view);
        view.setViewData(viewModel);
        // The click is logged before the jump, and any exception from opening the link is only
        // printed, so StatProxy.onClick runs either way.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    statItemClick("jump", null, -1);
                    URLCenter.excuteURL(MasterTopicCard.this.getEvnetListener().getFromActivity(), viewModel.getLinkUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                StatProxy.onClick(view);
            }
        });

        exposure();
    }

    @Override
    protected void analysisStatData(JSONObject jSONObject) {
        if (jSONObject != null) {
            this.mCardStatInfo = new ClassStatInfo(jSONObject.optString("position"));
        }
    }

    private void exposure() {
        statColumnExposure();
    }
}
