/*
 * A topic card that inflates its layout into itself and fills title, intro and picture strip from
 * a TopicBaseCard. Each view is found through ViewHolderUtils' cached lookup, and the data is then
 * bound as the statistics item tag. getTitle exposes the same cached title view.
 */
package com.qq.reader.module.feed.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.book.TopicBaseCard;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.TopicPicsView;
import com.qq.reader.view.ViewDataBinder;

public class CommonTopicCardView extends HookLinearLayout implements ViewDataBinder<TopicBaseCard> {

    /**
     * data must not be null: getTitle is called on it before any check.
     */
    @Override
    public void setViewData(TopicBaseCard data) {
        ((TextView) ViewHolderUtils.findCachedView(getThisView(), R.id.tv_topic_title))
                .setText(data.getTitle());
        ViewHolderUtils.findCachedView(getThisView(), R.id.imgcontainer);

        ((TextView) ViewHolderUtils.findCachedView(getThisView(), R.id.tv_topic_intro))
                .setText(data.getIntro());

        ((TopicPicsView) ViewHolderUtils.findCachedView(this, R.id.topic_pics_view)).setTopicPicUrls(data.getImages());

        StatProxy.bindItemTag(this, data);
    }

    public CommonTopicCardView(Context context) {
        super(context);
        initView(context);
    }

    public CommonTopicCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CommonTopicCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context){
        // The layout is attached as a child of this view. All three constructors do this.
        inflate(context, R.layout.qr_card_layout_topic_pic_bottom, this);
    }

    public View getTitle(){
        return ViewHolderUtils.findCachedView(this, R.id.tv_topic_title);
    }

    private View getThisView(){
        return this;
    }
}
