/*
 * A key-only line type; builders register reward-text lines under its class name.
 */
package com.qq.reader.readengine.kernel.line;

import com.qq.reader.readengine.kernel.PageLine;

public class AuthorRewardMarkerLine extends PageLine {

	protected AuthorRewardMarkerLine() {
        super(null);        
    }
}
