/*
 * Lays out up to three topic entries, one top view and two bottom views, from an inflated layout.
 * setTopicInfo fills them in list order and attaches a click handler to each. A click forwards the
 * entry's index and TopicInfo to the listener set through setOnItemClickListener, then reports it
 * to StatProxy. The listener is read at click time, so it may be set before or after the data.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.model.StatCard;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.ViewDataBinder;

import java.util.List;

public class MonthAreaTopicView extends HookLinearLayout{
	
	private MonthAreaTopicTopView topView;
	private MonthAreaTopicBottomView leftView;
	private MonthAreaTopicBottomView rightView;
	/**
	 * Slot order defines which list index goes where: 0 is the top view, 1 the left bottom view, 2
	 * the right bottom view.
	 */
	private ViewDataBinder<TopicInfo>[] topicViews = new ViewDataBinder[3];
	private TopicClickListener itemClickListener = null;
	
	public MonthAreaTopicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_month_area_topic, this, true);
		initViews();
	}
	
	private void initViews(){
		topView = (MonthAreaTopicTopView)ViewHolderUtils.findCachedView(this,R.id.rl_top_topic);
		leftView = (MonthAreaTopicBottomView)ViewHolderUtils.findCachedView(this,R.id.rl_left_topic);
		rightView = (MonthAreaTopicBottomView)ViewHolderUtils.findCachedView(this,R.id.rl_right_topic);
		topicViews[0] = topView;
		topicViews[1] = leftView;
		topicViews[2] = rightView;
	}
	
	public void setTopicInfo(List<TopicInfo> topicInfos){
		// A null or empty list returns at once, leaving any data and listeners from an earlier
		// call in place.
		if(null == topicInfos || topicInfos.isEmpty()){
			return;
		}
		int count = topicInfos.size();
		// Extra entries beyond three are ignored; with fewer than three, the unfilled slots keep
		// whatever they showed before.
		for(int i=0;i<count && i<topicViews.length; i++){
			final TopicInfo info = topicInfos.get(i);
			topicViews[i].setViewData(info);
			// The index and info are copied into finals so each click handler reports its own
			// slot, not the last loop value.
			final int index = i;
			((View)topicViews[i]).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// With no listener set, a click still reaches StatProxy but triggers no
					// navigation.
					if(itemClickListener != null){
						itemClickListener.onItemClick(index,info);
					}
					StatProxy.onClick(view);
				}
			});

		}
	}

	public void setOnItemClickListener(TopicClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
	
	/**
	 * View-side model for one topic; the id passed in is handed to StatCard together with the
	 * "topicid" type for statistics.
	 */
	public static class TopicInfo extends StatCard{
		private String imageUrl;
		private String qurl;
		private String title;
		private String desc;

		public TopicInfo(String id) {
			super(id, "topicid");
		}

		public String getImageUrl() {
			return imageUrl;
		}
		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
		public String getQurl() {
			return qurl;
		}
		public void setQurl(String qurl) {
			this.qurl = qurl;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getDesc() {
			return desc;
		}
		public void setDesc(String desc) {
			this.desc = desc;
		}
	}
	
	/**
	 * index is the slot position from 0 to 2, and topicInfo is the entry bound to that slot.
	 */
	public interface TopicClickListener{
		void onItemClick(int index, TopicInfo topicInfo);
	}
}
