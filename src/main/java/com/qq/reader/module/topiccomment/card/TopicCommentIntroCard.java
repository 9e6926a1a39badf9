/*
 * List card for one topic in a topic listing. parseData keeps the raw JSON, and each attachView
 * reads the name, instruction, cover url, id and counts from it. setHighLight picks the title
 * colour and takes effect on the next attachView. After layout, the intro's line limit is set from
 * the title's line count so that title and intro share three lines; a click on the card opens that
 * topic's detail page.
 */
package com.qq.reader.module.topiccomment.card;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.topiccomment.utils.TopicCommentUtils;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONObject;

public class TopicCommentIntroCard extends BaseCard {
    private boolean highLight;
    /**
     * Held as raw JSON and read on each bind, so the fields are extracted again every time the
     * card is attached.
     */
    private JSONObject mTopicData;

    public TopicCommentIntroCard(BaseNativePage baseNativePage, String id) {
        super(baseNativePage, id);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.topic_comment_intro_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        mTopicData = jsonObject;
        return true;
    }

    @Override
    public void attachView() {
        fillDataWithJson(getCardRootView(), mTopicData);
    }

    public void setHighLight(boolean highLight) {
        // Read only inside fillDataWithJson, so a change appears on the next attach.
        this.highLight = highLight;
    }

    private void fillDataWithJson(View view, JSONObject json) {
        // Binding is skipped when there is no data or no root view.
        if (json != null && view != null) {
            Context mApp = ReaderApplication.getApplicationImp();
            Resources resources = mApp.getResources();
            ImageView imageView = ViewHolderUtils.findCachedView(view, R.id.topic_img);
            TextView topicName = ViewHolderUtils.findCachedView(view, R.id.topic_title);
            TextView topicIntro = ViewHolderUtils.findCachedView(view, R.id.topic_intro);
            TextView topicFans = ViewHolderUtils.findCachedView(view, R.id.topic_nums);
            TextView topicDiscuss = ViewHolderUtils.findCachedView(view, R.id.topic_discuss);
            final String name = json.optString("name");
            final String instruction = json.optString("instruction");
            final String showUrl = json.optString("showUrl");
            final String topicId = json.optString("id");
            final int fans = json.optInt("fans");
            final int discussNum = json.optInt("discussNum");

            // The name is wrapped in '#' marks, so 'Books' shows as '#Books#'.
            topicName.setText(TopicCommentUtils.normalizeTopicTag(name));
            topicName.setMaxLines(2);
            topicName.setTextColor(this.highLight ? resources.getColor(R.color.topic_comment_name_blue_color) : resources.getColor(R.color.text_color_c101));

            // Posted so that getLineCount reflects the laid-out title, since it can be 0 before
            // layout.
            topicName.post(new Runnable() {
                @Override
                public void run() {
                    // Title and intro share three lines: a one-line title leaves 2 lines for the
                    // intro, a two-line title leaves 1, and a negative result falls back to 1.
                    int intorLine = 3 - topicName.getLineCount();
                    if (intorLine < 0) {
                        intorLine = 1;
                    }
                    // Skipped when the intro already has this limit.
                    if (topicIntro.getMaxLines() != intorLine) {
                        topicIntro.setMaxLines(intorLine);
                    }

                }
            });
            topicIntro.setText(instruction);
            topicFans.setText(resources.getString(R.string.comment_topic_number_info, CountFormatter.format(fans)));
            topicDiscuss.setText(resources.getString(R.string.comment_topic_discuss_info, CountFormatter.format(discussNum)));

            ImageLoader.getInstance(getEvnetListener().getFromActivity())
                    .displayImage(showUrl, imageView, ImageOptionsProvider.getInstance().getImageLoadingOptions());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 8 is this card's fixed argument to the jump, where the hot topic card passes
                    // 6.
                    JumpUtil.openTopicDetail(getEvnetListener().getFromActivity(), name,
                            topicId, 8, null);
                    StatProxy.onClick(view);
                }
            });

        }
    }
}
