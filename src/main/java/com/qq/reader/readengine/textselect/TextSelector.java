package com.qq.reader.readengine.textselect;

import com.qq.reader.readengine.kernel.TextPosition;

/**
 * The text the reader has marked on the page (for a note, a copy or a share), from its first
 * to its last position.
 */
public class TextSelector {
    private TextPosition start;
    private TextPosition end;

    public void select(TextPosition start, TextPosition end) {
        this.start = start;
        this.end = end;
    }

    public void clear() {
        this.start = null;
        this.end = null;
    }

    public boolean hasSelection() {
        return start != null && end != null;
    }

    public TextPosition getStart() {
        return start;
    }

    public TextPosition getEnd() {
        return end;
    }
}
