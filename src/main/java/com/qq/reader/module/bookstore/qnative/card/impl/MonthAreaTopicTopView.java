/*
 * Renders the large top entry of the topic block. The view inflates its own layout once, in
 * whichever constructor is used. setViewData then loads the image through ImageLoader, sets the
 * title and intro text, and tags the view with the data for the statistics layer.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.ViewDataBinder;

public class MonthAreaTopicTopView extends HookLinearLayout implements ViewDataBinder<MonthAreaTopicView.TopicInfo>{

	public MonthAreaTopicTopView(Context context) {
		super(context);
		initView(context);
	}

	public MonthAreaTopicTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MonthAreaTopicTopView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	/**
	 * Every constructor calls this, so the child views exist before setViewData looks them up.
	 */
	private void initView(Context context){
		inflate(context, R.layout.layout_month_area_topic_top, this);
	}

	@Override
	public void setViewData(MonthAreaTopicView.TopicInfo data) {
		// The image loads through the shared ImageLoader with the common loading options, so the
		// ImageView fills in when the load finishes rather than during this call.
		ImageLoader.getInstance(getContext()).displayImage(data.getImageUrl(), (ImageView)ViewHolderUtils.findCachedView(this, R.id.iv_top_topic_image), ImageOptionsProvider.getInstance().getImageLoadingOptions());
		((TextView)ViewHolderUtils.findCachedView(this,R.id.tv_top_topic_title)).setText(data.getTitle());
		((TextView)ViewHolderUtils.findCachedView(this,R.id.tv_top_topic_intro)).setText(data.getDesc());
		// Ties this view to its TopicInfo so later click and exposure stats from StatProxy can be
		// matched to this entry.
		StatProxy.bindItemTag(this,data);
	}

}
