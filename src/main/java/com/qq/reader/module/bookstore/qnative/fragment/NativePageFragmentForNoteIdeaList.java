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
		emptyView.setTitle(this.getResources().getString(R.string.empty_page_title_no_idea)).setContent(this.getResources().getString(R.string.empty_page_content_idea_guide))
				.setImageResource(R.drawable.empty02).setShowImage(true).setLayoutType(1);
	}
}
