/*
 * A line type whose class name keys the lines that AuthorAdvTextBuilder inserts.
 */
package com.qq.reader.readengine.kernel.line;

import com.qq.reader.readengine.kernel.PageLine;

public class EmptyLine extends PageLine {
    protected EmptyLine() {
        super(null);        
    }
}
