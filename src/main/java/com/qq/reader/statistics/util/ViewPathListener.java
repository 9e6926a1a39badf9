/*
 * Single-method callback that hands a ViewPathInfo to its implementer.
 */
package com.qq.reader.statistics.util;

import com.qq.reader.statistics.entity.ViewPathInfo;

public interface ViewPathListener {
    void onViewPath(ViewPathInfo event);
}
