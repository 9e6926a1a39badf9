/*
 * A LinearLayout subclass that inflates booklist_edit_content_view_layout into itself when
 * constructed, with attachToRoot true so the layout's views become its children. Every constructor
 * funnels into the three-argument one.
 */
package com.qq.reader.module.booklist.editbooklist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.qq.reader.R;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

public class BookListContentView extends HookLinearLayout  {
	private Context context;

	public BookListContentView(Context context) {
		this(context, null);
	}

	public BookListContentView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BookListContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.booklist_edit_content_view_layout, this, true);
		initViews();
	}

	private void initViews() {
	}



}
