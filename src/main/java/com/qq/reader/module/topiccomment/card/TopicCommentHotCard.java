/*
 * Card that promotes one hot topic. parseData reads the topic's name, instruction, cover url, id
 * and counts, and attachView fills the guide texts, the topic details and the counts. When showUrl
 * is present, a cover image replaces the text intro. A click anywhere on the card logs a stat
 * event and opens that topic's detail page, and each bind logs a separate event. tryHideGuide
 * hides the guide section and clears its shown flag in AppConfig, but only while guideFlag is set.
 */
package com.qq.reader.module.topiccomment.card;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONObject;

public class TopicCommentHotCard extends BaseCommentCard {
    private String topicName;
    private String topicInstruction;
    private String topicUrl;
    private String topicId;
    private int topicFans;
    private int topicDiscussNum;
    private boolean guideFlag = false;

    public TopicCommentHotCard(BaseNativePage baseNativePage, String id, int ctype) {
        super(baseNativePage, id, ctype);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.topic_comment_hot_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // Missing keys become empty strings or 0 through optString and optInt, so parsing always
        // returns true.
        this.topicName = jsonObject.optString("name");
        this.topicInstruction = jsonObject.optString("instruction");
        this.topicUrl = jsonObject.optString("showUrl");
        this.topicId = jsonObject.optString("id");
        this.topicFans = jsonObject.optInt("fans");
        this.topicDiscussNum = jsonObject.optInt("discussNum");
        return true;
    }

    @Override
    public void attachView() {
        // Nothing is bound, and no stat is sent, when the root view does not exist.
        if (getCardRootView() != null) {
            Context mApp = ReaderApplication.getApplicationImp();
            Resources resources = mApp.getResources();
            TextView topicGuideTitleTv = ViewHolderUtils.findCachedView(getCardRootView(), R.id.topic_title);
            TextView topicGuideSubtitleTv = ViewHolderUtils.findCachedView(getCardRootView(), R.id.topic_subtitle);
            TextView topicNameTv = ViewHolderUtils.findCachedView(getCardRootView(), R.id.topic_name);
            TextView topicIntroTv = ViewHolderUtils.findCachedView(getCardRootView(), R.id.topic_desc);
            ImageView topicCoverIv = ViewHolderUtils.findCachedView(getCardRootView(), R.id.topic_img);
            TextView topicFansTv = ViewHolderUtils.findCachedView(getCardRootView(), R.id.topic_nums);
            TextView topicDiscussTv = ViewHolderUtils.findCachedView(getCardRootView(), R.id.topic_discuss);


            // The guide title and subtitle come from fixed string resources, not from the parsed
            // data.
            topicGuideTitleTv.setText(R.string.comment_topic_hot_title);
            topicGuideSubtitleTv.setText(R.string.comment_topic_hot_subtitle);
            topicNameTv.setText(this.topicName);

            // Intro text and cover image exclude each other. An empty showUrl shows the
            // instruction text and hides the image; otherwise the image is loaded and the text is
            // hidden.
            if (TextUtils.isEmpty(topicUrl)) {
                topicIntroTv.setVisibility(View.VISIBLE);
                topicIntroTv.setText(this.topicInstruction);
                topicCoverIv.setVisibility(View.GONE);
            } else {
                topicIntroTv.setVisibility(View.GONE);
                topicCoverIv.setVisibility(View.VISIBLE);
                ImageLoader.getInstance(getEvnetListener().getFromActivity())
                        .displayImage(this.topicUrl, topicCoverIv, ImageOptionsProvider.getInstance().getImageLoadingOptions());

            }

            topicFansTv.setText(resources.getString(R.string.comment_topic_number_info,
                    CountFormatter.format(topicFans)));
            topicDiscussTv.setText(resources.getString(R.string.comment_topic_discuss_info,
                    CountFormatter.format(topicDiscussNum)));

            // The listener reads topicName and topicId at click time, so it opens whichever topic
            // was parsed last.
            this.getCardRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    RDM.stat("event_C342", null, ReaderApplication.getApplicationImp());
                    // 6 is this card's fixed argument to the jump; the intro card in this package
                    // passes 8 in the same position.
                    JumpUtil.openTopicDetail(getEvnetListener().getFromActivity(), topicName,
                            topicId, 6, null);
                    StatProxy.onClick(view);
                }
            });

            // Sent on every attachView, so rebinding the card logs it again.
            RDM.stat("event_C341", null, ReaderApplication.getApplicationImp());
        }

    }

    public void tryHideGuide() {

        // Does nothing while guideFlag is false, which is its initial value.
        if (guideFlag) {
            hideGuideView();
        }
    }

    private void hideGuideView() {

        // The shown flag is cleared before the view lookup, so it changes even when no guide view
        // is found.
        AppConfig.TopicGuideConfig.setShown(false);
        View guideView = ViewHolderUtils.findCachedView(getCardRootView(), R.id.topic_guide);
        if (guideView != null)
            guideView.setVisibility(View.GONE);
    }

}
