package com.qq.reader.readengine.kernel;

/**
 * A ReadState that also hands out a line holder for each line index.
 */
public abstract class TextPage extends ReadState
{
    public abstract LineHolder getPageHolder(int index);
    public abstract int getPageCount();
}
