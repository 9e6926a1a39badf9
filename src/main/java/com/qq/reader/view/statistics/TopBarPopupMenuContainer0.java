/*
 * Linear layout that inflates the top bar popup menu item layout into itself from each of its
 * three constructors. It binds a JumpStatItem to itself as a statistics tag through StatProxy. The
 * generic setViewData casts its argument, so any StatisticsSource other than a JumpStatItem throws
 * ClassCastException there.
 */
package com.qq.reader.view.statistics;

import android.content.Context;
import android.util.AttributeSet;

import com.qq.reader.R;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.StatisticsSource;
import com.qq.reader.view.ViewDataBinder;

public class TopBarPopupMenuContainer0 extends HookLinearLayout implements ViewDataBinder {

	public TopBarPopupMenuContainer0(final Context context) {
		super(context);
		initView(context);
	}

	public TopBarPopupMenuContainer0(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TopBarPopupMenuContainer0(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(final Context context) {
		// With this view passed as the root, the item layout's views are attached as children of
		// the container.
		inflate(context, R.layout.top_bar_popup_menu_item, this);
	}

	@Override
	public void setViewData(StatisticsSource data) {
		setViewData((JumpStatItem) data);
	}

	public void setViewData(JumpStatItem data) {
		StatProxy.bindItemTag(this,data);
	}

}
