package com.qq.reader.readengine.kernel;

/**
 * A ReadState that also hands out a settings holder for each page index.
 */
public abstract class PageStack extends ReadState
{
    public abstract LineHolder getPageHolder(int index);
    public abstract int getPageCount();
}
