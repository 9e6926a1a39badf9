/*
 * A ViewPager that adds no behaviour; both constructors pass straight to the matching superclass
 * constructors.
 */
package com.qq.reader.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class UnTouchViewPager extends ViewPager {

	public UnTouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UnTouchViewPager( Context context) {
		super(context);
	}

}
