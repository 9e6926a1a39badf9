/*
 * Text view that applies the typeface DisplayUtils returns for key "99" in both constructors, so
 * inflated and code-built instances match; setDefaultTypeFace can swap it for the platform
 * default.
 */
package com.qq.reader.widget.titler;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.statistics.hook.view.HookAppCompatTextView;

public class CustomTypeFaceTextView extends HookAppCompatTextView {

	public CustomTypeFaceTextView(Context context) {
		super(context);
		initTypeface();
	}

	public CustomTypeFaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTypeface();
	}
	
	public void initTypeface(){
		Typeface tf = DisplayUtils.getTypeface("99", true);
		this.setTypeface(tf);
	}
	
	/**
	 * Replaces the face set by the constructors; calling initTypeface again brings it back.
	 */
	public void setDefaultTypeFace(){
		this.setTypeface(Typeface.DEFAULT);
	}

}
