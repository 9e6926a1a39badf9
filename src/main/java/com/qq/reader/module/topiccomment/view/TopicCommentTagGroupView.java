/*
 * Inflates a layout holding a LimitFlowLayout and fills it with one clickable item per topic, up
 * to a limit. bindTags clears the flow first, so binding again replaces the previous tags.
 * Clicking an item opens the topic detail, taking the activity from the listener at bind time, and
 * reports the click for statistics.
 */
package com.qq.reader.module.topiccomment.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.topiccomment.bean.AggTopicBean;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookFrameLayout;
import com.qq.reader.view.LimitFlowLayout;

import java.util.List;

public class TopicCommentTagGroupView extends HookFrameLayout {

    private LimitFlowLayout flowLayout;

    public TopicCommentTagGroupView(Context context) {
        super(context);
        initView(context);
    }

    public TopicCommentTagGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TopicCommentTagGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.aggtopic_tag_group_layout, this);
        flowLayout = findViewById(R.id.flow_layout);
    }

    public boolean bindTags(final EventListener listener, List<AggTopicBean> topics, int maxCount) {
        if (topics == null || topics.isEmpty() || listener == null) {
            return false;
        }
        flowLayout.removeAllViews();
        // -1 means every topic, e.g. 5 topics with maxCount 3 show at most 3; any other negative
        // value adds nothing.
        int count = maxCount == -1 ? topics.size() : Math.min(maxCount, topics.size());
        boolean added = false;
        for (int i = 0; i < count; i++) {
            // Entries with no name are skipped but still count toward the limit, so a limit of 3
            // with the second entry empty shows only 2 items.
            if (addTagView(topics.get(i), listener.getFromActivity())) {
                added = true;
            }
        }
        // True only when at least one item view was added.
        return added;
    }

    private boolean addTagView(final AggTopicBean model, final Activity activity) {
        if (model == null || TextUtils.isEmpty(model.getTopicName())) {
            return false;
        }
        final String text = model.getTopicName();
        final long id = model.getTopicId();
        // Inflating with a null parent drops the layout_ attributes on the item's root, so the
        // flow layout supplies default layout params.
        View tagView = LayoutInflater.from(getContext()).inflate(R.layout.aggtopic_tag_item_layout, null);
        TextView tagNameView = (TextView) tagView.findViewById(R.id.topic_tag_name);
        tagNameView.setText(text);
        tagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtil.openTopicDetail(activity, text, String.valueOf(id), 3, null);
                StatProxy.onClick(v);
            }
        });
        flowLayout.addView(tagView);
        return true;
    }
}
