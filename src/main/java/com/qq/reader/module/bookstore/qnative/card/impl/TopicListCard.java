/*
 * Customizes the inherited collection-list card: createListItem supplies TopicListItem entries,
 * getCardItemLayoutId names their row layout, and each item binds by handing itself to the row
 * view, which it treats as a MonthAreaSecondTopicLayout.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.module.bookstore.qnative.item.BookListItem;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

public class TopicListCard extends ListCard4BookCollectList {
	private static final String TAG = "TopicListCard";

	public TopicListCard(BaseNativePage bnpage) {
		super(bnpage, TAG);
	}

	@Override
	public int getCardItemLayoutId() {
		return R.layout.item_month_area_second_topic;
	}

	@Override
	public CardItem createListItem() {
		return new TopicListItem();
	}

	public static class TopicListItem extends BookListItem {
		@Override
		public void bindView(View convertView, int position, boolean isDivider) {
			// Throws ClassCastException if the row view is another type; position and isDivider
			// are ignored.
			MonthAreaSecondTopicLayout layout = (MonthAreaSecondTopicLayout) convertView;
			layout.setBookCollectListItemData(this);
		}
	}
}
