/*
 * Renders a card of earlier topics from the "data" array of its JSON. parseData keeps the array
 * and accepts the card only when it has at least one entry. attachView then sets fixed header
 * texts, fills up to three item rows through attachPreviousTopic and fillDataWithJson, and shows a
 * "more" arrow that opens the full list when more than three topics exist. Item rows are reused
 * from the container's existing children, so a later bind with fewer topics hides the extra rows
 * instead of removing them. Each row click and the header click log a stat event and open a topic
 * screen.
 */
package com.qq.reader.module.topiccomment.card;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.topiccomment.utils.TopicCommentUtils;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicCommentPreviousCard extends BaseCommentCard {

    /**
     * Topic objects from the response's "data" array; parseData sets it and attachView reads it,
     * so parseData must run before binding.
     */
    private JSONArray mTopicArray;

    public TopicCommentPreviousCard(BaseNativePage bnp, String str, int type) {
        super(bnp, str,type);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.topic_comment_pre_layout;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        mTopicArray = jSONObject.optJSONArray("data");
        // A missing or empty array rejects the card; for example "data":[] returns false.
        return mTopicArray != null && mTopicArray.length() > 0;
    }

    @Override
    public void attachView() {
        // With no view there is nothing to bind, and the stat event at the end is not logged
        // either.
        if (getCardRootView() == null) {
            return;
        }
        Resources resources = ReaderApplication.getApplicationImp().getResources();
        TextView topicTitleView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.topic_title);
        View topicTitleViewContainer = ViewHolderUtils.findCachedView(getCardRootView(), R.id.topic_title_view);
        TextView topicSubTitleView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.topic_subtitle);
        topicTitleView.setText(R.string.comment_topic_previous_title);
        topicSubTitleView.setText(R.string.comment_topic_previous_subtitle);
        ViewGroup topicContainer = (LinearLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.topic_container);
        attachPreviousTopic(topicContainer, mTopicArray);
        ImageView moreAction = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.localstore_moreaction);
        // At most three rows are shown, so the arrow and header click are added only when more
        // topics exist; for example 5 topics show 3 rows plus the arrow, while 3 topics show no
        // arrow.
        if (mTopicArray != null && mTopicArray.length() > 3) {
            moreAction.setVisibility(View.VISIBLE);
            topicTitleViewContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RDM.stat("event_C345",null, ReaderApplication.getApplicationImp());
                    //更多历史话题
                    JumpUtil.openPreviousTopicList(getEvnetListener().getFromActivity(), mFromBid, null);
                    StatProxy.onClick(v);
                }
            });
        } else {
            moreAction.setVisibility(View.GONE);
        }
        // Logged each time a view is bound, including rebinds.
        RDM.stat("event_C343",null, ReaderApplication.getApplicationImp());
    }

    private void attachPreviousTopic(final ViewGroup parentView, JSONArray topicArray) {
        if (topicArray == null || topicArray.length() == 0) {
            parentView.setVisibility(View.GONE);
            return;
        }
        parentView.setVisibility(View.VISIBLE);
        LayoutInflater layoutInflater = LayoutInflater.from(getEvnetListener().getFromActivity());
        // Caps the rows at three; for example 5 topics fill children 0 to 2.
        int length = Math.min(topicArray.length(),3);
        for (int i = 0; i < length; i++) {
            // A row added by an earlier bind is reused and only missing rows are inflated, so the
            // container keeps as many children as the largest count bound so far.
            View itemView = parentView.getChildAt(i);
            if (itemView == null) {
                itemView = layoutInflater.inflate(R.layout.topic_comment_previous_item_layout, null);
                parentView.addView(itemView);
            } else {
                itemView.setVisibility(View.VISIBLE);
            }
            JSONObject itemJson = topicArray.optJSONObject(i);
            fillDataWithJson(itemView, itemJson, false);
        }
        // Hides rows left over from an earlier bind with more topics; for example 3 children with
        // 2 topics hides child 2.
        if (length < parentView.getChildCount()) {
            for (int i = length; i < parentView.getChildCount(); i++) {
                parentView.getChildAt(i).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Binds one topic object into a row; a null row or object leaves the row showing its old
     * contents. highlight picks the name color, and the only caller here passes false.
     */
    private void fillDataWithJson(View itemView, final JSONObject jsObj, boolean highlight) {
        if (jsObj == null || itemView == null) {
            return;
        }
        Resources resources = ReaderApplication.getApplicationImp().getResources();
        ImageView imageView = (ImageView) ViewHolderUtils.findCachedView(itemView, R.id.topic_img);
        final TextView nameView = (TextView) ViewHolderUtils.findCachedView(itemView, R.id.topic_title);
        final TextView introView = (TextView) ViewHolderUtils.findCachedView(itemView, R.id.topic_intro);
        TextView numsView = (TextView) ViewHolderUtils.findCachedView(itemView, R.id.topic_nums);
        TextView discussView = (TextView) ViewHolderUtils.findCachedView(itemView, R.id.topic_discuss);

        // Missing keys give empty strings and zero counts, and these are still displayed.
        final String name = jsObj.optString("name");
        String intro = jsObj.optString("instruction");
        String imgUrl = jsObj.optString("showUrl");
        final String realId = jsObj.optString("id");
        int numCount = jsObj.optInt("fans");
        int discussCount = jsObj.optInt("discussNum");
        nameView.setText(TopicCommentUtils.normalizeTopicTag(name));
        nameView.setMaxLines(2);
        nameView.setTextColor(
                highlight ? resources.getColor(R.color.topic_comment_name_blue_color) :
                        resources.getColor(R.color.text_color_c101));
        introView.setText(intro);
        // Line counts are known only after layout, so the intro's limit is set in a runnable
        // posted to the name view.
        nameView.post(new Runnable() {
            @Override
            public void run() {
                // the intro gets whatever is left of three lines after the name
                int linesLeft = 3 - nameView.getLineCount();
                // Traced: a one-line name leaves 2 intro lines and a two-line name leaves 1; a
                // negative remainder is raised to 1.
                if (linesLeft < 0) {
                    linesLeft = 1;
                }
                // The limit is changed only when the intro's current line count differs from the
                // remainder.
                if (introView.getLineCount() != linesLeft) {
                    introView.setMaxLines(linesLeft);
                }
            }
        });

        numsView.setText(resources.getString(R.string.comment_topic_number_info, CountFormatter.formatCount((long) numCount)));
        discussView.setText(resources.getString(R.string.comment_topic_discuss_info, CountFormatter.formatCount((long) discussCount)));

        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(
                imgUrl,
                imageView,
                ImageOptionsProvider.getInstance().getImageLoadingOptions());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RDM.stat("event_C344",null, ReaderApplication.getApplicationImp());
                //跳转话题
                JumpUtil.openTopicDetail(getEvnetListener().getFromActivity(), name, realId, 7, null);
                StatProxy.onClick(v);
            }
        });

    }
}
