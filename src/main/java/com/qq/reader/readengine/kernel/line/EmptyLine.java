package com.qq.reader.readengine.kernel.line;

import com.qq.reader.readengine.kernel.ReadSettings;

/**
 * AuthorAdvTextBuilder registers its inserted lines under this class's name, which marks that work
 * as done.
 */
public class EmptyLine extends ReadSettings {
    protected EmptyLine() {
        super(null);        
    }
}
