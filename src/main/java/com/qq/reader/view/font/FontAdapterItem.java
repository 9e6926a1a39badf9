/*
 * Row view with a title and a choice icon: setText fills the title, and setChoice swaps the icon's
 * background between a checked drawable and an add-button drawable.
 */
package com.qq.reader.view.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;

public class FontAdapterItem extends HookRelativeLayout{
	TextView titleView;
	ImageView choiceIcon=null;
	public FontAdapterItem(Context context) {
		super(context);
	}

	
	public FontAdapterItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 为item赋值
	 */
	public void setText(String text)
	{
		// A null text is ignored, so the row keeps whatever title it already had.
		if(null!=text) {
			titleView.setText(text);
		}
	}
	
	/**
	 * 设置选择框的状态
	 */
	public void setChoice(boolean chose)
	{
		if(chose) {
			choiceIcon.setBackgroundResource(R.drawable.checkbox_on);
		}else{
			choiceIcon.setBackgroundResource(R.drawable.sort_list_add_button);
		}
	}
}
