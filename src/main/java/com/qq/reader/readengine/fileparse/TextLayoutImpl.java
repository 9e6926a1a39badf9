/*
 * Turns one block of book bytes into text. parseInto decodes up to limit bytes of the buffer with
 * the book's encoding and flags the text as changed, and copy builds a new state over the same
 * buffer and text.
 */
package com.qq.reader.readengine.fileparse;

import java.io.UnsupportedEncodingException;

/**
 * A ParseState holding one block of text: set text directly, or let parseInto decode the block's
 * bytes with the parser's encoding.
 */
public class TextLayoutImpl extends ParseState {

    @Override
    public void parseInto(FileParser inp, boolean readFullChapter, int limit) {
        this.subParser = inp;
        // A limit of 0 or less decodes the whole block, and a larger limit is capped; limit 600 on
        // a 512-byte block decodes 512.
        int length = limit > 0 ? Math.min(limit, this.byteLength) : this.byteLength;
        try {
            this.text = new String(this.buffer, 0, length, inp.getBookModel().getEncodingStr());
        } catch (UnsupportedEncodingException e) {
            this.text = new String(this.buffer, 0, length);
        }
        this.textChanged = true;
    }

    @Override
    public int getBlockCount() {
        return this.segments.size();
    }

    @Override
    public ParseState copy() {
        TextLayoutImpl state = new TextLayoutImpl();
        state.text = this.text;
        // The byte array itself is shared, not cloned, and segments are not assigned to the copy.
        state.buffer = this.buffer;
        state.byteLength = this.byteLength;
        state.bytePosition = this.bytePosition;
        state.startPosition = this.startPosition;
        state.cursor = this.cursor;
        state.chapterIndex = this.chapterIndex;
        state.finished = this.finished;
        state.subParser = this.subParser;
        return state;
    }
}
