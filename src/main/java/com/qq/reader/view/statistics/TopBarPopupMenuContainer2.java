/*
 * Same container pattern as the other popup menu item, but it inflates top_bar_popup_menu_item_2.
 * Every constructor inflates it, and setViewData binds a JumpStatItem as the view's StatProxy tag.
 * The generic overload casts its argument, so it accepts only JumpStatItem instances.
 */
package com.qq.reader.view.statistics;

import android.content.Context;
import android.util.AttributeSet;

import com.qq.reader.R;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.StatisticsSource;
import com.qq.reader.view.ViewDataBinder;

public class TopBarPopupMenuContainer2 extends HookLinearLayout implements ViewDataBinder {

	public TopBarPopupMenuContainer2(Context context) {
		super(context);
		initView(context);
	}

	public TopBarPopupMenuContainer2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TopBarPopupMenuContainer2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	@Override
	public void setViewData(StatisticsSource data) {
		setViewData((JumpStatItem) data);
	}

	public void setViewData(JumpStatItem data) {
		StatProxy.bindItemTag(this,data);
	}

	private void initView(Context context) {
		inflate(context, R.layout.top_bar_popup_menu_item_2, this);
	}
}
