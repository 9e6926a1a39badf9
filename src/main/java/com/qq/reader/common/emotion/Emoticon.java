package com.qq.reader.common.emotion;

/**
 * An emoticon of the panel: its place in the default set.
 */
public class Emoticon {

    public final int index;

    public Emoticon(int index) {
        this.index = index;
    }
}
