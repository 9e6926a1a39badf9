package com.qq.reader.plugin.tts.model;

import com.qq.reader.readengine.kernel.TextPosition;

/**
 * One piece of text to be spoken, with its start and end in the book. A chunk that carries only
 * a type (a state notice from the producer) has no text.
 */
public class TtsChunk {
    private String text;
    private TextPosition start;
    private TextPosition end;
    private int type;
    private int sequence;
    private boolean ready;
    private int length;
    private boolean needsSync;

    public void setContent(String text, TextPosition start, TextPosition end) {
        this.text = text;
        this.start = start;
        this.end = end;
        this.sequence = 0;
    }

    public String getText() {
        return text;
    }

    public TextPosition getStart() {
        return start;
    }

    public TextPosition getEnd() {
        return end;
    }

    public TextPosition getStartPosition() {
        return start;
    }

    public TextPosition getEndPosition() {
        return end;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public boolean needsSync() {
        return needsSync;
    }

    public void setNeedsSync(boolean needsSync) {
        this.needsSync = needsSync;
    }

    /**
     * A chunk is valid when it has text to speak.
     */
    public boolean isValid() {
        return text != null && text.length() > 0;
    }
}
