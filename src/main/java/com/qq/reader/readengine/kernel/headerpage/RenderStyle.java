package com.qq.reader.readengine.kernel.headerpage;

/**
 * The colours the page's line renderers take from the reading theme. With useCustomStyle set,
 * titles are drawn in titleColor instead of the text colour.
 */
public class RenderStyle {
    public int textColor;
    public int titleColor;
    public int infoColor;
    public boolean useCustomStyle;
}
