/*
 * Holds the display settings of one line: its text, font and text size, spacing, two colour
 * arrays, timestamps and flags. It also keeps an int mode that several predicates test and that
 * setMode turns into a line spacing. Apart from plain getters and setters, only setMode and
 * getBottom compute anything.
 */
package com.qq.reader.readengine.kernel;

import com.qq.reader.readengine.ReadEngine;
import com.qq.reader.readengine.layout2.DisplayUtils;

/**
 * One line of a page. lineHeight defaults to 48, each colour holds 3 floats and
 * timestamps holds 2 longs.
 */
public class PageLine
{
    private float[] colorHigh = new float[3];
    private float[] colorLow = new float[3];
    private int fontSize;
    private boolean fullScreen;
    private boolean hasShadow;
    private float lineHeight = 48;
    private float lineSpace;
    private int mode;
    private String text;
    private float paraSpace;
    private boolean soundOn;
    private float textSize;
    private long[] timestamps = new long[2];

    public PageLine(String text)
    {
        this.text = text;
    }

    public int getFontSize()
    {
        return this.fontSize;
    }

    public float getLineHeight()
    {
        return this.lineHeight;
    }

    public float getLineSpace()
    {
        return this.lineSpace;
    }

    public String getText()
    {
        return this.text;
    }

    public float getParaSpace()
    {
        return this.paraSpace;
    }

    /**
     * Where the line ends on the page: its top offset plus its height.
     */
    public int getBottom()
    {
        // The two floats are summed and then truncated, e.g. 12.5 + 48 gives 60.
        return (int) (this.paraSpace + this.lineHeight);
    }

    public float getTextSize()
    {
        return this.textSize;
    }

    public boolean isAutoReading()
    {
        return this.mode == 10;
    }

    public boolean isFullScreen()
    {
        return this.fullScreen;
    }

    /**
     * Modes 0, 1 and 10 count as local. isSimpleMode adds 108, isTextMode accepts only 1 and
     * isAutoReading only 10, so a mode-10 line is local, simple and auto-reading at once.
     */
    public boolean isLocalMode()
    {
        return (this.mode == 0) || (this.mode == 1) || (this.mode == 10);
    }

    public boolean isSimpleMode()
    {
        return (this.mode == 0) || (this.mode == 1) || (this.mode == 10) || (this
                .mode == 108);
    }

    public boolean isSoundOn()
    {
        return this.soundOn;
    }

    public boolean isTextMode()
    {
        return this.mode == 1;
    }

    public void setFontSize(int fontSize)
    {
        this.fontSize = fontSize;
    }

    public void setFullScreen(boolean fullScreen)
    {
        this.fullScreen = fullScreen;
    }

    public void setHasShadow(boolean hasShadow)
    {
        this.hasShadow = hasShadow;
    }

    public void setLineHeight(float lineHeight)
    {
        this.lineHeight = lineHeight;
    }

    public void setLineSpace(float lineSpace)
    {
        this.lineSpace = lineSpace;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void setParaSpace(float paraSpace)
    {
        this.paraSpace = paraSpace;
    }

    public void setSoundOn(boolean soundOn)
    {
        this.soundOn = soundOn;
    }

    public void setTextSize(float textSize)
    {
        this.textSize = textSize;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        // The mode is stored before the switch reads it back through getMode.
        this.mode = mode;
        // Modes 100, 101 and 103 zero the spacing, 1000 and 1001 set 77 dp and 105 sets 50 dp,
        // converted to pixels with the app context. Any other mode keeps the spacing already set.
        switch (getMode()) {
            case 100:
                setLineSpace(0.0F);
                break;
            case 101:
                setLineSpace(0.0F);
                break;
            case 1000:
            case 1001:
                setLineSpace((float) DisplayUtils.dpToPx(ReadEngine.getAppContext(), 77.0F));
                break;
            case 103:
                setLineSpace(0.0F);
                break;
            case 105:
                setLineSpace((float) DisplayUtils.dpToPx(ReadEngine.getAppContext(), 50.0F));
                break;
        }

    }

    /**
     * The getters return the stored arrays themselves, so writing into them changes this
     * line. The setters keep the array they are given.
     */
    public float[] getColorLow() {
        return colorLow;
    }

    public void setColorLow(float[] colorLow) {
        this.colorLow = colorLow;
    }

    public float[] getColorHigh() {
        return colorHigh;
    }

    public void setColorHigh(float[] colorHigh) {
        this.colorHigh = colorHigh;
    }

    public String getModeLabel() {
        // Always NORMAL, whatever the mode.
        return "NORMAL";
    }

    public long[] getTimestamps() {
        // Returned and stored as the same array, like the colour arrays.
        return this.timestamps;
    }

    public void setTimestamps(long[] timestamps) {
        this.timestamps = timestamps;
    }
}
