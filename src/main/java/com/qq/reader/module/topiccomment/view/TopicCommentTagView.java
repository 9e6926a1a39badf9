/*
 * A single topic tag that shows the topic name and opens the topic detail on click only when the
 * model is clickable. bindTag returns false and leaves the view unchanged for a missing listener,
 * a null model or an empty name.
 */
package com.qq.reader.module.topiccomment.view;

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

public class TopicCommentTagView extends HookFrameLayout {

    TextView tagNameView;

    public TopicCommentTagView(Context context) {
        super(context);
        initView(context);
    }

    public TopicCommentTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TopicCommentTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.aggtopic_tag_wrapper_layout, this);
        tagNameView = (TextView) findViewById(R.id.topic_tag_name);
    }

    public boolean bindTag(final EventListener listener, AggTopicBean model) {
        if (model == null || TextUtils.isEmpty(model.getTopicName()) || listener == null) {
            return false;
        }
        final String text = model.getTopicName();
        final long id = model.getTopicId();
        tagNameView.setText(text);
        if (model.isClickable()) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity is read from the listener when the click happens, not when the
                    // tag is bound.
                    JumpUtil.openTopicDetail(listener.getFromActivity(), text, String.valueOf(id), 1, null);
                    StatProxy.onClick(v);
                }
            });
        } else {
            // Removes a handler left from an earlier bind, so a reused view does not open a stale
            // topic.
            setOnClickListener(null);
        }
        return true;
    }
}
