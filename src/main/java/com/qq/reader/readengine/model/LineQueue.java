package com.qq.reader.readengine.model;

import com.qq.reader.readengine.kernel.PageLine;
import com.qq.reader.readengine.kernel.TextPosition;

/**
 * The run of lines that closes a block: its first and last line, their positions and its text.
 */
public class LineQueue {
    private PageLine headLine;
    private PageLine tailLine;
    private TextPosition headPosition;
    private TextPosition tailPosition;
    private String text;

    public PageLine getHeadLine() {
        return headLine;
    }

    public void setHeadLine(PageLine headLine) {
        this.headLine = headLine;
    }

    public PageLine getTailLine() {
        return tailLine;
    }

    public void setTailLine(PageLine tailLine) {
        this.tailLine = tailLine;
    }

    public TextPosition getHeadPosition() {
        return headPosition;
    }

    public void setHeadPosition(TextPosition headPosition) {
        this.headPosition = headPosition;
    }

    public TextPosition getTailPosition() {
        return tailPosition;
    }

    public void setTailPosition(TextPosition tailPosition) {
        this.tailPosition = tailPosition;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Whether the block's closing paragraph was marked to take paragraph comments.
     */
    public boolean hasCommentPlaceholder() {
        return headLine != null;
    }
}
