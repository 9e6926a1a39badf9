/*
 * A page line for a drawn note frame whose height is passed in and used as its line spacing. It
 * keeps the parse state, the paint and the page comment info needed to draw it, plus a drawn flag
 * that onDrawn sets.
 */
package com.qq.reader.readengine.kernel.line;

import android.text.TextPaint;

import com.qq.reader.readengine.fileparse.ParseState;
import com.qq.reader.readengine.kernel.PageLine;
import com.qq.reader.readengine.model.CommentInfo;

public class PaintedLine extends PageLine {
    private ParseState layoutContext;
    private TextPaint paint;
    private float[] positions;
    private CommentInfo pageInfo;
    private boolean drawn;

    /**
     * The color-high accessors read and write this line's own positions array, so setColorHigh on
     * this line stores positions in that field.
     */
    @Override
    public float[] getColorHigh() {
        return positions;
    }

    @Override
    public void setColorHigh(float[] positions) {
        this.positions = positions;
    }
    
    public ParseState getLayoutContext() {
        return layoutContext;
    }
    
    public void setLayoutContext(ParseState layoutContext) {
        this.layoutContext = layoutContext;
    }
    
    public TextPaint getPaint() {
        return paint;
    }
    
    public void setPaint(TextPaint paint) {
        this.paint = paint;
    }
    
    public CommentInfo getPageInfo() {
        return pageInfo;
    }
    
    public void setPageInfo(CommentInfo pageInfo) {
        this.pageInfo = pageInfo;
    }
    
    public PaintedLine(String localText, int height) {
        super(localText);
        setMode(110);
        setLineSpace((float) height);
    }

    /**
     * Called once the note's frame is on the page.
     */
    public void onDrawn() {
        this.drawn = true;
    }
}
