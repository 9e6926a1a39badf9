/*
 * Callback interface for views that the reader theme restyles: text, header and title colours,
 * background colour or drawable, and night-mode switches.
 */
package com.qq.reader.module.readpage;

import android.graphics.drawable.Drawable;

public interface ReaderThemeView {

	/**
	 * 设置背景色
	 */
	public void setBackgroundColor(int color);

	/**
	 * 设置文本颜色
	 */
	public void setTextColor(int color);
	
	/**
	 * 设置页头颜色
	 */
	public void setPageHeaderColor(int color);

	/**
	 * 设置标题颜色
	 */
	void setTitleColor(int color);
	
	/**
	 * 设置背景图片
	 */
	public void setBackgroundDrawable(Drawable drawable);
	
	/**
	 * 切换夜间模式
	 */
	public void onModeChanged(boolean nightMode);
}
