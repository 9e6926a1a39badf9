/*
 * Clickable link span whose text and background colours follow a public pressed flag. A click is
 * only recorded through the statistics proxy.
 */
package com.qq.reader.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.statistics.StatProxy;

/**
 * 
 * 内容中的可点击链接SPAN
 * 
 */
public class LinkSpan extends ClickableSpan {

	public boolean pressed = false;
	public String linkText = null;
	
	public LinkSpan() {

	}

	@Override
	public void onClick(View v) {
	    StatProxy.trackClick(v);
	}

	/**
	 * Colours are read from application resources on every redraw. When not pressed, the
	 * background is 0, which is transparent, and the underline is always off.
	 */
	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(pressed ? ReaderApplication.getApplicationImp().getResources()
				.getColor(R.color.comment_book_link_pressed_color)
				: ReaderApplication.getApplicationImp().getResources()
						.getColor(R.color.comment_book_link_normal_color));
		ds.bgColor = pressed ? ReaderApplication.getApplicationImp()
				.getResources().getColor(R.color.comment_book_link_bg_pressed)
				: 0;
		ds.setUnderlineText(false);
	}

}
