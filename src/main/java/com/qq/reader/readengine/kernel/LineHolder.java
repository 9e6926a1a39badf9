package com.qq.reader.readengine.kernel;

/**
 * Holds a page line, which stays null until a subclass assigns the protected field.
 */
public abstract class LineHolder
{
    protected PageLine line;

    public PageLine getLine()
    {
        return this.line;
    }
}
