/*
 * Note-idea list with pull-to-load-more, whose empty view shows the no-idea title, a guide text,
 * an icon and empty type 1.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import com.qq.reader.R;

public class NativePageFragmentForNoteIdeaList extends
		NativePageFragmentforOther {

	@Override
	protected Boolean configCanPullLoadMore() {
		return true;
	}

	@Override
	protected void configEmptyView() {
		emptyView.setTitleText(this.getResources().getString(R.string.empty_page_title_no_idea)).setContentText(this.getResources().getString(R.string.empty_page_content_idea_guide))
				.setIconResource(R.drawable.empty02).setEmptyType(1);
	}
}
