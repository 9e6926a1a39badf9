package com.qq.reader.readengine.kernel.line;

import com.qq.reader.readengine.kernel.ReadSettings;

/**
 * Reward lines are registered under this class's name, and builders check that key before
 * inserting.
 */
public class AuthorRewardMarkerLine extends ReadSettings {

	protected AuthorRewardMarkerLine() {
        super(null);        
    }
}
