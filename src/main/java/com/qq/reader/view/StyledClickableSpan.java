/*
 * Abstract clickable span that paints text colour, background colour and underline from fixed
 * values. It picks the pressed or the normal pair by a pressed flag. Subclasses supply the click
 * handling, and callers toggle the flag through setPressed.
 */
package com.qq.reader.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

import com.qq.reader.module.sns.reply.format.ReplyTextBuilder.TextStyle;

/**
 * 自定义文本样式
 * 
 *
 */
public abstract class StyledClickableSpan extends ClickableSpan {

    /**
     * Read only in updateDrawState; changing it alone does not repaint anything.
     */
    private boolean pressed = false;//是否是点击状态

    private int normalColor;

    private int pressedColor;

    private int normalBgColor;

    private int pressedBgColor;

    private boolean underlined;

	/**
	 * Colours are colour ints as TextPaint takes them; a background of 0 draws no background.
	 */
	public StyledClickableSpan(int normalColor, int pressedColor,
			int normalBgColor, int pressedBgColor, boolean underlined) {
		super();
		this.normalColor = normalColor;
		this.pressedColor = pressedColor;
		this.normalBgColor = normalBgColor;
		this.pressedBgColor = pressedBgColor;
		this.underlined = underlined;
    }
    
	public StyledClickableSpan(TextStyle style){
        this.normalColor = style.getNormalColor();
        this.pressedColor = style.getPressedColor();
        this.normalBgColor = style.getLeftPadding();
        this.pressedBgColor = style.getTopPadding();
        this.underlined = style.isUnderlined();
    }


    /**
     * 按点击状态设置文字颜色、背景色以及下划线
     * 
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(pressed ? pressedColor : normalColor);
        ds.bgColor = pressed ? pressedBgColor : normalBgColor;
        ds.setUnderlineText(underlined);
    }

    /**
     * 设置是否是选中状态，选中状态在updateDrawState的时候表现不同,当前和非选中相比,前景,背景颜色是分开：非选中前景+背景 和 选中前景+背景
     * 
     * @param pressed
     */
    public void setPressed(boolean pressed) {
        // This only stores the flag. The new colours appear once the text is redrawn and
        // updateDrawState runs again.
        this.pressed = pressed;
    }
}
