package com.qq.reader.module.sns.fansclub.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.module.bookstore.qnative.adapter.BookStoreListAdapter;
import com.qq.reader.module.feed.mypreference.StickyGridHeadersAdapter;

/**
 * The sticky-header grid's headers are the list's sections: their number, each one's count of
 * rows and its header view.
 */
public class FansClubAdapter extends BookStoreListAdapter implements StickyGridHeadersAdapter {

	
	public FansClubAdapter(Context context) {
		super(context);
	}

	/**
	 * The sections of a list in sections (a gift list's kinds): how many, each one's count of rows
	 * and its header view; a plain list has none.
	 */
	public int getSectionCount() {
		return 0;
	}

	public int getSectionType(int position) {
		return 0;
	}

	public View getSectionView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		return getSectionView(position, convertView, parent);
	}

	@Override
	public int getCountForHeader(int position) {
		return getSectionType(position);
	}

	@Override
	public int getNumHeaders() {
		return getSectionCount();
	}

}
