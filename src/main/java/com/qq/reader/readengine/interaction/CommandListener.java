/*
 * Callback taking an integer command and a Bundle, returning a boolean result.
 */
package com.qq.reader.readengine.interaction;

import android.os.Bundle;

public interface CommandListener {
    boolean onCommand(int i, Bundle bundle);
}
